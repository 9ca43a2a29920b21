package com.elralix.android.tracker.api.call.config;

import com.elralix.android.tracker.api.call.ApiCall;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Asks for the dealer's UI configuration. The call has no fields: the annotation lets Jackson
 * write it as an empty object.
 */
@JsonSerialize
public class ConfigCall extends ApiCall {

    public ConfigCall() {
        super("dealer/get_ui_config");
    }

    @Override
    public Class<?> getRequestDataClass() {
        return ConfigData.class;
    }
}
