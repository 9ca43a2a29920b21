/*
 * Receives each location delivered to a callback registered through requestUpdates.
 */
package app.core;

import android.location.Location;

public interface LocationCallback {
    void onLocationChanged(Location location);
}
