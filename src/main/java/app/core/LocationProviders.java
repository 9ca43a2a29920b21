/*
 * Holds the process-wide providers that LocationServiceImpl.start fills and stop resets to null.
 */
package app.core;

public class LocationProviders {
    public static LocationProvider locationProvider;
    public static PassiveProvider passiveProvider;
}
