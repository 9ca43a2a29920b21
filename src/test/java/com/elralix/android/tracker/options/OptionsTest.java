/*
 * Drives the Options activity under Robolectric. It covers the tracking switch, the preference
 * list of OptionsFragment, the device ID editor dialog, the server port validator, and the
 * tracking restart that a changed server setting causes. Preferences are written before the
 * activity is built, so each test starts from a known state. Every click or switch change is
 * followed by idling the main looper, so dialogs, fragment transactions and broadcasts take effect
 * before the asserts. Robolectric only records service starts, so the tests read the recorded
 * intents and build TrackingService themselves.
 */
package com.elralix.android.tracker.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.core.LocationPoint;
import app.core.TrackerDatabase;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void trackingSwitchStartsAndStopsTracking() {
        // With service_started false, the switch starts out unchecked.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("service_started", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        assertFalse(options.trackingSwitch.isChecked());

        // Checking the switch asks for tracking to start. The start is only recorded, and the
        // recorded intent must name TrackingService.
        options.trackingSwitch.setChecked(true);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());

        // The service runs, and the switch follows its state broadcast.
        ServiceController<TrackingService> service =
                Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(options.trackingSwitch.isChecked());

        // Unchecking the switch clears the service_started preference and leaves the service in an
        // inactive state.
        options.trackingSwitch.setChecked(false);
        ShadowLooper.idleMainLooper();
        assertFalse(TrackerApplication.getPreferences().isServiceStarted());
        assertFalse(TrackingService.getState().isActive());
        // Ends the service lifecycle that this test began.
        service.destroy();
    }

    /**
     * Finds the row whose preference has the given key in the list of the fragment at
     * R.id.fragment_placeholder, clicks it, and idles. Items that are not a Preference are
     * skipped, and a missing key fails the test with an AssertionError. The click passes a null
     * view, position i and id 0.
     */
    private static void click(Options options, String key) {
        ListView list = (ListView) options.getFragmentManager()
                .findFragmentById(R.id.fragment_placeholder).getView().findViewById(android.R.id.list);
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) instanceof Preference && key.equals(((Preference) items.getItem(i)).getKey())) {
                list.performItemClick(null, i, 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /**
     * Opens the device ID editor, types the id into its android.R.id.edit field and confirms with
     * the positive button. The looper is then idled, so the value is saved or rejected before the
     * caller reads it.
     */
    private void enterDeviceId(Options options, String id) {
        click(options, "deviceId");
        MaterialDialog editor = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) editor.getCustomView().findViewById(android.R.id.edit)).setText(id);
        editor.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void optionsEditTheDeviceIdShowTechInfoAndScheduleAndOpenTheSubScreens() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("deviceId", "4915112345678")
                .putBoolean("schedule_enabled", true).commit();
        // One stored location record, so the tech info summary reads "Stored records: 1".
        TrackerDatabase.getInstance(app).insertRecord(new LocationPoint(50.0, 10.0, 0, 0, 0, 2, 0L, 0, 0, 0, null));
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        OptionsFragment fragment = (OptionsFragment) options.getFragmentManager().findFragmentById(R.id.fragment_placeholder);
        assertEquals("Stored records: 1", fragment.findPreference("techInfo").getSummary().toString());
        assertEquals(app.getString(R.string.scheduleOn),
                fragment.findPreference("schedule_preferences_placeholder").getSummary().toString());

        // "0123" is rejected and the preset number stays. The 13-digit number that follows is
        // accepted, and its summary is grouped in fours from the left: 4917 0123 4567 8.
        enterDeviceId(options, "0123");
        assertEquals("4915112345678", TrackerApplication.getPreferences().getDeviceId());
        enterDeviceId(options, "4917012345678");
        assertEquals("4917012345678", TrackerApplication.getPreferences().getDeviceId());
        assertEquals("4917 0123 4567 8", fragment.findPreference("deviceId").getSummary().toString());

        // Each sub-screen replaces the fragment at the placeholder. Popping the back stack brings
        // OptionsFragment back, so the schedule row can be clicked next.
        click(options, "tracking_preferences_placeholder");
        assertTrue(options.getFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof TrackingPreferencesFragment);
        options.getFragmentManager().popBackStackImmediate();
        click(options, "schedule_preferences_placeholder");
        assertTrue(options.getFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof ScheduleFragment);
    }

    @Test
    public void serverPortRejectsAnEmptyOrNonNumericValue() {
        // Only create() runs here. executePendingTransactions then attaches OptionsFragment, so
        // findPreference can reach server_port.
        Options options = Robolectric.buildActivity(Options.class).create().get();
        options.getFragmentManager().executePendingTransactions();
        Preference port = ((OptionsFragment) options.getFragmentManager()
                .findFragmentById(R.id.fragment_placeholder)).findPreference("server_port");
        // The change listener is called directly. Empty and non-numeric text return false, while
        // digits such as 47770 return true.
        Preference.OnPreferenceChangeListener check = port.getOnPreferenceChangeListener();
        assertFalse(check.onPreferenceChange(port, ""));
        assertFalse(check.onPreferenceChange(port, "port"));
        assertTrue(check.onPreferenceChange(port, "47770"));
    }

    @Test
    public void changedServerSettingRestartsRunningTracking() {
        // With service_started true, a running service and an Options screen open, a changed
        // server setting must restart tracking.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("service_started", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
        Robolectric.buildActivity(Options.class).setup();
        // getNextStartedService removes each intent it returns, so after this loop the next
        // recorded start can only be the restart.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the starts made so far
        }

        // Changing server_port alone and then idling stops the service and records a new start of
        // TrackingService.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_port", "4444").commit();
        ShadowLooper.idleMainLooper();

        assertFalse(TrackingService.getState().isActive());
        Intent restart = shadowOf(app).getNextStartedService();
        assertNotNull(restart);
        assertEquals(TrackingService.class.getName(), restart.getComponent().getClassName());
        service.destroy();
    }
}
