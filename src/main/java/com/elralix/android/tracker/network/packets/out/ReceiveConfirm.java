/*
 * One-byte acknowledgement with no fields, so the single shared INSTANCE serves every send; the
 * private constructor allows no other instances.
 */
package com.elralix.android.tracker.network.packets.out;

import app.core.ByteStream;
import app.core.ByteStreamFactory;

import com.elralix.android.tracker.network.packets.ElralixPacketDecoder;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

public class ReceiveConfirm implements OutgoingPacket {

    public static final ReceiveConfirm INSTANCE = new ReceiveConfirm();

    private ReceiveConfirm() {}

    @Override
    public ByteStream write() {

        ByteStream packet = ByteStreamFactory.createSized(1);
        packet.writeByte(ElralixPacketDecoder.RECEIVE_CONFIRM);
        return packet;
    }

}
