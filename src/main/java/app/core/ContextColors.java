/*
 * Static pass-throughs to the support library's ContextCompat, which picks the right platform call
 * for the running Android version.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Colours, drawables and permission checks read through the support library's ContextCompat.
 */
public final class ContextColors {

    private ContextColors() {
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * A second name for checkSelfPermission, with the same result.
     */
    public static int checkPermission(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
