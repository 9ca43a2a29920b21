/*
 * Manages the shared providers in LocationProviders: start fills whichever is missing, stop halts
 * and clears both, and isActive is true only when both are set.
 */
package app.core;

import android.content.Context;

public class LocationServiceImpl implements LocationService {
    private final Context context;

    public LocationServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        // Only missing providers are created, so calling start again keeps the existing instances
        // and their subscriptions.
        if (LocationProviders.locationProvider == null) {
            LocationProviders.locationProvider = new LocationProviderImpl(this.context);
        }
        if (LocationProviders.passiveProvider == null) {
            LocationProviders.passiveProvider = new DefaultLocationProvider();
        }
    }

    @Override
    public void stop() {
        if (LocationProviders.locationProvider != null) {
            // Only a LocationProviderImpl has its sources stopped; any other provider is just
            // dropped.
            if (LocationProviders.locationProvider instanceof LocationProviderImpl) {
                ((LocationProviderImpl) LocationProviders.locationProvider).stop();
            }
        }

        LocationProviders.locationProvider = null;
        LocationProviders.passiveProvider = null;
    }

    @Override
    public boolean isActive() {
        return  LocationProviders.locationProvider != null &&
        LocationProviders.passiveProvider != null;
    }
}
