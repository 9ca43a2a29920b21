/*
 * Sets up the process at startup: crash logging, core helpers and analytics, then preferences and
 * task storage kept in static fields that stay null until onCreate runs. A connectivity receiver
 * passes each change that leaves an active network to any running TrackingService and starts an
 * update check. checkForUpdates does not start a check while one is marked running.
 * updateServiceConfig stores the result, clears that mark and broadcasts SERVICE_CONFIG_UPDATED,
 * which Main's service bar receiver listens for.
 */
package com.elralix.android.tracker;

import app.core.AppInitializer;
import app.core.AppPreferences;
import app.core.Analytics;
import app.core.ErrorLogger;
import app.core.TaskDatabaseHelper;
import app.core.TaskStorage;
import app.core.TrackerDatabase;
import app.core.CrashLogConfig;
import app.core.CrashLogging;
import app.core.VersionCheckTask;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import net.gotev.uploadservice.UploadService;

public class TrackerApplication extends Application {

	public static final String SERVICE_CONFIG_UPDATED = "com.elralix.android.tracker.SERVICE_CONFIG_UPDATED";
	private BroadcastReceiver connectivityReceiver;
	/**
	 * Set when a version check starts and cleared in updateServiceConfig; while it is set,
	 * checkForUpdates returns at once.
	 */
	private boolean           updateCheckRunning;

	private static TaskStorage    taskStorage;
	private static AppPreferences preferences;
	private static TrackerApplication instance;

	/**
	 * The last init status the server reported; empty once the device is recognised.
	 */
	private String initStatus;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CrashLogConfig crashLogConfig =
				new CrashLogConfig.Builder()
						.disabled(false)
						.build();

		ErrorLogger crashReporter = new ErrorLogger.Builder()
										.config(crashLogConfig)
										.build();

		CrashLogging.init(this, crashReporter);

		AppInitializer.init(this);
		Analytics.init(this);

		// Preferences must exist before initDefaults, which reads and may reset the tracking type
		// through them.
		preferences = new AppPreferences(this);
		initDefaults();

		taskStorage = new TaskStorage(new TaskDatabaseHelper(this));

		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		UploadService.NAMESPACE = "com.elralix.android.tracker";

		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				// Only a change that leaves an active network notifies the running service, if
				// there is one, and starts an update check.
				if (info != null) {
					TrackingService s = TrackingService.getInstance();
					if (s != null) {
						s.onNetworkAvailable();
					}
					checkForUpdates();
				}
			}
		};

		this.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static TaskStorage getAppComponent() {
		return taskStorage;
	}

	public static AppPreferences getPreferences() {
		return preferences;
	}

	public static TrackerApplication getInstance() {
		return instance;
	}

	/**
	 * getSettings, getTaskStorage, taskStorage and taskManager are aliases that return the same
	 * two static objects as the getters above.
	 */
	public static AppPreferences getSettings() {
		return getPreferences();
	}

	public static TaskStorage getTaskStorage() {
		return getAppComponent();
	}

	public static TaskStorage taskStorage() {
		return getAppComponent();
	}

	public static TaskStorage taskManager() {
		return getAppComponent();
	}

	public void setInitStatus(String status) {
		initStatus = status;
	}

	public void setTimeDifferenceWarning(boolean show) {
		preferences.setDifferentTime(show);
	}

	/**
	 * After a device id change: the tasks stored for the old id are dropped.
	 */
	public void resetState() {
		taskStorage.clearTasks();
	}

	public void resetSession() {
		resetState();
	}

	private void initDefaults() {
		// With readAgain false, defaults from options_prefs are written only for keys that have
		// never been set.
		PreferenceManager.setDefaultValues(this, R.xml.options_prefs, false);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// Persist the widget control setting with its default value
		sp.edit().putBoolean("widget_control", sp.getBoolean("widget_control", true)).apply();
		// Verify tracking type value
		List<String> list = Arrays.asList(getResources().getStringArray(R.array.trackingTypeValues));
		// A stored tracking type that is not among the trackingTypeValues entries is reset.
		if (!list.contains(preferences.getTrackingType())) {
			preferences.resetTrackingType();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		TrackerDatabase.closeInstance();
	}

	public void checkForUpdates() {
		if (updateCheckRunning) {
			return;
		}

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			// The mark is set only when a network is present, so a call made while offline leaves
			// later checks free to run.
			updateCheckRunning = true;
			new VersionCheckTask(this).execute(preferences.getServiceConfigUrl());
		}
	}

	public void updateServiceConfig(String json) {
		preferences.setServiceConfig(json);
		updateCheckRunning = false;
		// The config is stored even when empty, but listeners are notified only of a non-empty
		// one.
		if (!TextUtils.isEmpty(json)) {
			sendBroadcast(new Intent(SERVICE_CONFIG_UPDATED));
		}
	}
}
