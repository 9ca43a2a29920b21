package com.elralix.android.tracker.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void trackingSwitchStartsAndStopsTracking() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("service_started", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        assertFalse(options.trackingSwitch.isChecked());

        options.trackingSwitch.setChecked(true);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());

        // The service runs, and the switch follows its state broadcast.
        ServiceController<TrackingService> service =
                Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(options.trackingSwitch.isChecked());

        options.trackingSwitch.setChecked(false);
        ShadowLooper.idleMainLooper();
        assertFalse(TrackerApplication.getPreferences().isServiceStarted());
        assertFalse(TrackingService.getState().isActive());
        service.destroy();
    }
}
