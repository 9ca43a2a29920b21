/*
 * Base class for a foreground tracking service that keeps a server connection alive and announces
 * its state to the rest of the app. Subclasses supply connect, disconnect and isConnected, and the
 * shared stopRequested, state, alarmIntent and receiver fields. Connection attempts go through
 * startConnecting, which moves the state to CONNECTING only when a network is present. A failed or
 * lost connection is retried by scheduleReconnect: the alarm it sets broadcasts alarmIntent, which
 * ReconnectReceiver turns into a reconnect call. The subclass must assign alarmIntent before any
 * reconnect is scheduled.
 */
package com.elralix.android.tracker;

import app.core.ServiceState;
import app.core.TrackerService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Calendar;
import java.util.List;

abstract class BaseTrackingService extends TrackerService {
    protected boolean stopRequested;
    protected ServiceState state = ServiceState.DISABLED;
    protected PendingIntent alarmIntent;
    protected BroadcastReceiver shutdownReceiver;
    protected ReconnectReceiver reconnectReceiver;

    protected abstract void disconnect();

    protected abstract boolean isConnected();

    protected abstract void connect();

    public abstract void onConnectionChanged(boolean connected);

    /**
     * Once the service is DISABLED but still connected, the connection is torn down as soon as
     * pending data has gone out, and the subclass is told the link is down.
     */
    public void onDataSendFinished() {
        if (isConnected() && !isActive()) {
            disconnect();
            onConnectionChanged(false);
        }
    }

    protected final void startConnecting() {
        if (isNetworkAvailable(this)) {
            showNotification(R.string.connectingToServer, R.string.connectingToServer);
            setState(ServiceState.CONNECTING);
            connect();
        } else {
            showNotification(R.string.connectionFailed, R.string.noConnection);
        }
    }

    protected boolean isActive() {
        return state != ServiceState.DISABLED;
    }

    public void onNetworkAvailable() {
        if (isActive() && isNetworkAvailable(this) && !isConnected()) {
            startConnecting();
        }
    }

    /**
     * Synchronized so state changes from background connection threads and the main thread do not
     * interleave; an unchanged state sends nothing.
     */
    protected synchronized void setState(ServiceState newState) {
        if (state != newState) {
            Intent intent = new Intent("com.elralix.android.tracker.SERVICE_STATE_CHANGED");
            intent.putExtra("state", newState.ordinal());
            state = newState;
            sendBroadcast(intent);

            // Also deliver the broadcast explicitly to every receiver matching the intent.
            PackageManager pm = getPackageManager();
            // queryBroadcastReceivers resolves only manifest-declared receivers, so receivers
            // registered at runtime rely on the sendBroadcast call above.
            List<ResolveInfo> infos = pm.queryBroadcastReceivers(intent, 0);

            for (ResolveInfo info : infos) {
                Intent directIntent = new Intent(intent);
                directIntent.setComponent(new ComponentName(
                        info.activityInfo.applicationInfo.packageName,
                        info.activityInfo.name));
                sendBroadcast(directIntent);
            }
        }
    }

    protected void reconnect() {
        // Any pending alarm is cancelled first, even when the service is inactive, so an old alarm
        // cannot fire a second attempt later.
        cancelScheduledReconnect();
        if (!isActive()) return;

        if (isNetworkAvailable(this) && !isConnected()) {
            startConnecting();
        }
    }

    protected synchronized void scheduleReconnect(int seconds) {
        cancelScheduledReconnect();
        // The wall-clock time is used with RTC_WAKEUP: for 120 seconds the alarm fires two minutes
        // from now and wakes the device if it sleeps.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, seconds);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), alarmIntent);
    }

    protected void cancelScheduledReconnect() {
        if (alarmIntent != null) {
            ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(alarmIntent);
        }
    }

    protected class ReconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            reconnect();
        }
    }

    /**
     * With no running instance the state reads as DISABLED, so callers such as widgets can ask
     * without a service.
     */
    public static ServiceState getState() {
        TrackingService instance = TrackingService.getInstance();
        return instance == null ? ServiceState.DISABLED : instance.state;
    }
}
