/*
 * Formats an AlarmTime as text by passing it, the context and the flags to joda-time-android's
 * DateUtils.
 */
package app.core;

import android.content.Context;

import net.danlew.android.joda.DateUtils;

public class TimeFormatter {
    /**
     * @param flags android.text.format.DateUtils FORMAT_* flags
     */
    public static String formatDateTime(Context context, AlarmTime time, int flags) {
        return DateUtils.formatDateTime(context, time, flags);
    }
}
