/*
 * Captures the device status once, when the packet is constructed: cell signal level, roaming,
 * operator name and battery fraction. It serialises that snapshot as the reply to a status
 * request. A packet built earlier therefore reports those earlier values.
 */
package com.elralix.android.tracker.network.packets.out;

import app.core.ByteStream;
import app.core.ByteStreamFactory;
import app.core.CellSignalListener;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.ElralixPacketDecoder;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

public class StatusPacket implements OutgoingPacket {

    public static final IntentFilter BATTERY_INTENT_FILTER = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    private final String networkName;
    private final float battery;
    private final byte signal;
    private final boolean roamingStatus;

    public StatusPacket(TrackingService service, CellSignalListener cellSignalListener) {
        signal = cellSignalListener.getLevel();
        roamingStatus = cellSignalListener.isRoaming();
        networkName = cellSignalListener.getOperatorName();
        battery = getBatteryLevel(service);
    }

    @Override
    public ByteStream write() {

        String networkNameString = networkName == null? "" : networkName;
        // getBytes uses the platform default charset, and the length prefix counts encoded bytes,
        // not characters.
        byte[] networkName = networkNameString.getBytes();

        // 9 fixed bytes: type 1 + battery float 4 + signal 1 + roaming 1 + name length 2. A
        // missing operator name is sent as length 0.
        ByteStream status = ByteStreamFactory.createSized(9 + networkName.length);
        status.writeByte(ElralixPacketDecoder.STATUS_REQUEST_RESPONSE);
        status.writeFloat(battery);
        // Negative signal levels are sent as 0.
        status.writeByte(signal < 0? 0 : signal);
        status.writeByte(roamingStatus? 1 : 0);
        status.writeShort(networkName.length);
        status.writeBytes(networkName);

        return status;
    }

    private static float getBatteryLevel(TrackingService service) {

        if (service == null) return 0;
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without subscribing.
        Intent intent = service.registerReceiver(null, BATTERY_INTENT_FILTER);
        if (intent == null) return 0;
        // Level over scale gives a fraction, so 45 of 100 sends 0.45. A missing level gives 0, and
        // a missing scale defaults to 100.
        return (float) intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) /
                intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

}
