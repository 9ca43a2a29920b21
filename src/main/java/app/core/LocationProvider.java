/*
 * Reports the current location and subscribes or unsubscribes callbacks for updates under a
 * request.
 */
package app.core;

import android.location.Location;

public interface LocationProvider {
    Location getLocation();

    void requestUpdates(LocationUpdateRequest request, LocationCallback callback);

    void removeUpdates(LocationCallback locationCallback);
}
