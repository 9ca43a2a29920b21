/*
 * Checks several small core rules on Robolectric's Android runtime. These are host-name conversion
 * to ASCII, the distance from a stored point to a fix, reading the service state from an intent,
 * parsing rgb/rgba colour strings, equality of positions, and a location provider whose callback
 * removes itself. Each test builds its own inputs, so no test depends on another running first.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    @Test
    public void nonAsciiHostNameIsConvertedToPunycode() {
        // The "ü" label gets the "xn--" form, while the ASCII labels beside it pass through
        // unchanged.
        assertEquals("xn--mnchen-3ya.example.de", Punycode.toAscii("münchen.example.de"));
        // A host that is all ASCII comes back exactly as given.
        assertEquals("tracker.example.com", Punycode.toAscii("tracker.example.com"));
    }

    @Test
    public void distanceBetweenStoredPointAndNewFixIsInKilometres() {
        LocationPoint stored = new LocationPoint(50.0, 10.0, 0, 0, 0, 2, 0L, 0, 0, 0, null);
        Location fix = new Location("gps");
        fix.setLatitude(51.0);
        fix.setLongitude(10.0);
        // One degree of latitude along a meridian is about 111.1 km, so 50° to 51° on the same
        // longitude must come out near 111.1 and not in metres. The 0.1 tolerance covers the earth
        // model used.
        assertEquals(111.1, stored.distanceKm(fix), 0.1);
    }

    @Test
    public void serviceStateIsReadBackFromStateChangeIntent() {
        Intent intent = new Intent("SERVICE_STATE_CHANGED").putExtra("state", ServiceState.CONNECTED.ordinal());
        assertEquals(ServiceState.CONNECTED, ServiceState.fromIntent(intent));
        // An intent without the "state" extra falls back to DISABLED rather than failing.
        assertEquals(ServiceState.DISABLED, ServiceState.fromIntent(new Intent()));
    }

    @Test
    public void rgbChannelsAreTakenAsTheyAreAndAlphaAsAFraction() {
        assertEquals(Color.rgb(255, 128, 0), ColorUtils.parseRgbColor("rgb(255, 128, 0)"));
        // Alpha 0.5 times 255 is 127.5, and the expected 127 shows that the fraction is brought
        // down to a whole number, not rounded up.
        assertEquals(Color.argb(127, 10, 20, 30), ColorUtils.parseRgbColor("rgba(10, 20, 30, 0.5)"));
    }

    @Test
    public void equalPositionsAreOneInAHashSet() {
        // Three positions built in two ways are equal and hash alike, so the set keeps one.
        // fromArray takes its values in the same order as withoutAltitude.
        assertEquals(1, new HashSet<>(Arrays.asList(Position.withoutAltitude(10.5, 50.25),
                Position.withoutAltitude(10.5, 50.25), Position.fromArray(new double[]{10.5, 50.25}))).size());
    }

    @Test
    public void locationCallbackMayRemoveItselfAndTheRequestCanBeMadeAgain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        final LocationProviderImpl provider = new LocationProviderImpl(app);
        LocationUpdateRequest request = LocationUpdateRequest.create().setPriority(100);
        final List<Location> received = new ArrayList<>();
        provider.requestUpdates(request, new LocationCallback() {
            @Override
            public void onLocationChanged(Location location) {
                received.add(location);
                // The removal happens while the provider is delivering this very update, so the
                // provider has to stay consistent when its callbacks change during delivery.
                provider.removeUpdates(this);
            }
        });
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.0);
        fix.setLongitude(10.0);
        shadowOf(manager).simulateLocation(fix);
        // The simulated fix reaches the callback through the main looper, so the looper is idled
        // before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());

        // All callbacks went away; asking again with the same request starts the source again.
        provider.requestUpdates(request, new LocationCallback() {
            @Override
            public void onLocationChanged(Location location) {
                received.add(location);
            }
        });
        shadowOf(manager).simulateLocation(new Location(fix));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the second callback adds the second fix; the first callback removed itself, or the
        // count would be 3. This shows the source was started again once the first callback was
        // gone.
        assertEquals(2, received.size());
    }
}
