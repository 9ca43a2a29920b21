/*
 * Writes the dealer's UI configuration into the app preferences when handle runs. It takes the
 * preferences from the service and sets each value only if the answer carries it, so a partial
 * answer changes just those settings.
 */
package com.elralix.android.tracker.api.call.config;

import app.core.AppPreferences;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.api.ApiResponse;

/**
 * The dealer's UI configuration. Each value sent replaces the stored one; a value left out keeps
 * it.
 */
public class ConfigResponse implements ApiResponse<ConfigData> {

    public String privacyPolicyLink;
    public String termsOfUse;
    /**
     * Boxed so that a missing value reads as null and leaves the stored setting alone, instead of
     * turning into false.
     */
    public Boolean utcTime;

    @Override
    public void handle(ConfigData requestData, TrackingService service) {
        AppPreferences preferences = service.getPreferences();
        if (privacyPolicyLink != null) preferences.setPrivacyPolicyLink(privacyPolicyLink);
        if (termsOfUse != null) preferences.setTermsOfUse(termsOfUse);
        if (utcTime != null) preferences.setUtcTime(utcTime);
    }

    @Override
    public String toString() {
        return "ConfigResponse{privacyPolicyLink='" + privacyPolicyLink + "', termsOfUse='" + termsOfUse
                + "', utcTime=" + utcTime + '}';
    }
}
