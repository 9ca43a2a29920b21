package com.elralix.android.tracker.api.call.config;

import com.elralix.android.tracker.api.call.ApiCall;

/**
 * Asks for the dealer's UI configuration.
 */
public class ConfigCall extends ApiCall {

    public ConfigCall() {
        super("dealer/get_ui_config");
    }

    @Override
    public Class<?> getRequestDataClass() {
        return ConfigData.class;
    }
}
