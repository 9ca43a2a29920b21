/*
 * Shows the schedule settings screen, titling each per-day preference with the localized day name
 * and starting or cancelling alarms through AlarmScheduler when schedule values change. The base
 * fragment's overrides here supply the resource, the key lists and two hooks.
 */
package com.elralix.android.tracker.options;

import app.core.AppContainer;
import app.core.LocaleDayNames;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.tracking.AlarmScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScheduleFragment extends BasePreferenceFragment {
    public ScheduleFragment() {
        // Both time keys go into summaryFormats with 0 instead of a string resource id, unlike the
        // tracking screen's entries.
        summaryFormats.put("start_time", 0);
        summaryFormats.put("finish_time", 0);
    }

    @Override
    protected int getPreferencesResource() {
        return R.xml.schedule_prefs;
    }

    @Override
    protected List<String> getRestartKeys() {
        return new ArrayList<>();
    }

    @Override protected void bindPreference(Preference preference) {
        // Any key containing schedule_day_ is treated as a day entry. Other preferences keep the
        // titles from the resource.
        if (preference.getKey().contains("schedule_day_")) {
            // The last character of the key is the day number
            Integer day;
            try {
                day = Integer.valueOf(preference.getKey().substring(preference.getKey().length() - 1));
            } catch (NumberFormatException e) {
                return;
            }
            String dayName = getDayName(day);
            // Only the first letter is upper-cased, so a name "monday" becomes "Monday" and the
            // rest keeps the locale's casing.
            dayName = dayName.substring(0, 1).toUpperCase() + dayName.substring(1);
            preference.setTitle(dayName);
        }
    }

    /**
     * Digits 1 to 7 are passed to LocaleDayNames with the default locale. Any other digit, such as
     * 0, 8 or 9, yields a two-space placeholder, which survives the capitalisation step unchanged.
     */
    private String getDayName(int day) {
        LocaleDayNames daysOfWeek = AppContainer.getInstance().getLocaleDayNames();
        switch (day) {
            case 1: return daysOfWeek.getDayName(1, Locale.getDefault());
            case 2: return daysOfWeek.getDayName(2, Locale.getDefault());
            case 3: return daysOfWeek.getDayName(3, Locale.getDefault());
            case 4: return daysOfWeek.getDayName(4, Locale.getDefault());
            case 5: return daysOfWeek.getDayName(5, Locale.getDefault());
            case 6: return daysOfWeek.getDayName(6, Locale.getDefault());
            case 7: return daysOfWeek.getDayName(7, Locale.getDefault());
            default: return "  ";
        }
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPrefs, final String key) {
        super.onSharedPreferenceChanged(sharedPrefs, key);
        
        // The checked state is read from the preference view. When checked, every alarm is
        // scheduled; when cleared, every alarm is cancelled.
        if (key.equals("schedule_enabled")) {
            if (((CheckBoxPreference) findPreference(key)).isChecked()) {
                AlarmScheduler.scheduleAll(getActivity());
            } else {
                AlarmScheduler.cancelAlarms(getActivity());
            }
        } else if (key.equals("start_time")) {
            AlarmScheduler.cancelStart(getActivity());
        } else if (key.equals("finish_time")) {
            AlarmScheduler.cancelStop(getActivity());
        }
    }
}
