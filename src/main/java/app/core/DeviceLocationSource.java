/*
 * Gets fixes from Android's LocationManager: getLocation picks the newest last-known fix across
 * enabled providers, while onStart and onStop start and stop live updates that are passed on to
 * the listener. Updates are requested on the main looper, so the callbacks arrive on the main
 * thread. A missing permission is logged instead of thrown.
 */
package app.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Location source backed by the device's LocationManager. Priority 100 (high accuracy) asks the
 * GPS provider, any other priority the network provider.
 */
public class DeviceLocationSource extends LocationSource implements LocationListener {
    private final LocationManager manager;

    public DeviceLocationSource(Context context, LocationSourceListener listener) {
        super(context, listener);
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public Location getLocation() {
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Compares by fix time, so a newer fix wins even when it is less accurate; null
                // comes back when no provider has a fix.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Logger.error("No location permission", e);
        }
        return best;
    }

    @Override
    protected void onStart() {
        // Removes the earlier registration first, so a repeated start leaves only the new request
        // active.
        manager.removeUpdates(this);
        LocationUpdateRequest request = getRequest();
        String provider = request.getPriority() == 100 ?
                LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // The fastest interval is the minimum time in milliseconds between updates, and the
            // smallest displacement is the minimum distance in metres.
            manager.requestLocationUpdates(provider, request.getFastestInterval(),
                    request.getSmallestDisplacement(), this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Logger.error("Cannot request updates from " + provider, e);
        }
    }

    @Override
    protected void onStop() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The listener may be null, and fixes are then dropped.
        if (getListener() != null) {
            getListener().onLocationChanged(this, location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
