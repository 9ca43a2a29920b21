package app.core;

import android.content.Context;

public class LocationServiceImpl implements LocationService {
    private final Context context;

    public LocationServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        // Existing providers are kept, so a second start does not replace them.
        if (LocationServices2.locationProvider == null) {
            LocationServices2.locationProvider = new LocationProviderImpl(this.context);
        }
        if (LocationServices2.passiveProvider == null) {
            LocationServices2.passiveProvider = new DefaultLocationProvider();
        }
    }

    @Override
    public void stop() {
        if (LocationServices2.locationProvider != null) {
            // Only a LocationProviderImpl is stopped; any other provider is just dropped.
            if (LocationServices2.locationProvider instanceof LocationProviderImpl) {
                ((LocationProviderImpl) LocationServices2.locationProvider).stop();
            }
        }

        LocationServices2.locationProvider = null;
        LocationServices2.passiveProvider = null;
    }

    @Override
    public boolean isActive() {
        // The state is static, so every instance reports the same value.
        return  LocationServices2.locationProvider != null &&
        LocationServices2.passiveProvider != null;
    }
}
