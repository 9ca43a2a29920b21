/*
 * Runs the whole tracker inside one JVM. main starts the local tracking server on a daemon thread,
 * then hands control to JUnit, which runs Host under Robolectric. Host writes the server settings
 * into the default shared preferences, turns on high-accuracy location, enables GPS and grants the
 * fine-location permission. It then launches Main, starts tracking and feeds in one GPS fix.
 * Finally it prints the service state, the stored records, a task from the server, and what the
 * service bar, the terms dialog and the privacy item show. Host needs the server to be listening
 * on PORT already, so main starts the server thread before it runs the tests.
 */
package com.elralix.android.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.core.LocationPoint;
import app.core.ServiceState;
import app.core.TrackerDatabase;

import com.elralix.android.tracker.tracking.TrackingController;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host here, Robolectric, against the stand-in tracking server of stubs/standin:
 * the server on this machine, the app's custom server settings pointing at it, TrackerApplication and
 * Main launched, tracking started in precise mode, a location fed in, and what happens printed.
 * Run with the command in README.md.
 */
public class StartApp {
    /**
     * The server's port and the app's server_port setting. It comes from the system property
     * standin.port when that is set, otherwise 47770. The service config URL uses the next port
     * up, 47771 by default.
     */
    static final int PORT = Integer.getInteger("standin.port", 47770);

    public static void main(String[] args) throws Exception {
        Thread server = new Thread(() -> {
            try {
                // The arguments are the port and the data directory stubs/standin. Any exception
                // is printed and the thread ends, and Host then runs with no server to reach.
                standin.TrackingServer.main(new String[]{String.valueOf(PORT), "stubs/standin"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "stand-in server");
        // A daemon thread does not keep the JVM alive.
        server.setDaemon(true);
        server.start();
        // Gives the server half a second to open its port before the app tries to connect.
        Thread.sleep(500);
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 when every test passed and 1 otherwise; the failure traces have
        // already been printed above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // commit writes synchronously, so these settings are in place before Main or the
            // tracking service reads them.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean("custom_server", true)
                    .putString("server_address", "127.0.0.1")
                    .putString("server_port", String.valueOf(PORT))
                    .putString("service_config_url", "http://127.0.0.1:" + (PORT + 1) + "/service-config.json")
                    .putString("tracking_type", "precise")
                    .putString("tracking_type_plugged", "precise")
                    .commit();
            // Location mode, an enabled GPS provider and the fine-location permission are all set
            // up front, so the precise-mode tracking that follows finds GPS available.
            Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

            Main main = Robolectric.buildActivity(Main.class).setup().get();
            System.out.println("App: Main started with " + main.getClass().getSimpleName());

            // Robolectric records service starts instead of running them. After idling, the test
            // takes the recorded intent and creates and starts TrackingService with it by hand.
            TrackingController.requestPermissionAndStart(main);
            idle(1);
            Intent started = shadowOf(app).getNextStartedService();
            Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
            System.out.println("App: tracking service started, state " + TrackingService.getState());
            // Waits up to ten seconds, one second at a time, for the service to reach CONNECTED.
            // If it never does, the run carries on and the print below shows whatever state it
            // reached.
            for (int i = 0; i < 10 && TrackingService.getState() != ServiceState.CONNECTED; i++) {
                idle(1);
            }
            System.out.println("App: state " + TrackingService.getState());

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(52.5200);
            fix.setLongitude(13.4050);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            // simulateLocation hands the fix to the listeners registered with the LocationManager.
            // The five seconds of idling that follow give the app time to record it.
            shadowOf(locations).simulateLocation(fix);
            idle(5);
            LocationPoint last = TrackerDatabase.getInstance(app).getLastRecord();
            System.out.println("App: last record " + last + ", records waiting: "
                    + TrackerDatabase.getInstance(app).getRecordCount());
            // toBlocking().firstOrDefault(null) waits for the first result and prints null when
            // the storage yields no task 101.
            System.out.println("App: task 101 from the server's task list: "
                    + TrackerApplication.getTaskStorage().findTask(101).toBlocking().firstOrDefault(null));

            View bar = main.findViewById(R.id.serviceView);
            // The bar is cast to TextView and its text read only when it is visible.
            System.out.println("App: service bar " + (bar.getVisibility() == View.VISIBLE ? "shown: " + ((TextView) bar).getText() : "hidden"));
            bar.performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            // getNextStartedActivity returns null when the click started nothing, and that case
            // prints "nothing".
            System.out.println("App: service bar opens " + (page == null ? "nothing" : page.getComponent().getShortClassName() + " on " + page.getStringExtra("URL")));
            shadowOf(main).clickMenuItem(R.id.termsOfUse);
            idle(1);
            DialogFragment terms = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tos");
            System.out.println("App: terms dialog shows: " + ((TextView) terms.getDialog().findViewById(R.id.tos_text)).getText());
            // The options menu is rebuilt and the looper is run, so the visibility of the privacy
            // item read below comes from the rebuilt menu.
            main.invalidateOptionsMenu();
            idle(1);
            MenuItem privacy = shadowOf(main).getOptionsMenu().findItem(R.id.privacyPolicyLink);
            System.out.println("App: privacy policy item " + (privacy.isVisible() ? "opens " + privacy.getIntent().getDataString() : "hidden"));
        }

        /**
         * Moves the main looper clock forward in 100 ms steps and sleeps 100 ms of real time
         * before each step, so work on other threads can progress between steps. For example,
         * idle(5) makes 50 steps, about five seconds of both real and looper time.
         */
        private static void idle(int seconds) throws InterruptedException {
            for (int i = 0; i < seconds * 10; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
        }
    }
}
