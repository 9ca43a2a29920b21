/*
 * with gets a Glide RequestManager for the context, and load starts a DrawableRequestBuilder for
 * the model. Each Request step stores the builder that Glide returns, and into then starts the
 * load into a view or a wrapped Glide target.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Loads images into views through Glide: {@code ImageLoader.with(ctx).load(url).placeholder(d)
 * .listener(l).centerCrop().crossFade().into(view)}.
 */
public final class ImageLoader {

	private final RequestManager manager;

	private ImageLoader(RequestManager manager) {
		this.manager = manager;
	}

	public static ImageLoader with(Context context) {
		return new ImageLoader(Glide.with(context));
	}

	public <T> Request<T> load(T model) {
		return new Request<>(manager.load(model));
	}

	public static final class Request<T> {

		private DrawableRequestBuilder<T> builder;

		Request(DrawableRequestBuilder<T> builder) {
			this.builder = builder;
		}

		public Request<T> placeholder(Drawable drawable) {
			// Glide's builder methods return the builder to chain on, so the returned value
			// replaces the stored one.
			builder = builder.placeholder(drawable);
			return this;
		}

		/**
		 * Adapts Glide's callbacks to the app listener. Each ready call gets a new empty
		 * ImageResource instead of the loaded drawable, and each callback gets the Glide target
		 * wrapped in a new LoadTarget. The listener's boolean goes back to Glide unchanged.
		 */
		public Request<T> listener(final core.ImageLoadListener<T, ImageResource> listener) {
			builder = builder.listener(new RequestListener<T, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, T model, Target<GlideDrawable> target,
						boolean isFirstResource) {
					return listener.onException(e, model, new LoadTarget<ImageResource>(target), isFirstResource);
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, T model, Target<GlideDrawable> target,
						boolean isFromMemoryCache, boolean isFirstResource) {
					return listener.onResourceReady(new ImageResource(), model,
							new LoadTarget<ImageResource>(target), isFromMemoryCache, isFirstResource);
				}
			});
			return this;
		}

		public Request<T> centerCrop() {
			builder = builder.centerCrop();
			return this;
		}

		public Request<T> crossFade() {
			builder = builder.crossFade();
			return this;
		}

		public void into(ImageView view) {
			builder.into(view);
		}

		/**
		 * Loads into the Glide target that the LoadTarget wraps, so an ImageViewTarget shows the
		 * image in its view.
		 */
		public void into(LoadTarget<ImageResource> target) {
			builder.into(target.target);
		}
	}
}
