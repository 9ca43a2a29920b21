package com.elralix.android.tracker.api;

import com.elralix.android.tracker.TrackingService;

/**
 * A decoded API response.
 *
 * @param <D> the local data kept with the call it answers
 */
public interface ApiResponse<D> {

    /**
     * Applies the response, given the data its call was sent with.
     */
    void handle(D requestData, TrackingService service);
}
