/*
 * Builds a readable duration string from a TimeSpan using plural resources, joining the parts with
 * non-breaking spaces so the text never wraps inside the duration. Days and hours appear when
 * non-zero; minutes and optional seconds appear only when there are no days.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.elralix.android.tracker.R;

public class DurationFormatter {
    @SuppressLint("PrivateResource")
    public static CharSequence formatDuration(Context context, TimeSpan duration, boolean seconds){
        Resources r = context.getResources();
        String text = "";
        int days = duration.getDays();
        if (days != 0) {
            text += r.getQuantityString(R.plurals.period_days, days, days);
        }
        int hours = duration.getHours();
        if (hours != 0) {
            if (!text.isEmpty()) text += "\u00A0";
            // Spaces inside each quantity string also become non-breaking, so a number stays on
            // the line with its unit; the days string is appended as returned.
            text += r.getQuantityString(R.plurals.joda_time_android_duration_hours, hours, hours).replace(" ", "\u00A0");
        }
        int minutes = duration.getMinutes();
        if (days == 0 && minutes != 0) {
            if (!text.isEmpty()) text += "\u00A0";
            text += r.getQuantityString(R.plurals.joda_time_android_duration_minutes, minutes, minutes).replace(" ", "\u00A0");
        }
        // Like minutes, seconds are shown only without days.
        if (days == 0) {
            if (seconds) {
                if (!text.isEmpty()) text += "\u00A0";
                int durationSeconds = duration.getSeconds();
                // With seconds requested and no days, this part is added even when the count is
                // zero, so the result is never empty in that case.
                text += r.getQuantityString(R.plurals.joda_time_android_duration_seconds, durationSeconds, durationSeconds).replace(" ", "\u00A0");
            }
        }
        return text;
    }
}
