/*
 * Robolectric tests that drive tracking from start to finish. setUp fakes a device with location
 * on, the GPS provider enabled, no network and no charger, and sets precise tracking with a 60 s
 * interval and a 100 m distance. Most tests start tracking through TrackingController and build
 * the TrackingService from the start intent it queues. They then check the event id of the newest
 * database record, the service state, the alarms, the toasts and the widget views. Each trigger is
 * followed by idling the main looper, so that queued broadcasts and posted callbacks run before
 * the assertions.
 */
package com.elralix.android.tracker.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import app.core.AppDialog;
import app.core.CurrentTime;
import app.core.DialogAction;
import app.core.LocalBroadcast;
import app.core.LocationPoint;
import app.core.ServiceState;
import app.core.TrackerDatabase;

import com.elralix.android.tracker.Main;
import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.Widget;
import com.elralix.android.tracker.WidgetSos;
import com.elralix.android.tracker.activity.GpsDialog;
import com.elralix.android.tracker.activity.NoGooglePlayDialog;
import com.elralix.android.tracker.activity.StartStopServiceActivity;
import com.elralix.android.tracker.view.SosDialog;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * The Robolectric application; Robolectric gives each test a fresh one.
     */
    private Application app;
    /**
     * Set only by startTracking, so it stays null in tests that never start the service.
     */
    private ServiceController<TrackingService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // High-accuracy mode together with an enabled GPS provider lets precise mode start;
        // missingPlayServicesOrGpsShowTheirDialogs later turns GPS off to reach the dialog path.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(locationManager()).setLocationEnabled(true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // A sticky broadcast is also delivered to receivers registered after it, so code that
        // registers later sees a battery that is not plugged in (EXTRA_PLUGGED 0).
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // The interval of 60 and the distance of 100 are the thresholds that
        // fixBecomesRecordOnlyWhenIntervalOrDistanceIsDue works against.
        prefs().putString("tracking_type", "precise").putString("tracking_type_plugged", "precise")
                .putInt("tracking_interval", 60).putInt("tracking_distance", 100)
                .putBoolean("tracking_angle_enabled", false)
                .putBoolean("service_started", false).commit();
    }

    @After
    public void tearDown() {
        // Destroys the service controller only if a test built one, since the field is null
        // otherwise.
        if (service != null) service.destroy();
        // Releases the database singleton after every test.
        TrackerDatabase.closeInstance();
    }

    private android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private void idle() {
        // Runs every task queued on the main looper at the current fake time, without moving the
        // clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int lastEvent() {
        // The newest record's event id shows what start (42), stop (41), a fix (2) or SOS (83)
        // last wrote.
        return TrackerDatabase.getInstance(app).getLastRecord().getEventId();
    }

    /** Starts tracking as the options switch does, and runs the service the request starts. */
    private TrackingService startTracking() {
        // With fine location already granted, requestPermissionAndStart is expected to queue a
        // service start, which the next lines check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TrackingController.requestPermissionAndStart(app);
        idle();
        // Robolectric records started services instead of running them, so the service is built
        // here from the captured intent and then given create and a start command with flags 0 and
        // startId 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
        idle();
        return service.get();
    }

    /** Reports a GPS fix some seconds after the last one. */
    private void simulateFix(double lat, double lon, long time) {
        // Moving the looper clock forward 4 s means each fix gets a later elapsed-realtime stamp
        // from fix().
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        shadowOf(locationManager()).simulateLocation(fix(lat, lon, time));
        idle();
    }

    /**
     * The caller supplies the wall-clock time, while elapsed realtime comes from the fake
     * SystemClock at the moment of the call.
     */
    private Location fix(double lat, double lon, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void startRecordsPowerOnAndRunsInForeground_stopRecordsPowerOff() {
        TrackingService running = startTracking();

        // Once started, the service shows a foreground notification, sits in STANDBY, and has
        // written a record with event 42.
        assertNotNull(shadowOf(running).getLastForegroundNotification());
        assertEquals(ServiceState.STANDBY, TrackingService.getState());
        assertEquals(42, lastEvent());

        TrackingController.stopTracking(app);
        idle();
        assertEquals(41, lastEvent());
        assertEquals(ServiceState.DISABLED, TrackingService.getState());
        // The self-stop is checked only after 3 s of looper time have run.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(shadowOf(running).isStoppedBySelf());
    }

    @Test
    public void chargerChangesSwitchSettingsAndTrackingGoesOn() {
        startTracking();
        // The charger is plugged into AC and then removed; each sticky change must show a toast,
        // with the charging text for AC and the battery text for 0.
        for (int plugged : new int[]{BatteryManager.BATTERY_PLUGGED_AC, 0}) {
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
            idle();
            assertEquals(app.getString(plugged == 0 ? R.string.trackerOnBattery : R.string.trackerCharging),
                    ShadowToast.getTextOfLatestToast());
        }
        // After both switches, a fix still becomes a record with event 2, which shows tracking
        // kept running.
        simulateFix(47.0, 11.0, System.currentTimeMillis());
        assertEquals(2, lastEvent());
    }

    @Test
    public void fixBecomesRecordOnlyWhenIntervalOrDistanceIsDue() {
        startTracking();
        // The anonymous receiver can only capture effectively final locals, so the count is kept
        // in a one-element array.
        final int[] broadcasts = {0};
        LocalBroadcast.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("com.elralix.android.tracker.LOCATION_RECORDED"));
        TrackerDatabase db = TrackerDatabase.getInstance(app);
        int before = db.getRecordCount();
        long t = System.currentTimeMillis();

        // The first fix is always recorded, giving one new record with event 2 and one broadcast.
        simulateFix(47.0, 11.0, t + 1000);
        assertEquals(before + 1, db.getRecordCount());
        LocationPoint record = db.getLastRecord();
        assertEquals(2, record.getEventId());
        assertEquals(1, broadcasts[0]);

        // 30 m away and 4 s later: too close and too soon
        simulateFix(47.00027, 11.0, t + 5000);
        // The 30 m comes from 0.00027° of latitude times about 111 km per degree.
        assertEquals(before + 1, db.getRecordCount());

        // 150 m away (over the 100 m rule) although still too soon
        simulateFix(47.00135, 11.0, t + 9000);
        // Here 0.00135° times about 111 km gives roughly 150 m from the first record, more than
        // the 100 m set in setUp.
        assertEquals(before + 2, db.getRecordCount());

        // Close by, but the 60 s interval has passed
        simulateFix(47.00136, 11.0, t + 70000);
        // At t + 70000 the fix is 61 s after the record at t + 9000 and only about 1 m (0.00001°)
        // from it, so the interval alone makes it due.
        assertEquals(before + 3, db.getRecordCount());
        // There is one broadcast per stored record (three in all) and none for the fix that was
        // skipped.
        assertEquals(3, broadcasts[0]);
    }

    @Test
    public void startInPreciseModeReleasesTheFusedClientOfAnEarlierStart() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The tracker is built directly rather than through the service. It is marked precise
        // while the preference still says balanced, and this first start leaves a fused client in
        // the private field.
        LocationTracker tracker = new LocationTracker(app, TrackerDatabase.getInstance(app));
        tracker.setPrecise(true);
        prefs().putString("tracking_type", "balanced").commit();
        tracker.start();
        assertNotNull(ReflectionHelpers.getField(tracker, "googleClient"));

        prefs().putString("tracking_type", "precise").commit();
        // The second start reads tracking_type again as precise and leaves the field null, so the
        // client from the earlier start has been dropped.
        tracker.start();
        assertNull(ReflectionHelpers.getField(tracker, "googleClient"));
        tracker.stop();
    }

    @Test
    public void sosWhileRunningWritesEvent83() {
        startTracking();
        // The dialog fragment needs a host activity, and executePendingTransactions makes the
        // dialog exist before getDialog is called.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SosDialog dialog = new SosDialog();
        dialog.show(activity.getSupportFragmentManager(), "sos");
        activity.getSupportFragmentManager().executePendingTransactions();
        ((AppDialog) dialog.getDialog()).getButton(DialogAction.POSITIVE).performClick();
        idle();
        // Pressing the positive button while tracking runs writes a record with event 83.
        assertEquals(83, lastEvent());
    }

    @Test
    public void scheduleArmsNextStartAndFinish_startSkippedOnDayOff() {
        // The schedule preferences hold HHMM, for example 13:37 becomes 1337. Seconds and
        // milliseconds are zeroed so that the expected times can match alarms built from that
        // minute precision.
        DateTime now = DateTime.now();
        DateTime start = now.minusHours(1).withSecondOfMinute(0).withMillisOfSecond(0);
        DateTime finish = now.plusHours(1).withSecondOfMinute(0).withMillisOfSecond(0);
        // Today's day is switched off and schedule_everyday is false, so today is not a tracking
        // day.
        prefs().putInt("start_time", start.getHourOfDay() * 100 + start.getMinuteOfHour())
                .putInt("finish_time", finish.getHourOfDay() * 100 + finish.getMinuteOfHour())
                .putBoolean("schedule_everyday", false)
                .putBoolean("schedule_day_" + new CurrentTime().getDayOfWeek(), false).commit();

        AlarmScheduler.scheduleAll(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Exactly two alarms are set, one to start and one to stop, and they are told apart by the
        // action of each saved intent.
        assertEquals(2, scheduled.size());
        long startAt = -1, finishAt = -1;
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            String action = shadowOf(alarm.operation).getSavedIntent().getAction();
            if ("SCHEDULE_START_ACTION".equals(action)) startAt = alarm.triggerAtTime;
            if ("SCHEDULE_STOP_ACTION".equals(action)) finishAt = alarm.triggerAtTime;
        }
        // Start time already passed today: tomorrow. Finish is still ahead: today.
        long expectedStart = start.isBeforeNow() ? start.plusDays(1).getMillis() : start.getMillis();
        assertEquals(expectedStart, startAt);
        assertEquals(finish.getMillis() < now.getMillis() ? finish.plusDays(1).getMillis()
                : finish.getMillis(), finishAt);

        // The start alarm fires on a day switched off: re-armed, tracking not started.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Creating the activity with the start action stands in for the alarm firing. Because
        // today is off, no service may be started.
        Robolectric.buildActivity(StartStopServiceActivity.class,
                new Intent(app, StartStopServiceActivity.class).setAction("SCHEDULE_START_ACTION")).create();
        idle();
        // getNextStartedService removes the intent it returns, so each check sees only the starts
        // made since the previous check.
        assertNull(shadowOf(app).getNextStartedService());

        // With every day switched on, the same alarm now starts the service. The alarm count stays
        // at two, so the re-arm replaces the alarms rather than adding to them.
        prefs().putBoolean("schedule_everyday", true).commit();
        Robolectric.buildActivity(StartStopServiceActivity.class,
                new Intent(app, StartStopServiceActivity.class).setAction("SCHEDULE_START_ACTION")).create();
        idle();
        assertNotNull(shadowOf(app).getNextStartedService());
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void finishAlarmStopsTrackingAndArmsTheNextFinish() {
        // Finish is set to 23:59 every day, so the stop alarm can always be armed for later.
        prefs().putBoolean("schedule_everyday", true).putInt("finish_time", 2359).commit();
        startTracking();
        Robolectric.buildActivity(StartStopServiceActivity.class,
                new Intent(app, StartStopServiceActivity.class).setAction("SCHEDULE_STOP_ACTION")).create();
        idle();
        assertEquals(ServiceState.DISABLED, TrackingService.getState());
        assertEquals(41, lastEvent());
        // After the stop action, only one alarm is left, and it carries the stop action for the
        // next finish.
        assertEquals(1, alarms().size());
        assertEquals("SCHEDULE_STOP_ACTION", shadowOf(alarms().get(0).operation).getSavedIntent().getAction());
    }

    @Test
    public void timeZoneChangeAndBootRearmBothScheduleAlarms() {
        prefs().putBoolean("schedule_enabled", true).commit();
        for (String action : new String[]{Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_BOOT_COMPLETED}) {
            // The alarms are cancelled before each broadcast, so each action must re-arm both
            // alarms on its own. The action string is used as the assertion message to show which
            // one failed.
            AlarmScheduler.cancelAlarms(app);
            app.sendBroadcast(new Intent(action));
            idle();
            assertEquals(action, 2, alarms().size());
        }
    }

    @Test
    public void widgetsRedrawOnServiceStateAndSosButtonWorksOnlyWhileTracking() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int toggle = widgets.createWidget(Widget.class, R.layout.widget);
        int sos = widgets.createWidget(WidgetSos.class, R.layout.widget_sos);
        // Before tracking starts, the SOS widget button is disabled.
        assertFalse(widgets.getViewFor(sos).findViewById(R.id.sosButton).isEnabled());

        startTracking();
        // After start, the toggle widget's background comes from widget_on.
        assertEquals(R.drawable.widget_on, shadowOf(widgets.getViewFor(toggle).findViewById(R.id.widgetButton)
                .getBackground()).getCreatedFromResId());
        View sosButton = widgets.getViewFor(sos).findViewById(R.id.sosButton);
        assertTrue(sosButton.isEnabled());
        // Clicking SOS while tracking opens Main with a type extra that marks the SOS click.
        sosButton.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.elralix.android.tracker.SOS_BUTTON_CLICKED", opened.getStringExtra("type"));

        TrackingController.stopTracking(app);
        idle();
        // Stopping tracking disables the SOS button again and switches the toggle back to
        // widget_off.
        assertFalse(widgets.getViewFor(sos).findViewById(R.id.sosButton).isEnabled());
        assertEquals(R.drawable.widget_off, shadowOf(widgets.getViewFor(toggle).findViewById(R.id.widgetButton)
                .getBackground()).getCreatedFromResId());
    }

    @Test
    public void widgetClickTogglesTrackingOnlyWhenWidgetControlIsOn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent click = new Intent(app, StartStopServiceActivity.class).setAction("WIDGET_CLICK_ACTION");

        // With widget control off, a click starts nothing while stopped and stops nothing while
        // running.
        prefs().putBoolean("widget_control", false).commit();
        Robolectric.buildActivity(StartStopServiceActivity.class, click).create();
        idle();
        assertNull(shadowOf(app).getNextStartedService());

        startTracking();
        Robolectric.buildActivity(StartStopServiceActivity.class, click).create();
        idle();
        assertEquals(ServiceState.STANDBY, TrackingService.getState());

        // With widget control on, one click stops tracking (event 41) and the next click queues a
        // new service start.
        prefs().putBoolean("widget_control", true).commit();
        Robolectric.buildActivity(StartStopServiceActivity.class, click).create();
        idle();
        assertEquals(ServiceState.DISABLED, TrackingService.getState());
        assertEquals(41, lastEvent());
        Robolectric.buildActivity(StartStopServiceActivity.class, click).create();
        idle();
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void missingPlayServicesOrGpsShowTheirDialogs() {
        // Balanced mode leads to the NoGooglePlayDialog activity here, with no service start.
        prefs().putString("tracking_type", "balanced").commit();
        TrackingController.requestPermissionAndStart(app);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(NoGooglePlayDialog.class.getName(), shown.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        prefs().putString("tracking_type", "precise").commit();
        // Precise mode with the GPS provider off opens GpsDialog with reason no_gps, again with no
        // service start.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TrackingController.requestPermissionAndStart(app);
        shown = shadowOf(app).getNextStartedActivity();
        assertEquals(GpsDialog.class.getName(), shown.getComponent().getClassName());
        assertEquals("no_gps", shown.getStringExtra("reason"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
