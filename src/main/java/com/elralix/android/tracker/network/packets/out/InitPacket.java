/*
 * Builds the handshake packet from the device id, protocol version, installation id bytes, client
 * type from resources and the previous device id. Everything is written into a buffer sized
 * exactly for those fields.
 */
package com.elralix.android.tracker.network.packets.out;

import app.core.ByteStream;
import app.core.ByteStreamFactory;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.ElralixPacketDecoder;
import com.elralix.android.tracker.network.packets.ElralixProtocol;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

public class InitPacket implements OutgoingPacket {

    private final TrackingService service;
    private final long deviceId;
    private final long oldDeviceId;

    public InitPacket(TrackingService service, long deviceId, long oldDeviceId) {

        this.service = service;
        this.deviceId = deviceId;
        this.oldDeviceId = oldDeviceId;
    }

    @Override
    public ByteStream write() {

        byte[] installationId = TrackerApplication.getPreferences().getInstallationId();
        // A missing installation id is sent as length 0 with no bytes.
        if (installationId == null) installationId = new byte[0];

        // 21 fixed bytes: type 1 + deviceId 8 + version 1 + length 2 + client type 1 + oldDeviceId
        // 8; a 16-byte installation id gives 37.
        ByteStream init = ByteStreamFactory.createSized(21 + installationId.length);
        init.writeByte(ElralixPacketDecoder.INIT_PACKET);
        init.writeLong(deviceId);
        init.writeByte(ElralixProtocol.PROTOCOL_VERSION);
        init.writeShort(installationId.length);
        init.writeBytes(installationId);
        init.writeByte(service.getResources().getInteger(R.integer.clientType));
        init.writeLong(oldDeviceId);
        return init;
    }
}
