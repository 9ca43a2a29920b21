/*
 * Base screen for task views that keeps the current device location and one task-specific
 * subscription alive while the screen is in the foreground. onCreate reads the task id from the
 * launching intent and fetches the task storage. onResume registers a receiver for
 * recorded-location broadcasts, creates a fresh subscription set and then asks the subclass for
 * its subscription; onPause tears both down again. Subclasses supply createSubscription and may
 * override onLocationRecorded. A single progress dialog is shown, replaced or dismissed through
 * the synchronized progress methods.
 */
package com.elralix.android.tracker.task;

import core.CompositeSubscription;
import app.core.LocalBroadcast;
import core.Subscription;
import app.core.TaskStorage;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.tracking.LocationTracker;

public abstract class AbstractTaskActivity extends AppCompatActivity {
	protected TaskStorage                   application;
	/**
	 * Stays -1 when the launching intent carries no taskId extra.
	 */
	protected int                           taskId            = -1;
	protected CompositeSubscription         subscriptions;
	protected Subscription                  taskSubscription;
	protected BroadcastReceiver             locationReceiver;
	/**
	 * Seeded when the activity is constructed, read again on each resume and replaced whenever a
	 * location broadcast arrives.
	 */
	protected Location                      lastLocation      = LocationTracker.getLastLocation();
	
	protected ProgressDialog progressDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

		taskId = getIntent().getIntExtra("taskId", -1);

		application = TrackerApplication.getTaskStorage();
	}

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter locationFilter = new IntentFilter("com.elralix.android.tracker.LOCATION_RECORDED");
		locationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The location is stored before the hook runs, so an override of
				// onLocationRecorded already sees the new value through lastLocation.
				lastLocation = intent.getParcelableExtra("location");
				onLocationRecorded();
			}
		};
		LocalBroadcast.getInstance(this).registerReceiver(locationReceiver, locationFilter);
		lastLocation = LocationTracker.getLastLocation();

		// Must exist before refreshSubscription, which adds to it; a new set is made on every
		// resume because onPause clears the previous one.
		subscriptions = new CompositeSubscription();
		refreshSubscription();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
			case android.R.id.home:
				// Treats the action-bar up arrow like the back button and reports the item as
				// handled.
				onBackPressed();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	protected abstract Subscription createSubscription();

	// Replaces the current task subscription with a newly created one.
	protected final void refreshSubscription() {
		// Only usable between onResume and onPause, while subscriptions holds the set created on
		// resume.
		subscriptions.remove(taskSubscription);
		taskSubscription = createSubscription();
		subscriptions.add(taskSubscription);
	}

	@Override
	public void onPause() {
		super.onPause();

		subscriptions.clear();
		taskSubscription = null;

		LocalBroadcast.getInstance(this).unregisterReceiver(locationReceiver);
	}

	protected void showTaskNotFound() {
		Toast.makeText(this, R.string.taskNotFoundMessage, Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Hook called after each location broadcast, once lastLocation is updated; does nothing by
	 * default.
	 */
	protected void onLocationRecorded() {

	}
	
	public Location getLastLocation() {
		return lastLocation;
	}
	
	
	public synchronized void showProgress(boolean promptShow) {
		showProgress(promptShow, R.string.loading);
	}
	
	/**
	 * Shows nothing when promptShow is false. The dialog is indeterminate and cannot be cancelled
	 * by the user. A dialog already shown is dismissed and replaced.
	 */
	public synchronized void showProgress(boolean promptShow, int msgResId) {
		if (promptShow) {
			hideProgress();
			progressDialog = ProgressDialog.show(this, null, getString(msgResId), true, false);
		}
	}


	public synchronized void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}


	@Override
	protected void onDestroy() {
		// Dismissed before the activity is torn down so the dialog is not left attached to it.
		hideProgress();
		super.onDestroy();
	}
}
