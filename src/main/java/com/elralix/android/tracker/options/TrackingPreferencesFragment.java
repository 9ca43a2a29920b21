/*
 * Shows the tracking settings screen and disables the interval, distance and angle preferences
 * while the related tracking type is "balanced". There are two parallel key sets, plain and
 * _plugged, and each one follows its own tracking type read from AppPreferences. After any
 * preference change, every governed preference is evaluated again, so the enabled states follow
 * the current types.
 */
package com.elralix.android.tracker.options;

import app.core.AppPreferences;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackerApplication;

import java.util.Arrays;
import java.util.List;

public class TrackingPreferencesFragment
        extends BasePreferenceFragment
{

    /**
     * These two tracking-type keys are returned as this screen's restart keys.
     */
    private final static List<String>
            TRACKING_TYPE_KEYS = Arrays.asList("tracking_type", "tracking_type_plugged");

    public TrackingPreferencesFragment() {
        // Plain and plugged keys share the same summary string resources.
        summaryFormats.put("tracking_interval", R.string.trackingIntervalDetails);
        summaryFormats.put("tracking_distance", R.string.trackingDistanceDetails);
        summaryFormats.put("tracking_angle", R.string.trackingAngleDetails);
        summaryFormats.put("tracking_interval_plugged", R.string.trackingIntervalDetails);
        summaryFormats.put("tracking_distance_plugged", R.string.trackingDistanceDetails);
        summaryFormats.put("tracking_angle_plugged", R.string.trackingAngleDetails);
    }

    @Override
    protected int getPreferencesResource() {
        return R.xml.tracking_preferences;
    }

    @Override
    protected List<String> getRestartKeys() {
        return TRACKING_TYPE_KEYS;
    }

    @Override
    protected void bindPreference(Preference preference) {
        // findPreference returns null for a key that is not on the inflated screen, so a null
        // preference is ignored.
        if (preference == null) {
            return;
        }
        AppPreferences preferences = TrackerApplication.getPreferences();
        String key = preference.getKey();
        if ("tracking_distance".equals(key) ||
            "tracking_interval".equals(key) ||
            "tracking_angle".equals(key) ||
            "tracking_angle_enabled".equals(key)) {
            // Example: type "balanced" disables tracking_distance. Any other value, including
            // null, enables it, because the comparison is made on the literal.
            String trackingType = preferences.getTrackingType();
            if ("balanced".equals(trackingType)) {
                preference.setEnabled(false);
            } else {
                preference.setEnabled(true);
            }
        }
        if ("tracking_distance_plugged".equals(key) ||
            "tracking_interval_plugged".equals(key) ||
            "tracking_angle_plugged".equals(key) ||
            "tracking_angle_plugged_enabled".equals(key)) {
            String trackingType = preferences.getTrackingTypePlugged();
            if ("balanced".equals(trackingType)) {
                preference.setEnabled(false);
            } else {
                preference.setEnabled(true);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
    {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // Every summary key is rebound, not only the changed one, because a tracking-type change
        // alters the enabled state of other keys. The two _enabled checkboxes have no summary
        // entry, so they are rebound separately.
        for (final String summaryKey : summaryFormats.keySet()) {
            bindPreference(findPreference(summaryKey));
        }
        bindPreference(findPreference("tracking_angle_plugged_enabled"));
        bindPreference(findPreference("tracking_angle_enabled"));
    }
}
