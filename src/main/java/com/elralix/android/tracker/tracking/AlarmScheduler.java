/*
 * Arms two one-shot wall-clock alarms, a start and a stop, from times stored in preferences as
 * hour × 100 + minute. Each alarm opens StartStopServiceActivity with its own action and request
 * code. Scheduling uses the strongest alarm call that the SDK level and the exact-alarm permission
 * allow. The cancel methods drop an alarm and its PendingIntent and then arm it again from the
 * current preferences, while cancelAlarms drops both without re-arming. rescheduleAll arms both
 * alarms and, when today is a scheduled day and now lies inside the window, starts tracking at
 * once.
 */
package com.elralix.android.tracker.tracking;

import app.core.AlarmTime;
import app.core.AppPreferences;
import app.core.CurrentTime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elralix.android.tracker.activity.StartStopServiceActivity;

public class AlarmScheduler
{
    /**
     * The two alarms are independent; each reads its own time and uses its own PendingIntent.
     */
    static public void scheduleAll(Context context)
    {
        scheduleStart(context);
        scheduleStop(context);
    }

    static public void scheduleStart(Context context)
    {
        AppPreferences preferences = new AppPreferences(context);
        // Passing true moves a time that has already passed today to tomorrow, so the alarm is
        // never set in the past, where AlarmManager would fire it immediately.
        AlarmTime alarmTime = toAlarmTime(preferences.getStartTime(), true);

        // The same request code and action on every call give a PendingIntent that matches any
        // already registered, so setting the alarm replaces the earlier start alarm instead of
        // adding a second one.
        PendingIntent intent = getStartIntent(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The missing-permission case is tested first, because the exact calls below would need
        // that permission on Android 12 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms())
        {
            // From Android 12 exact alarms need the user's consent; without it the alarm is
            // inexact instead of refused.
            alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    alarmTime.getMillis(),
                    intent
            );
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // From Marshmallow on, this variant is exact and still fires while the device is in
            // Doze.
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    alarmTime.getMillis(),
                    intent
            );
        }
        else
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // From KitKat on, plain set() may be delayed and batched, so setExact keeps the time
            // precise.
            alarmManager.setExact(
                    AlarmManager.RTC_WAKEUP,
                    alarmTime.getMillis(),
                    intent
            );
        }
        else
        {
            // Before KitKat, set() is already exact.
            alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    alarmTime.getMillis(),
                    intent
            );
        }
    }

    static public void scheduleStop(Context context)
    {
        AppPreferences preferences = new AppPreferences(context);
        // Same scheme as scheduleStart, but with the finish time and the stop PendingIntent.
        AlarmTime alarmTime = toAlarmTime(preferences.getFinishTime(), true);

        PendingIntent intent = getStopIntent(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms())
        {
            // From Android 12 exact alarms need the user's consent; without it the alarm is
            // inexact instead of refused.
            alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    alarmTime.getMillis(),
                    intent
            );
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    alarmTime.getMillis(),
                    intent
            );
        }
        else
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            alarmManager.setExact(
                    AlarmManager.RTC_WAKEUP,
                    alarmTime.getMillis(),
                    intent
            );
        }
        else
        {
            alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    alarmTime.getMillis(),
                    intent
            );
        }
    }

    /**
     * Re-creates the start alarm rather than only removing it, which picks up a changed start time
     * or a changed clock.
     */
    static public void cancelStart(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent intent = getStartIntent(context);

        alarmManager.cancel(intent);
        // Cancelling the PendingIntent itself makes scheduleStart's getStartIntent build a fresh
        // one instead of reusing this token.
        intent.cancel();

        scheduleStart(context);
    }

    static public void cancelStop(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent intent = getStopIntent(context);

        alarmManager.cancel(intent);
        intent.cancel();

        scheduleStop(context);
    }

    static public void cancelAll(Context context)
    {
        cancelStart(context);
        cancelStop(context);
    }

    /**
     * Unlike cancelAll, this leaves both alarms unarmed.
     */
    static public void cancelAlarms(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent startIntent = getStartIntent(context);
        PendingIntent stopIntent = getStopIntent(context);

        alarmManager.cancel(startIntent);
        alarmManager.cancel(stopIntent);

        startIntent.cancel();
        stopIntent.cancel();
    }

    static public void rescheduleAll(Context context)
    {
        scheduleAll(context);

        // The alarms are armed whatever the day; only the immediate start depends on today being
        // enabled.
        if (isScheduleActive(context))
        {
            // Start tracking if the current time lies between start and stop

            AppPreferences preferences = new AppPreferences(context);

            // Passing false keeps both times on today, so with a start of 800, a finish of 1700
            // and a current time of 12:00, start is before now and stop is after now, and tracking
            // starts.
            AlarmTime startAlarm = toAlarmTime(preferences.getStartTime(), false);
            AlarmTime stopAlarm = toAlarmTime(preferences.getFinishTime(), false);

            if (startAlarm.isBeforeNow() && stopAlarm.isAfterNow())
            {
                TrackingController.requestPermissionAndStart(context);
            }
        }
    }

    static public boolean isScheduleActive(Context context)
    {
        AppPreferences preferences = new AppPreferences(context);

        // An everyday schedule overrides the per-day settings.
        if (preferences.isScheduleEveryday())
        {
            return true;
        }
        else
        {
            CurrentTime now = new CurrentTime();

            // The day is taken from the current time when this runs, not from the alarm time.
            return preferences.isScheduleDayEnabled(now.getDayOfWeek());
        }
    }

    static private PendingIntent getStartIntent(Context context)
    {
        Intent startIntent = new Intent(context, StartStopServiceActivity.class);
        startIntent.setAction("SCHEDULE_START_ACTION");

        // Request code 1 separates this PendingIntent from the stop one (code 2);
        // FLAG_UPDATE_CURRENT keeps one token per code, and FLAG_IMMUTABLE is required for apps
        // targeting Android 12.
        return PendingIntent.getActivity(context, 1, startIntent, PendingIntent
                .FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static private PendingIntent getStopIntent(Context context)
    {
        Intent stopIntent = new Intent(context, StartStopServiceActivity.class);
        stopIntent.setAction("SCHEDULE_STOP_ACTION");

        return PendingIntent.getActivity(context, 2, stopIntent, PendingIntent
                .FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static private AlarmTime toAlarmTime(int timePref, boolean adjustToTomorrow)
    {
        // The stored value packs hour and minute as hour × 100 + minute, so 930 gives 9:30 and
        // 1745 gives 17:45.
        int hour = timePref / 100;
        int minute = timePref % 100;

        // The time is taken for today; if asked, a time already passed moves to tomorrow

        AlarmTime alarmTime = (new AlarmTime()).setTime(hour, minute, 0, 0);

        if (adjustToTomorrow && alarmTime.isBeforeNow())
        {
            alarmTime = alarmTime.plusDays(1);
        }

        return alarmTime;
    }
}
