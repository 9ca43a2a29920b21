/*
 * Static helpers for screen size and density, dialog sizing, HTML text views, device location and
 * charging state, grouping characters and building small maps.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UiUtils {

    /**
     * Compares only the size bits of screenLayout, so xlarge screens count as large too.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline: 16 dp on a 480 dpi screen is 48 px.
     */
    public static float dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Splits the string into blocks of four joined by single spaces, with no trailing space:
     * "ABCDEFGHIJ" gives "ABCD EFGH IJ", and an empty string stays empty.
     */
    public static String groupByFour(String s) {
        StringBuilder st = new StringBuilder();
        for (int i = 0; i < s.length(); i = i + 4) {
            st.append(s.substring(i, Math.min(i+4, s.length())));
            if (i + 4 < s.length()) {
                st.append(' ');
            }
        }
        return st.toString();
    }

    /**
     * LinkMovementMethod makes the links clickable. With linkTextColor false, links take the
     * normal text colours; otherwise they take the view's default link colour.
     */
    public static void setHtmlText(TextView textView, String text, boolean linkTextColor) {
        Spanned spanned = Html.fromHtml(text);
        textView.setText(spanned);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        if (linkTextColor) {
            int defaultColor = textView.getLinkTextColors().getDefaultColor();
            textView.setLinkTextColor(defaultColor);
        } else {
            textView.setLinkTextColor(textView.getTextColors());
        }
    }

    /**
     * Only large screens with a positive width are changed; the height stays as it was, and the
     * pixel width is truncated to an int.
     */
    public static void setDialogWidth(Dialog dialog, Context c, int dpWidth) {
        if (isLargeScreen(c) && dpWidth > 0) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            dialog.getWindow().setLayout((int) dpToPx(dpWidth, c), params.height);
        }
    }

    public static void setDialogHeight(Dialog dialog, Context c, int dpHeight) {
        // Only large screens with a positive height are changed, and the width stays as it was.
        if (isLargeScreen(c) && dpHeight > 0) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            dialog.getWindow().setLayout(params.width, (int) dpToPx(dpHeight, c));
        }
    }

    /**
     * Where LOCATION_MODE exists, a missing setting leaves the value at 0, which equals
     * LOCATION_MODE_OFF, so location counts as off. Older versions treat any non-empty list of
     * allowed providers as enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is Android 4.4+
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * A null intent means not charging. EXTRA_PLUGGED defaults to -1 when absent, which matches no
     * plug type. AC and USB always count; wireless counts only above JELLY_BEAN.
     */
    public static boolean isCharging(Intent batteryStatus) {

        if (batteryStatus == null) {
            return false;
        }

        int status = batteryStatus.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, -1);

        boolean isCharging = status == android.os.BatteryManager.BATTERY_PLUGGED_AC || status == android.os.BatteryManager.BATTERY_PLUGGED_USB;

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            boolean isWirelessCharge = status == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS;

            isCharging = isCharging || isWirelessCharge;
        }

        return isCharging;
    }


    /**
     * Takes alternating keys and values. A trailing key without a value is dropped, and a repeated
     * key keeps its last value: mapOf("a", 1, "b") gives {a=1}. The casts are unchecked, and the
     * result cannot be modified.
     */
    public static <K, V> Map<K, V> mapOf(Object... values) {
        Map<K, V> map = new HashMap<>();
        for (int i = 0; i < values.length - 1; i+=2) {
            map.put((K) values[i], (V) values[i+1]);
        }
        return Collections.unmodifiableMap(map);
    }
}
