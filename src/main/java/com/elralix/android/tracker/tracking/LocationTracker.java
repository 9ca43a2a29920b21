/*
 * Receives fixes from the GPS provider or from the Google Play Services fused provider, depending
 * on a mode preference. The precise flag decides whether the plain or the "Plugged" preference set
 * supplies that mode and the distance, interval and angle limits. A fix is stored only when enough
 * time has passed, it has moved far enough, or its bearing has turned enough since the last stored
 * point. Each stored point is written to TrackerDatabase, kept as lastRecord for the next
 * comparison, and announced by a local broadcast. Satellite counts from status callbacks are held
 * in a field and attached to the next saved point. recordLastLocation and recordEvent save a point
 * on demand from the newest known fix.
 */
package com.elralix.android.tracker.tracking;

import app.core.AppPreferences;
import app.core.ContextColors;
import app.core.LocalBroadcast;
import app.core.Logger;
import app.core.LocationPoint;
import app.core.TrackerDatabase;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.LinkedList;
import java.util.List;

public class LocationTracker implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    private final Context context;
    private final TrackerDatabase storage;
    private final AppPreferences prefs;
    /**
     * Chooses between the plain and the "Plugged" preference sets in getProviderMode,
     * getMinDistance, getMinInterval and isBearingChanged.
     */
    private boolean precise;
    /**
     * The last point written, used as the reference for the time and distance tests; the
     * constructor seeds it from storage.
     */
    private LocationPoint lastRecord;

    private android.location.LocationListener gpsListener;
    private GpsStatus.Listener gpsStatusListener;
    private GnssStatus.Callback gnssStatusCallback;
    private GoogleApiClient googleClient;

    /**
     * Static, so it is shared by every instance; it holds the last Location passed to saveLocation
     * and feeds the bearing test and getBestLastLocation.
     */
    private static Location lastLocation;
    /**
     * Set by the GPS or GNSS status callbacks; it stays 0 until one of them reports, and so in
     * fused mode.
     */
    private int satelliteCount = 0;

    public LocationTracker(Context context, TrackerDatabase storage)
    {
        this.context = context;
        this.storage = storage;
        prefs = new AppPreferences(context);
        // The first fix after construction is compared against the point already stored, not
        // treated as the first ever.
        lastRecord = this.storage.getLastRecord();
    }

    public boolean isPrecise()
    {
        return precise;
    }

    public void setPrecise(boolean precise)
    {
        this.precise = precise;
    }

    private void startGpsUpdates()
    {
        LocationManager locMan =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // A cached GPS fix is passed through the same filters at once, so a point can be recorded
        // before the first live update.
        Location lastKnownLocation = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (lastKnownLocation != null)
        {
            handleLocation(lastKnownLocation);
        }

        gpsListener = new android.location.LocationListener()
        {
            @Override
            public synchronized void onLocationChanged(Location location)
            {
                handleLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras)
            {
            }

            @Override
            public void onProviderEnabled(String provider)
            {
            }

            @Override
            public void onProviderDisabled(String provider)
            {
            }
        };

        // Updates are asked for every 3000 ms with no minimum distance; all thinning is done in
        // handleLocation.
        locMan.requestLocationUpdates
                (LocationManager.GPS_PROVIDER, 3000, 0, gpsListener);

        gpsStatusListener = new GpsStatus.Listener()
        {
            @Override
            public void onGpsStatusChanged(int event)
            {
                switch (event)
                {
                    // Both events re-read the status; the switch has no break because this is its
                    // last case.
                    case GpsStatus.GPS_EVENT_STOPPED:
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                        LocationManager locMgr = (LocationManager)
                                context.getSystemService(Context.LOCATION_SERVICE);

                        GpsStatus status = locMgr.getGpsStatus(null);
                        LocationTracker.this.satelliteCount =
                                countUsedSatellites(status);
                }
            }
        };

        // The GNSS callback is used from Nougat on; older versions use the GpsStatus listener
        // built above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // GpsStatus is refused from Android 12 on; GnssStatus gives the same count.
            gnssStatusCallback = new GnssStatus.Callback()
            {
                @Override
                public void onSatelliteStatusChanged(GnssStatus status)
                {
                    int count = 0;
                    // Only satellites used in the fix are counted, matching countUsedSatellites.
                    for (int i = 0; i < status.getSatelliteCount(); i++)
                    {
                        if (status.usedInFix(i))
                        {
                            count++;
                        }
                    }
                    LocationTracker.this.satelliteCount = count;
                }
            };
            locMan.registerGnssStatusCallback(gnssStatusCallback);
        }
        else
        {
            locMan.addGpsStatusListener(gpsStatusListener);
        }
    }

    private void stopGpsUpdates()
    {
        LocationManager locMan =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // gpsListener is not cleared here, so a later stop removes it again.
        if (gpsListener != null)
        {
            locMan.removeUpdates(gpsListener);
        }

        // The else branch removes only the kind of status listener that was registered; the GNSS
        // callback is cleared so it is not unregistered twice.
        if (gnssStatusCallback != null)
        {
            locMan.unregisterGnssStatusCallback(gnssStatusCallback);
            gnssStatusCallback = null;
        }
        else if (gpsStatusListener != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            locMan.removeGpsStatusListener(gpsStatusListener);
        }
    }

    private void startFusedUpdates()
    {
        Logger.debug("Starting LBS");

        // An already connected client is kept; otherwise a new one is built, and onConnected asks
        // for updates once it connects.
        if (googleClient == null || !googleClient.isConnected())
        {
            googleClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        googleClient.connect();
    }

    private void stopFusedUpdates()
    {
        Logger.debug("Stopping LBS");

        if (googleClient == null)
        {
            return;
        }

        // A failed removal is only logged so that the disconnect and the reset below still run.
        try
        {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleClient, this);
        }
        catch (Exception e)
        {
            Logger.error("Error while stopping LBS", e);
        }

        if (googleClient.isConnected())
        {
            googleClient.disconnect();
        }

        googleClient.unregisterConnectionCallbacks(this);
        // Clearing the client makes the next startFusedUpdates build a fresh one.
        googleClient = null;
    }

    public synchronized void start()
    {
        // GPS listeners are always removed first, so calling start again after a mode change does
        // not register them twice.
        stopGpsUpdates();

        // Any mode other than "precise", including "balanced", uses the fused provider.
        boolean usePrecise = getProviderMode().equals("precise");

        if (usePrecise)
        {
            // A fused client left by an earlier start in another mode is released.
            stopFusedUpdates();
            startGpsUpdates();
        }
        else
        {
            startFusedUpdates();
        }
    }

    public synchronized void stop()
    {
        stopGpsUpdates();
        stopFusedUpdates();
    }

    private void handleLocation(Location location)
    {
        Logger.debug("Received location " + location + "; provider = " + location
                .getProvider());

        boolean timeDue = isTimeDue(location);
        boolean distanceDue = isDistanceDue(location);
        boolean bearingChanged = isBearingChanged(location);

        // One passing test is enough; the point is saved as type 2 with the current input status.
        if (distanceDue || timeDue || bearingChanged)
        {
            saveLocation(location, 2, prefs.getInputStatus(), null);
        }
    }

    private boolean isTimeDue(Location location)
    {
        // For example, with a 30 s interval, a fix 29,000 ms after the last record fails this
        // test; with no record yet it always passes.
        return lastRecord == null || location.getTime() - lastRecord.getTime() >=
                getMinInterval();
    }

    private boolean isDistanceDue(Location location)
    {
        return isDistanceAtLeast(location, getMinDistance());
    }

    private boolean isDistanceAtLeast(Location location, double km)
    {
        // Distances are in kilometres; with no record yet it always passes, so the first fix is
        // always saved.
        return lastRecord == null || lastRecord.distanceKm(location) >= km;
    }

    private boolean isBearingChanged(Location location)
    {
        // Balanced mode never records on bearing alone, and the angle setting of the active
        // preference set can turn this test off.
        if (isBalanced())
        {
            return false;
        }

        if (isPrecise() && !prefs.isTrackingAngleEnabled())
        {
            return false;
        }

        if (!isPrecise() && !prefs.isTrackingAnglePluggedEnabled())
        {
            return false;
        }

        // The bearing is compared with the last saved Location, not with the last stored record.
        if (lastLocation == null)
        {
            return true;
        }

        if (!lastLocation.hasBearing() && location.hasBearing())
        {
            return true;
        }

        if (lastLocation.hasBearing() && !location.hasBearing())
        {
            return false;
        }

        // A turn counts only after the fix has moved at least 0.012 km (12 m) from the last
        // record, which keeps a standing device's noisy bearing from adding points.
        if (isDistanceAtLeast(location, 0.012f))
        {
            // Bearing difference normalized to [-180, 180)
            final float delta = (lastLocation.getBearing() - location.getBearing() + 540)
                    % 360 - 180;

            // With a last bearing of 350 and a new one of 10, delta = (350 − 10 + 540) % 360 − 180
            // = −20, so any threshold of 20 or less records the turn.
            float threshold = (isPrecise() ?
                    prefs.getTrackingAngle() :
                    prefs.getTrackingAnglePlugged());

            if (Math.abs(delta) >= threshold)
            {
                return true;
            }
        }

        return false;
    }

    private void saveLocation(Location location, int type, int input, String notes)
    {
        // Set before the point is built, so even a synthetic Location from recordEvent becomes the
        // reference for later bearing tests.
        lastLocation = location;

        boolean isFused = isFusedFix(location);
        float accuracy = location.getAccuracy();
        int satellites = satelliteCount;
        // 1 marks a fused fix, 0 a fix with counted satellites, and 2 any other fix.
        int detection = isFused ? 1 : (satellites > 0 ? 0 : 2);

        // Speed is converted from m/s to km/h, with 0.6 added before truncating: 10 m/s gives
        // 36.6, stored as 36.
        lastRecord = new LocationPoint(location.getLatitude(), location.getLongitude(),
                (int) (location.getSpeed() * 3.6 + 0.6), (int) location.getBearing(),
                satellites, type, location.getTime(), input, detection, (int) accuracy, notes);

        // The point is stored before the broadcast, which carries the raw Location under
        // "location".
        storage.insertRecord(lastRecord);

        Intent intent = new Intent("com.elralix.android.tracker.LOCATION_RECORDED");
        intent.putExtra("location", location);
        LocalBroadcast.getInstance(context).sendBroadcast(intent);
    }

    /**
     * An input toggle changed: records the last location as event bit + 10 with the new status.
     */
    public void sendInputStatus(int bit, int inputStatus)
    {
        recordLastLocation(bit, inputStatus);
    }

    public synchronized void recordLastLocation(int type, int inputStatus)
    {
        Location location;
        boolean hasPermissionForLocation =
                ContextColors.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;

        if (hasPermissionForLocation)
        {
            // Without fine location permission, an empty GPS-provider Location stamped with the
            // current time is saved instead of a fix.
            location = getBestLastLocation();
        }
        else
        {
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setTime(System.currentTimeMillis());
        }

        // The saved type is offset by 10, so type 3 is stored as 13, and it bypasses the time,
        // distance and bearing filters.
        saveLocation(location, type + 10, inputStatus, null);
    }

    /**
     * The type is stored as given, with the input status from preferences, and the filters are
     * bypassed.
     */
    public void recordEvent(int type, String notes)
    {
        Location location;
        boolean hasPermissionForLocation =
                ContextColors.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;

        if (hasPermissionForLocation)
        {
            // getBestLastLocation may already have replaced a stale time, but the time is
            // overwritten below in any case.
            location = getBestLastLocation();
        }
        else
        {
            location = new Location(LocationManager.GPS_PROVIDER);
        }

        // Events always carry the current time
        location.setTime(System.currentTimeMillis());
        saveLocation(location, type, prefs.getInputStatus(), notes);
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        // Balanced mode asks for balanced-power fixes every 30 s, at most every 10 s; other modes
        // ask for high-accuracy fixes every 8 s, at most every 4 s. The displacement is 0 because
        // handleLocation does the filtering.
        boolean balancedMode = isBalanced();

        LocationRequest request = LocationRequest.create();
        request.setPriority(
                balancedMode ?
                        LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY :
                        LocationRequest.PRIORITY_HIGH_ACCURACY
        );
        request.setFastestInterval(balancedMode ? 10000 : 4000);
        request.setInterval(balancedMode ? 30000 : 8000);
        request.setSmallestDisplacement(0);

        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleClient, request, this);
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // Only logged; nothing here reconnects.
        Logger.debug("Google connection suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        Logger.debug("Google connection failed: " + result);
    }

    /**
     * Location listener for LBS updates based on Google Play Services
     *
     * @param location Received fix
     */
    @Override
    public void onLocationChanged(Location location)
    {
        // Fused fixes go through the same filters as GPS fixes.
        handleLocation(location);
    }

    private boolean isBalanced()
    {
        return getProviderMode().equals("balanced");
    }

    private static boolean isFusedFix(Location location)
    {
        // A provider named "fused" (case ignored) counts only when it has no speed or an accuracy
        // worse than 90 m; a fused fix with speed and 20 m accuracy does not count.
        return (!location.hasSpeed() || location.getAccuracy() > 90) &&
                "fused".equalsIgnoreCase(location.getProvider());
    }

    private String getProviderMode()
    {
        return isPrecise() ? prefs.getTrackingType() : prefs.getTrackingTypePlugged();
    }

    private double getMinDistance()
    {
        // Balanced mode uses a fixed 70 m; otherwise the preference value, in metres, is divided
        // by 1000, so 50 becomes 0.05 km.
        return (isBalanced() ? 70 :
                isPrecise() ? prefs.getTrackingDistance() : prefs.getTrackingDistancePlugged())
                / 1000.0;
    }

    private long getMinInterval()
    {
        // Balanced mode uses a fixed 45 s; otherwise the preference value, in seconds, is
        // multiplied by 1000L, a long, so the result cannot overflow an int.
        return (isBalanced() ? 45 :
                (isPrecise() ? prefs.getTrackingInterval() : prefs.getTrackingIntervalPlugged()))
                * 1000L;
    }

    /**
     * The declared SecurityException comes from getLastKnownLocation; both callers check the fine
     * location permission first.
     */
    private Location getBestLastLocation() throws SecurityException
    {
        String provider = LocationManager.GPS_PROVIDER;

        // The starting Location has time 0, so any candidate with a positive time replaces it;
        // with no candidates it is returned with its time reset below.
        Location location = new Location(provider);

        // Pick the newest of the last GPS, network and tracked fixes
        LocationManager locMan =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        List<Location> candidates = new LinkedList<>();
        candidates.add(locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        candidates.add(locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        candidates.add(lastLocation);

        for (Location item : candidates)
        {
            if (item != null)
            {
                // Only a strictly newer time replaces the current pick, so on a tie the earlier
                // candidate in the list wins.
                if (item.getTime() > location.getTime())
                {
                    location = item;
                }
            }
        }

        // 15 × 60 × 1000 = 900,000 ms; a fix older than 15 minutes keeps its position but takes
        // the current time.
        if ((System.currentTimeMillis() - location.getTime()) > 15 * 60 * 1000)
        {
            // Use the current time if the location fix is too old
            location.setTime(System.currentTimeMillis());
        }

        return location;
    }

    public static Location getLastLocation()
    {
        return lastLocation;
    }

    private static int countUsedSatellites(GpsStatus status)
    {
        // A null status counts as no satellites.
        if (status == null)
        {
            return 0;
        }

        int count = 0;

        for (GpsSatellite satellite : status.getSatellites())
        {
            if (satellite.usedInFix())
            {
                count++;
            }
        }

        return count;
    }
}
