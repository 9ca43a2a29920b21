/*
 * Handles an incoming status bundle by comparing the bundle and the latest status change against
 * the values held in preferences. Each part that differs is stored. When either part changed, a
 * local status-changed broadcast is sent. A notification that opens the main screen is posted when
 * a previous id exists and a bundle and new id are present. A changed bundle counts as a status
 * change even when the id stayed the same. Nothing happens when the connection has no service.
 */
package com.elralix.android.tracker.network.packets.in.json;

import app.core.AppPreferences;
import app.core.LocalBroadcast;
import app.core.Logger;
import app.core.TrackerConnection;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elralix.android.commons.entity.status.StatusHistoryEntry;
import com.elralix.android.tracker.Main;
import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.IncomingPacket;
import com.elralix.android.tracker.status.StatusInfoBundle;

public class StatusInfoBundlePacket extends StatusInfoBundle implements IncomingPacket {

    /**
     * Latest status change: its new id and change time drive the current-status update, and null
     * means no current id and a change time of 0.
     */
    public StatusHistoryEntry lastChange;

    @Override public void execute(TrackerConnection connection) {

        Logger.debug("" + this);

        TrackingService service = connection.getService();
        if (service == null) {
            return;
        }
        AppPreferences preferences = new AppPreferences(service);

        // An empty packet is treated as no bundle (null), which the null-safe equals below matches
        // against a missing stored bundle. Otherwise a new StatusInfoBundle is built from this
        // packet, so the stored value is not the packet object itself.
        StatusInfoBundle bundle = isEmpty() ? null : new StatusInfoBundle(this);

        StatusInfoBundle oldBundle = preferences.getStatusBundle();
        boolean statusChanged;
        if (!equals(bundle, oldBundle)) {
            Logger.debug("Status bundle changed from %s to %s", oldBundle, bundle);
            preferences.setStatusBundle(bundle);
            statusChanged = true;
        } else {
            statusChanged = false;
        }

        Integer newStatus = lastChange != null? lastChange.newStatusId : null;
        Integer oldStatus = preferences.getCurrentStatusId();
        long lastChangeTime = lastChange != null? lastChange.changed.getMillis() : 0;
        boolean statusIdChanged;
        // The id is taken only when the stored change time is not later than this change's time,
        // so an older change arriving after a newer one is ignored. For example, stored time 0,
        // old id 5 and no lastChange (time 0) store a null id.
        if (!equals(newStatus, oldStatus) && preferences.getLastStatusChangeTime() <= lastChangeTime) {
            Logger.debug("Status id changed from %s to %s", oldStatus, newStatus);
            preferences.setCurrentStatus(newStatus, lastChangeTime);
            statusIdChanged = true;
        } else {
            // a changed bundle is reported like a changed status
            statusIdChanged = statusChanged;
        }

        if (statusChanged || statusIdChanged) {
            Intent intent = new Intent("com.elralix.android.tracker.SUPERVISOR_STATUS_CHANGED");
            // The extra tells receivers whether the bundle itself changed, as opposed to only the
            // current id.
            intent.putExtra(STATUS_LISTING_CHANGED, statusChanged);
            LocalBroadcast.getInstance(service).sendBroadcast(intent);
        }

        // No notification without a previous id, so the first status ever recorded is silent; the
        // bundle is needed to look up the new status's label.
        if (statusIdChanged && oldStatus != null && bundle != null && newStatus != null) {
            String label = bundle.getStatusById(newStatus).label;
            service.postNotification(
                service.getString(R.string.statusChangedTitle),
                service.getString(R.string.statusChangedMessage, label),
                3,
                "event",
                buildPendingIntent(service)
            );
        }
    }

    /**
     * Opens Main with CLEAR_TOP, marked as a status change and selecting tab 102.
     */
    private PendingIntent buildPendingIntent(Context context) {

        Intent intent = new Intent(context, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("type", "status_change");
        intent.putExtra("selectedTabId", 102L);

        // Request code 0 without FLAG_UPDATE_CURRENT. An existing matching PendingIntent is reused as is.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override public String toString() {

        return "StatusInfoBundlePacket{" +
                "lastChange=" + lastChange +
            "} " + super.toString();
    }


    /**
     * Null-safe equality: two nulls are equal, a null and a non-null are not, otherwise the first
     * value's equals decides.
     */
    private static boolean equals(Object a, Object b) {
        return (a == null)? (b == null) : a.equals(b);
    }
}
