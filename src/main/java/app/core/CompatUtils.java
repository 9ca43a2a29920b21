package app.core;

import android.content.Context;

/**
 * Compatibility helpers; the permission check is the one ContextColors makes.
 */
public final class CompatUtils {

    private CompatUtils() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextColors.checkSelfPermission(context, permission);
    }
}
