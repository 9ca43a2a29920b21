/*
 * Serialises a text message as a type byte, the date as an 8-byte long, and then the message in
 * the protocol's long-string form. The values are fixed at construction, so repeated writes give
 * the same bytes.
 */
package com.elralix.android.tracker.network.packets.out;

import app.core.ByteStream;
import app.core.ByteStreamFactory;

import com.elralix.android.tracker.network.packets.ElralixPacketDecoder;
import com.elralix.android.tracker.network.packets.ElralixProtocol;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

public class SendMessage implements OutgoingPacket {

    private final long date;
    private final String message;

    public SendMessage(long date, String message) {

        this.date = date;
        this.message = message;
    }

    @Override
    public ByteStream write() {

        ByteStream packet = ByteStreamFactory.create();
        packet.writeByte(ElralixPacketDecoder.SEND_MESSAGE);
        packet.writeLong(date);
        ElralixProtocol.writeLongString(packet, message);
        return packet;
    }


}
