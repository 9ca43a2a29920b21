package app.core;

import android.graphics.drawable.Drawable;

/**
 * A loaded image, as handed to image load listeners.
 */
public class ImageResource {

	private final Drawable drawable;

	public ImageResource(Drawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}
}
