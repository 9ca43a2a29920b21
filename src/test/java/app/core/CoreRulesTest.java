package app.core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    @Test
    public void nonAsciiHostNameIsConvertedToPunycode() {
        assertEquals("xn--mnchen-3ya.example.de", Punycode.toAscii("münchen.example.de"));
        assertEquals("tracker.example.com", Punycode.toAscii("tracker.example.com"));
    }

    @Test
    public void distanceBetweenStoredPointAndNewFixIsInKilometres() {
        LocationPoint stored = new LocationPoint(50.0, 10.0, 0, 0, 0, 2, 0L, 0, 0, 0, null);
        Location fix = new Location("gps");
        fix.setLatitude(51.0);
        fix.setLongitude(10.0);
        assertEquals(111.1, stored.distanceKm(fix), 0.1);
    }

    @Test
    public void serviceStateIsReadBackFromStateChangeIntent() {
        Intent intent = new Intent("SERVICE_STATE_CHANGED").putExtra("state", ServiceState.CONNECTED.ordinal());
        assertEquals(ServiceState.CONNECTED, ServiceState.fromIntent(intent));
        assertEquals(ServiceState.DISABLED, ServiceState.fromIntent(new Intent()));
    }
}
