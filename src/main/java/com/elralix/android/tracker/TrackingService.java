/*
 * Runs location tracking as a foreground service and manages the server connection, chat messages,
 * task synchronisation and recorded events. startWork checks the location permission, creates the
 * database, LocationTracker and reconnect alarm, registers broadcast receivers and starts
 * connecting. Connection results come back through onConnected and onConnectionChanged; a lost
 * connection sets STANDBY and schedules a retry after 120 seconds. A chat message is kept in
 * pendingMessage until finishPendingMessage reports success or failure. Stopping goes either
 * through shutdown, which sets stopRequested, or through onDestroy, which records the power-off
 * itself when no shutdown came first.
 */
package com.elralix.android.tracker;

import app.core.Analytics;
import app.core.AppPreferences;
import app.core.ContextColors;
import app.core.DateRange;
import app.core.DeviceIdHelper;
import app.core.ErrorLogger;
import app.core.JsonMappers;
import app.core.Logger;
import app.core.ServiceState;
import app.core.TrackerConnection;
import app.core.TrackerDatabase;
import app.core.TrackerException;
import app.core.UiUtils;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.RemoteInput;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elralix.android.tracker.api.ApiClient;
import com.elralix.android.tracker.api.call.config.ConfigCall;
import com.elralix.android.tracker.api.call.config.ConfigData;
import com.elralix.android.tracker.api.call.task.TaskListCall;
import com.elralix.android.tracker.api.call.task.TaskListData;
import com.elralix.android.tracker.entity.StatusChangeExtData;
import com.elralix.android.tracker.network.packets.ElralixProtocol;
import com.elralix.android.tracker.network.packets.OutgoingPacket;
import com.elralix.android.tracker.task.entity.form.FormSubmission;
import com.elralix.android.tracker.tracking.LocationTracker;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

public class TrackingService extends BaseTrackingService {

    /**
     * Set in startWork and cleared in onDestroy; the static getters return DISABLED while it is
     * null.
     */
    private static TrackingService instance;
    private final AppPreferences preferences = new AppPreferences(this);
    private BroadcastReceiver timeZoneReceiver;
    private BroadcastReceiver batteryReceiver;
    private BroadcastReceiver directReplyReceiver;
    private TrackerConnection serverConnection;
    private LocationTracker locationTracker;
    private TrackerDatabase database;
    private ApiClient apiClient;
    private String pendingMessage;

    public static TrackingService getInstance() {
        return instance;
    }

    /**
     * These four static getters all return the same value as getState.
     */
    public static ServiceState getServiceState() {
        return getState();
    }

    public static ServiceState getConnectionState() {
        return getState();
    }

    public static ServiceState controller() {
        return getState();
    }

    public static ServiceState getControllerInstance() {
        return getState();
    }

    @Override
    protected void startWork() {
        // A repeated start command replaces the receivers and location updates of the last one.
        unregisterReceivers();
        if (locationTracker != null) {
            locationTracker.stop();
        }
        apiClient = new ApiClient(this);
        handler = new Handler();
        // Without fine location permission nothing is registered: the stored started flag is
        // cleared, the service reports DISABLED and stops itself.
        int permissions = ContextColors.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissions == PackageManager.PERMISSION_DENIED) {
            new AppPreferences(this).setServiceStarted(false);
            stopRequested = true;
            setState(ServiceState.DISABLED);
            stopSelf();
            return;
        }

        database = TrackerDatabase.getInstance(this);
        locationTracker = new LocationTracker(this, database);
        stopRequested = false;
        // The alarm broadcasts the same action that reconnectReceiver listens for, which closes
        // the loop used by scheduleReconnect.
        alarmIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("com.elralix.android.tracker.SHOULD_CONNECT_TO_SERVER"), PendingIntent.FLAG_IMMUTABLE);

        instance = this;
        reconnectReceiver = new ReconnectReceiver();

        // The old flag is read before it is set, so DEVICE_POWER_ON is recorded only when the
        // service was not already marked as started.
        boolean started = preferences.isServiceStarted();
        preferences.setServiceStarted(true);

        registerAppReceiver(reconnectReceiver,
                new IntentFilter("com.elralix.android.tracker.SHOULD_CONNECT_TO_SERVER"));
        // STANDBY is set before startConnecting, which moves the state on to CONNECTING when a
        // network is present.
        setState(ServiceState.STANDBY);
        startForeground(1, buildNotification(R.string.trackingActive, R.string.trackingActive));

        if (isActive()) {
            startConnecting();
        } else {
            showNotification(R.string.trackingActive, R.string.noConnection);
        }
        shutdownReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shutdown();
            }
        };
        registerAppReceiver(shutdownReceiver,
                new IntentFilter("com.elralix.android.tracker.SHUTDOWN_SERVICE"));
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Precise tracking is used on battery and dropped while charging; the tracker is
                // restarted only when the mode actually changes, so new settings take effect.
                boolean precise = !UiUtils.isCharging(intent);
                if (precise != locationTracker.isPrecise()) {
                    locationTracker.setPrecise(precise);
                    showToastResource(precise ? R.string.trackerOnBattery : R.string.trackerCharging);
                    locationTracker.stop();
                    locationTracker.start();
                }
            }
        };
        timeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any time, date or zone change clears the stored time-difference flag and asks
                // for a fresh check through CHECK_TIME_DIFFERENCE.
                preferences.setDifferentTime(false);
                Intent i = new Intent("com.elralix.android.tracker.CHECK_TIME_DIFFERENCE");
                sendBroadcast(i);
            }
        };
        directReplyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The reply text is read from the notification's RemoteInput under
                // DIRECT_REPLY_TEXT; a missing bundle or text sends nothing.
                Bundle bundle = RemoteInput.getResultsFromIntent(intent);
                final CharSequence message = bundle == null ? null
                        : bundle.getCharSequence("DIRECT_REPLY_TEXT");
                if (message != null) {
                    sendMessage(message.toString());
                }
            }
        };
        IntentFilter tzFilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
        tzFilter.addAction(Intent.ACTION_TIME_CHANGED);
        tzFilter.addAction(Intent.ACTION_DATE_CHANGED);
        // System time broadcasts are registered with the plain call, not registerAppReceiver.
        registerReceiver(timeZoneReceiver, tzFilter);
        registerAppReceiver(directReplyReceiver, new IntentFilter("com.elralix.android.tracker.ACTION_DIRECT_REPLY"));
        // ACTION_BATTERY_CHANGED is sticky, so registering returns the current battery intent and
        // the initial precision can be set before the tracker starts.
        Intent batteryIntent = registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        assert batteryIntent != null;
        locationTracker.setPrecise(!UiUtils.isCharging(batteryIntent));
        locationTracker.start();
        if (!started) {
            locationTracker.recordEvent(ElralixProtocol.DEVICE_POWER_ON, null);
        }
    }

    private Intent registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On API 33 and above the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return registerReceiver(receiver, filter);
    }

    private void shutdown() {
        // Setting stopRequested stops onDestroy from recording a second power-off and changing the
        // state again.
        stopRequested = true;
        boolean started = preferences.isServiceStarted();
        if (locationTracker != null) {
            locationTracker.stop();
            if (!started) {
                locationTracker.recordEvent(ElralixProtocol.DEVICE_POWER_OFF, null);
            }
        }
        setState(ServiceState.DISABLED);
        // The service stops after two seconds only if it is still inactive; a start command in
        // between sets STANDBY and keeps it running.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActive()) {
                    stopSelf();
                }
            }
        }, 2000);
    }

    @Override
    public void onDestroy() {
        if (!stopRequested) {
            if (locationTracker != null) {
                locationTracker.stop();
                locationTracker.recordEvent(ElralixProtocol.DEVICE_POWER_OFF, null);
            }
            setState(ServiceState.DISABLED);
        }
        disconnect();
        unregisterReceivers();
        cancelScheduledReconnect();
        showToastResource(R.string.stopped);
        // Clearing the instance makes getState report DISABLED from here on.
        instance = null;
        handler = null;
        stopForeground(true);
    }

    /**
     * Each field is nulled after unregistering, so the calls from both startWork and onDestroy do
     * not unregister a receiver twice, which the platform rejects with an exception.
     */
    private void unregisterReceivers() {
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        if (reconnectReceiver != null) {
            unregisterReceiver(reconnectReceiver);
            reconnectReceiver = null;
        }
        if (timeZoneReceiver != null) {
            unregisterReceiver(timeZoneReceiver);
            timeZoneReceiver = null;
        }
        if (shutdownReceiver != null) {
            unregisterReceiver(shutdownReceiver);
            shutdownReceiver = null;
        }
        if (directReplyReceiver != null) {
            unregisterReceiver(directReplyReceiver);
            directReplyReceiver = null;
        }
    }

    @Override
    protected void disconnect() {
        if (serverConnection != null) {
            // Nulling the field makes isConnected return false at once.
            serverConnection.detach();
            serverConnection = null;
        }
    }

    @Override
    protected synchronized void connect() {
        if (serverConnection != null) {
            serverConnection.detach();
        }
        String host = preferences.getServerHost();
        int port = preferences.getServerPort();
        // The device id is parsed as a long, so a non-numeric id throws NumberFormatException
        // here.
        serverConnection = new TrackerConnection(host, port, this,
                database, Long.parseLong(DeviceIdHelper.getDeviceId(this)));
        // The connect call runs on a background thread because network work on the main thread is
        // not allowed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Read once: disconnect may clear the field on the main thread meanwhile.
                TrackerConnection connection = serverConnection;
                if (connection != null) {
                    connection.connect();
                }
                return null;
            }
        }.execute();
    }

    public String getPendingMessage() {
        return pendingMessage;
    }

    public void onConnected() {
        // A connection that completes after the service was disabled leaves the state DISABLED.
        if (state != ServiceState.DISABLED) {
            setState(ServiceState.CONNECTED);
            showNotification(R.string.connectedToServer, R.string.connectedToServer);
        }
        database.deleteOldMessages(100);
    }

    public void syncConfiguration() {
        apiClient.execute(new ConfigCall(), new ConfigData());
        // Full task sync runs at most once every 5 minutes
        if (!Analytics.wasRecentlyRecorded(TimeUnit.MINUTES, 5, "fullTaskSync")) {
            // performFullTaskSync records the key that this check reads.
            performFullTaskSync();
        }
    }

    public void requestTaskSync() {
        // Skips the five-minute check but still records the key, so the window starts again from
        // this call.
        performFullTaskSync();
    }

    public void performFullTaskSync() {
        Logger.debug("Initiating full task sync!");
        DateRange period = preferences.getTaskSyncRange();
        apiClient.execute(new TaskListCall(period.getStart(), period.getEnd()), new TaskListData(true));
        Analytics.record("fullTaskSync");
    }

    @Override
    public synchronized void onConnectionChanged(boolean connected) {
        // Called on every change, including connected set to true.
        apiClient.onConnectionLost();
        // Notification text: connected with state CONNECTED shows connectionLost, connected with
        // any other state keeps connectionFailed, and not connected shows noConnection.
        int resource = R.string.connectionFailed;
        if (connected) {
            if (state == ServiceState.CONNECTED) {
                resource = R.string.connectionLost;
            }
        } else {
            resource = R.string.noConnection;
        }
        showNotification(resource, R.string.noConnection);
        if (pendingMessage != null) {
            finishPendingMessage(false);
        }
        // A DISABLED service gets no retry; otherwise it goes to STANDBY and retries in 120
        // seconds.
        if (state != ServiceState.DISABLED) {
            setState(ServiceState.STANDBY);
            if (isActive()) {
                scheduleReconnect(120);
            }
        }
    }

    public synchronized void finishPendingMessage(boolean success) {
        if (pendingMessage != null) {
            Intent intent = new Intent("com.elralix.android.tracker.PENDING_MESSAGE_STATE_CHANGED");
            intent.putExtra("message", pendingMessage);
            intent.putExtra("success", success);
            // The field is cleared before the broadcast and onDataSendFinished, so a nested call
            // finds nothing and returns.
            pendingMessage = null;
            sendBroadcast(intent);
            if (success) {
                preferences.setLastMessage("");
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Notification id 2 is cancelled on success; id 1 belongs to the foreground
                // notification.
                notificationManager.cancel(2);
            } else {
                showToastResource(R.string.chatSendFailed);
            }
            // If the service was disabled meanwhile, this drops the connection now that the
            // message is settled.
            onDataSendFinished();
        }
    }

    public void sendMessage(String message) {
        pendingMessage = message;
        if (isConnected()) {
            // With a live connection the message goes out right away; the message is stored in the
            // field first, so it can be read through getPendingMessage.
            serverConnection.sendStatusMessage();
        }
        if (!isNetworkAvailable(this)) {
            // Without a network the message fails at once and the caller gets a failure broadcast
            // and toast.
            finishPendingMessage(false);
            return;
        }
        // reconnect starts a connection only when active and not yet connected, and it cancels any
        // scheduled retry in every case.
        reconnect();
    }

    public void sendUserEvent(int type, String label) {
        showEventProcessed(type, label);
    }

    public void showEventProcessed(int type, String payload) {
        // The event is recorded without extra data; the payload is used only to fill the {0} slot
        // of the toast text.
        locationTracker.recordEvent(type, null);
        showToast(MessageFormat.format(getResources().getString(R.string.eventProcessed), payload));
    }

    public void sendPacket(OutgoingPacket packet) throws TrackerException {
        // Without a connection object the packet is refused with TrackerException instead of being
        // queued.
        if (serverConnection == null) {
            throw new TrackerException();
        }
        serverConnection.sendAsync(packet);
    }

    public void sendStatusChange(int status) {
        try {
            // The status is serialised to JSON and stored as extra data on the event; a
            // serialisation failure is logged and rethrown unchecked.
            locationTracker.recordEvent(ElralixProtocol.EMPLOYEE_STATUS_CHANGE,
                    JsonMappers.toJson(new StatusChangeExtData(status)));
        } catch (JsonProcessingException e) {
            ErrorLogger.logException(e);
            throw new RuntimeException(e);
        }
    }

    public void sendFormSubmission(FormSubmission submission) {
        try {
            // Same pattern as sendStatusChange, with the whole submission serialised as the event
            // data.
            locationTracker.recordEvent(ElralixProtocol.TASK_SUBMISSION,
                    JsonMappers.toJson(submission));
        } catch (JsonProcessingException e) {
            ErrorLogger.logException(e);
            throw new RuntimeException(e);
        }
    }

    public LocationTracker getLocationTracker() {
        return locationTracker;
    }

    public LocationTracker getSender() {
        return getLocationTracker();
    }

    /**
     * Called with the id of the newest message the server delivered: shows it in the chat
     * notification.
     */
    public void acknowledgeMessage(Integer messageId) {
        // The last row of the cursor is shown; a null cursor or no rows leaves the notification
        // unchanged, and the cursor is always closed.
        Cursor cursor = database.queryMessages(1);
        if (cursor == null) return;
        try {
            if (cursor.moveToLast()) {
                notifyChatMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
            }
        } finally {
            cursor.close();
        }
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public AppPreferences getPreferences() {
        return preferences;
    }

    @Override
    protected boolean isConnected() {
        return serverConnection != null && serverConnection.isConnected();
    }

}
