/*
 * Serialises an API call request. It writes the packet type byte, the call's action path, the
 * caller's request id as an int, and a constant zero byte. The call object itself follows as JSON.
 */
package com.elralix.android.tracker.network.packets.out;

import app.core.ByteStream;
import app.core.ByteStreamFactory;

import com.elralix.android.tracker.api.call.ApiCall;
import com.elralix.android.tracker.network.packets.ElralixPacketDecoder;
import com.elralix.android.tracker.network.packets.ElralixProtocol;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

public class ApiCallPacket implements OutgoingPacket {

    private final int requestId;
    private final ApiCall call;

    public ApiCallPacket(int requestId, ApiCall call){

        this.requestId = requestId;
        this.call = call;
    }

    @Override
    public ByteStream write() {
        ByteStream packet = ByteStreamFactory.create();
        packet.writeByte(ElralixPacketDecoder.API_CALL);
        ElralixProtocol.writeLongString(packet, call.getActionPath());
        packet.writeInt(requestId);
        packet.writeByte(0);
        ElralixProtocol.writeJson(packet, call);

        return packet;
    }

}
