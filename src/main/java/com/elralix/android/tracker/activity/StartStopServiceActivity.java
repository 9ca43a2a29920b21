/*
 * An invisible trampoline activity that closes and moves its task to the back at once, then acts
 * on the intent action. The two schedule actions call AlarmScheduler first. Then, if the schedule
 * is active, start tracking only when it is disabled, or stop it. A widget click toggles tracking,
 * but only when widget control is turned on in preferences.
 */
package com.elralix.android.tracker.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.core.AppPreferences;
import app.core.ServiceState;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.tracking.AlarmScheduler;
import com.elralix.android.tracker.tracking.TrackingController;

public class StartStopServiceActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// finish() only requests closing, so the rest of onCreate still runs and dispatches the
		// action.
		finish();
		moveTaskToBack(true);

		String action = getIntent().getAction();

		final int START_ACTION = 0;
		final int STOP_ACTION = 1;
		final int WIDGET_CLICK_ACTION = 2;
		// -1 stands for an unknown action string; it matches no case below, so such intents do
		// nothing.
		int actionCode = -1;

		// The intent must carry an action, because switching on a null String throws
		// NullPointerException.
		switch (action)
		{
			case "SCHEDULE_START_ACTION":
				actionCode = START_ACTION;
				break;
			case "SCHEDULE_STOP_ACTION":
				actionCode = STOP_ACTION;
				break;
			case "WIDGET_CLICK_ACTION":
				actionCode = WIDGET_CLICK_ACTION;
				break;
		}

		switch (actionCode)
		{
			case START_ACTION:
				// scheduleStart runs whether or not the schedule is active; tracking itself
				// changes only when isScheduleActive returns true.
				AlarmScheduler.scheduleStart(this);
				if (AlarmScheduler.isScheduleActive(this))
				{
					startTrackingIfDisabled();
				}
				break;
			case STOP_ACTION:
				AlarmScheduler.scheduleStop(this);
				if (AlarmScheduler.isScheduleActive(this))
				{
					stopTracking();
				}
				break;
			case WIDGET_CLICK_ACTION:
				AppPreferences prefs = new AppPreferences(this);
				// With widget control off, a widget click does nothing.
				if (prefs.isWidgetControl())
				{
					// Any state other than DISABLED counts as running, so STANDBY or CONNECTING
					// also leads to a stop.
					if (TrackingService.getState() == ServiceState.DISABLED)
					{
						TrackingController.requestPermissionAndStart(this);
					}
					else
					{
						TrackingController.stopTracking(this);
					}
				}
				break;
		}
	}

	private void startTrackingIfDisabled()
	{
		if (TrackingService.getState() == ServiceState.DISABLED)
		{
			TrackingController.requestPermissionAndStart(this);
		}
	}

	private void stopTracking()
	{
		TrackingController.stopTracking(this);
	}
}
