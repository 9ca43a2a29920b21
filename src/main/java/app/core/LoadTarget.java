package app.core;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;

/**
 * Where a loaded image goes; wraps the Glide target that receives it.
 *
 * @param <R> the resource type the target shows
 */
public class LoadTarget<R> {

	final Target<GlideDrawable> target;

	public LoadTarget(Target<GlideDrawable> target) {
		this.target = target;
	}
}
