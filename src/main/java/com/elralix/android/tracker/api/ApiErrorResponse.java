package com.elralix.android.tracker.api;

import app.core.Logger;

import com.elralix.android.tracker.TrackingService;

/**
 * The body of any response whose status is not OK.
 */
public class ApiErrorResponse implements ApiResponse<Object> {

    public String error;

    @Override
    public void handle(Object requestData, TrackingService service) {
        Logger.warn("Api call failed: " + this + " for " + requestData);
    }

    @Override
    public String toString() {
        return "ApiErrorResponse{error='" + error + "'}";
    }
}
