/*
 * Static pass-throughs to the support library's DrawableCompat that unwrap a wrapped drawable or
 * tint one with a colour.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableUtils {

	public static Drawable unwrap(Drawable drawable) {
		return DrawableCompat.unwrap(drawable);
	}

	public static void setTint(Drawable drawable, int color) {
		DrawableCompat.setTint(drawable, color);
	}
}
