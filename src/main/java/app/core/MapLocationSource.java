/*
 * Keeps the last fix and the map's listener. activate replays the stored fix at once, and
 * updateLocation stores each fix and forwards the non-null ones while the source is active.
 */
package app.core;

import android.location.Location;

import com.google.android.gms.maps.LocationSource;

/**
 * Feeds the Google map's location layer with the tracker's own fixes instead of the map's.
 */
public class MapLocationSource implements LocationSource {
    private OnLocationChangedListener listener;
    private Location lastLocation;

    @Override
    public void activate(OnLocationChangedListener listener) {
        this.listener = listener;
        if (lastLocation != null) {
            listener.onLocationChanged(lastLocation);
        }
    }

    @Override
    public void deactivate() {
        listener = null;
    }

    public void updateLocation(Location location) {
        // A null location still replaces the stored fix, so the next activate replays nothing.
        lastLocation = location;
        if (listener != null && location != null) {
            listener.onLocationChanged(location);
        }
    }
}
