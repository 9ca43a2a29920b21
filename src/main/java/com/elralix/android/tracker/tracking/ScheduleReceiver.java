package com.elralix.android.tracker.tracking;

import app.core.AppPreferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Start and stop alarms are fixed wall-clock times, so a change of clock, date or time zone has to
 * re-create both, and a reboot, which clears them, has to arm both again.
 */
public class ScheduleReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        String actionName = intent.getAction();

        switch (actionName)
        {
            case Intent.ACTION_BOOT_COMPLETED:
            {
                // Alarms do not survive a reboot.
                if (new AppPreferences(context).isScheduleEnabled())
                {
                    AlarmScheduler.rescheduleAll(context);
                }
                break;
            }
            case Intent.ACTION_TIME_CHANGED:
            case Intent.ACTION_DATE_CHANGED:
            case Intent.ACTION_TIMEZONE_CHANGED:
            {
                final AppPreferences preferences = new AppPreferences(context);

                if (preferences.isScheduleEnabled())
                {
                    new Handler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // cancelStart and cancelStop each schedule their alarm again after
                            // cancelling it, so this pair recomputes both times.
                            AlarmScheduler.cancelStart(context);
                            AlarmScheduler.cancelStop(context);
                        }
                    });
                }
            }
        }
    }
}
