/*
 * Checks inbound decoding through a Netty 3 DecoderEmbedder. FrameDecoder cuts the byte stream
 * into frames, and the packet decoder after it turns each frame into a packet object. Tests offer
 * raw buffers and poll decoded objects, where null means nothing is ready. The static helpers
 * build frames and API response payloads byte by byte, and TrackerConnectionTest reuses
 * apiResponse and concat to play the server.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elralix.android.tracker.api.ApiCallId;
import com.elralix.android.tracker.api.ApiErrorResponse;
import com.elralix.android.tracker.network.packets.ElralixPacketDecoder;
import com.elralix.android.tracker.network.packets.in.ApiResponsePacket;
import com.elralix.android.tracker.network.packets.in.SendConfirm;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PacketDecodingTest {

    private final DecoderEmbedder<Object> inbound =
            new DecoderEmbedder<Object>(new FrameDecoder(), new ElralixPacketDecoder());

    /**
     * A frame is a 2-byte length and then the payload. With extendedLength the short is 0 and a
     * 4-byte length follows: a 20-byte payload gets 00 14 in the short form, or 00 00 00 00 00 14
     * in the extended one.
     */
    static byte[] frame(byte[] payload, boolean extendedLength) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (extendedLength) {
            out.writeShort(0);
            out.writeInt(payload.length);
        } else {
            out.writeShort(payload.length);
        }
        out.write(payload);
        return bytes.toByteArray();
    }

    /**
     * Lays out an API response payload. It holds type byte 12, the call name in modified UTF-8
     * behind a 2-byte length, the int request id, a short result code and a zero byte, then the
     * JSON body behind an int length.
     */
    static byte[] apiResponse(String name, int requestId, int code, String json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(12);
        out.writeUTF(name);
        out.writeInt(requestId);
        out.writeShort(code);
        out.writeByte(0);
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        out.writeInt(body.length);
        out.write(body);
        return bytes.toByteArray();
    }

    /**
     * All bytes are collected before decoding, so a multi-byte UTF-8 character is never split.
     */
    private static String text(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) out.write(b);
        return out.toString("UTF-8");
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    @Test
    public void splitFrameAndTwoFramesInOneReadDecode() throws Exception {
        byte[] first = frame(apiResponse("task/list", 7, 0, "{\"tasks\":[]}"), false);
        byte[] second = frame(apiResponse("dealer/get_ui_config", 8, 3, "{\"error\":\"x\"}"), true);

        // The first read stops inside the first frame: nothing comes out yet.
        inbound.offer(ChannelBuffers.wrappedBuffer(Arrays.copyOfRange(first, 0, 9)));
        assertNull(inbound.poll());

        // The next read holds the rest of the first frame and the whole second one.
        inbound.offer(ChannelBuffers.wrappedBuffer(concat(Arrays.copyOfRange(first, 9, first.length), second)));
        ApiResponsePacket a = (ApiResponsePacket) inbound.poll();
        ApiResponsePacket b = (ApiResponsePacket) inbound.poll();
        // Both frames came out of the one read, and nothing else is left.
        assertNull(inbound.poll());

        assertEquals("task/list", a.call.getName());
        assertEquals(7, a.call.getRequestId());
        assertEquals(0, a.code);
        assertEquals("{\"tasks\":[]}", text(a.body));
        assertEquals("dealer/get_ui_config", b.call.getName());
        assertEquals(8, b.call.getRequestId());
        assertEquals(3, b.code);
        assertEquals("{\"error\":\"x\"}", text(b.body));
    }

    @Test
    public void unknownPacketTypeIsDroppedAndDecodingGoesOn() throws Exception {
        // Type 99 is not a known packet, so its frame is dropped whole. The next one-byte frame of
        // type 5 still decodes as SendConfirm.
        inbound.offer(ChannelBuffers.wrappedBuffer(concat(frame(new byte[]{99, 1, 2, 3}, false), frame(new byte[]{5}, false))));
        assertTrue(inbound.poll() instanceof SendConfirm);
        assertNull(inbound.poll());
    }

    @Test
    public void errorCodeDecodesAsApiErrorResponse() throws Exception {
        byte[] body = "{\"error\":\"denied\"}".getBytes(StandardCharsets.UTF_8);
        // Code 5 is nonzero, so the body is read as an error object, and its "error" field comes
        // back.
        Object error = ApiResponsePacket.decodeResponse(new ApiCallId("task/list", 1), 5, new ByteArrayInputStream(body));
        assertTrue(error instanceof ApiErrorResponse);
        assertEquals("denied", ((ApiErrorResponse) error).error);

        // A successful answer to a call name without a response class decodes to nothing.
        assertNull(ApiResponsePacket.decodeResponse(new ApiCallId("no/such", 2), 0, new ByteArrayInputStream(body)));
    }
}
