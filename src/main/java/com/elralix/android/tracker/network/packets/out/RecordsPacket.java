/*
 * Serialises a batch of location points for one device. A header holds the packet type, device id
 * and a one-byte count. Each point's fields follow in a fixed order and end with an extension
 * block.
 */
package com.elralix.android.tracker.network.packets.out;

import app.core.ByteStream;
import app.core.ByteStreamFactory;
import app.core.LocationPoint;

import com.elralix.android.tracker.network.packets.ElralixPacketDecoder;
import com.elralix.android.tracker.network.packets.ElralixProtocol;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

public class RecordsPacket implements OutgoingPacket {

    private final LocationPoint[] records;
    private final long deviceId;

    public RecordsPacket(LocationPoint[] records, long deviceId) {
        this.records = records;
        this.deviceId = deviceId;
    }

    @Override public ByteStream write() {

        ByteStream packet = ByteStreamFactory.create();
        packet.writeByte(ElralixPacketDecoder.RECORDS_PACKET);
        packet.writeLong(deviceId);
        // The record count occupies a single byte, so the batch size is bounded by what that byte
        // can represent.
        packet.writeByte(records.length);

        for (LocationPoint record : records) {

            packet.writeFloat(record.getLongitude());
            packet.writeFloat(record.getLatitude());

            packet.writeShort(record.getSpeed());
            packet.writeShort(record.getHeading());
            packet.writeByte(record.getSatellites());
            packet.writeShort(record.getEventId());
            packet.writeLong(record.getTime());
            packet.writeShort(record.getInputStatus());
            packet.writeByte(record.getLocationSource());
            packet.writeShort(record.getLocationRadius());

            // Each record ends with type 2 extension data.
            packet.writeByte(2); // ext data type

            // A null ext string is written as a short 0, standing in the place of an empty
            // length-prefixed string.
            if (record.getExtData() == null) {
                packet.writeShort(0); // ext data is empty
            } else {
                ElralixProtocol.writeLongString(packet, record.getExtData());
            }
        }

        return packet;
    }

}
