package app.core;

import android.widget.ImageView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

/**
 * Shows a loaded image in an ImageView, animated images included.
 */
public class ImageViewTarget extends LoadTarget<ImageResource> {

	public ImageViewTarget(ImageView view) {
		super(new GlideDrawableImageViewTarget(view));
	}
}
