package app.core;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.res.ResourcesCompat;

/**
 * Loads a drawable resource, vector drawables included on every API level; bitmaps and other
 * drawables load as usual.
 */
public final class DrawableLoader {

	private DrawableLoader() {
	}

	public static Drawable create(Resources res, int id, Resources.Theme theme) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			try {
				Drawable vector = VectorDrawableCompat.create(res, id, theme);
				if (vector != null) {
					return vector;
				}
			} catch (Resources.NotFoundException e) {
				// not a vector: loaded as a plain drawable below
			}
		}
		return ResourcesCompat.getDrawable(res, id, theme);
	}

	public static Drawable load(Resources res, int id, Resources.Theme theme) {
		return create(res, id, theme);
	}

	public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
		return create(res, id, theme);
	}
}
