/*
 * Turns each inbound frame into a packet object by reading a one-byte type tag and parsing the
 * rest according to that tag. Fixed binary layouts become IncomingPacket implementations directly.
 * JSON payloads are limited to their declared length and handed to the shared API mapper. API
 * responses keep their body as a stream for later decoding. Strings on the wire are an
 * unsigned-short byte count followed by UTF-8 bytes. Unrecognized types, including unknown JSON
 * sub-types, yield null.
 */
package com.elralix.android.tracker.network.packets;

import app.core.ByteStream;
import app.core.ByteStreamFactory;
import app.ByteStreamInputStream;
import app.ChannelContext;
import app.FrameHeader;
import app.core.JsonMappers;
import app.core.Logger;
import app.MessageDecoder;

import com.elralix.android.tracker.api.ApiCallId;
import com.elralix.android.tracker.chat.ChatMessage;
import com.elralix.android.tracker.network.packets.in.ApiResponsePacket;
import com.elralix.android.tracker.network.packets.in.ControlsPacket;
import com.elralix.android.tracker.network.packets.in.InitResult;
import com.elralix.android.tracker.network.packets.in.ReceiveMessages;
import com.elralix.android.tracker.network.packets.in.SendConfirm;
import com.elralix.android.tracker.network.packets.in.ServerTimePacket;
import com.elralix.android.tracker.network.packets.in.StatusRequest;
import com.elralix.android.tracker.network.packets.in.json.FormSubmissionResult;
import com.elralix.android.tracker.network.packets.in.json.PaasFeaturesTypeIdPacket;
import com.elralix.android.tracker.network.packets.in.json.StatusInfoBundlePacket;
import com.elralix.android.tracker.network.packets.in.json.TaskChangedPacket;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

public class ElralixPacketDecoder extends MessageDecoder {

	/**
	 * Tags 0, 1, 4, 7 and 11 are public but have no case in decode, so an inbound frame carrying
	 * one of them falls through to the unknown-type warning.
	 */
	public static final byte API_CALL = 11;
	public static final byte INIT_PACKET = 0;
	public static final byte RECORDS_PACKET = 1;
	public static final byte STATUS_REQUEST_RESPONSE = 2;
	public static final byte SEND_MESSAGE = 4;
	public static final byte RECEIVE_CONFIRM = 7;
	
	private static final byte CONTROLS_PACKET = 3;
	private static final byte SEND_CONFIRM = 5;
	private static final byte RECEIVE_MESSAGES = 6;
	private static final byte SERVER_TIME_PACKET = 8;
	private static final byte INIT_RESULT = 9;
	private static final byte JSON_PACKET = 10;
	private static final byte API_RESPONSE = 12;
	private static final byte HUGE_JSON_PACKET = 13;

	// Sub-types for JSON packets
	private static final int STATUS_INFO_BUNDLE_JSON = 1;
	private static final int TASK_CHANGED_JSON = 2;
	private static final int PAAS_FEATURES_TYPE_ID_JSON = 3;
	private static final int FORM_SUBMISSION_RESULT = 4;

	@Override
	protected Object decode(ChannelContext ctx, FrameHeader header, Object msg) throws Exception {
		ByteStream packet = (ByteStream) msg;

		// The tag is consumed here, so every branch below starts at the payload, and the
		// unknown-type dump shows only the payload.
		byte messageType = packet.readByte();

		switch (messageType) {
			case CONTROLS_PACKET: {
				// The controls payload is everything left in the frame, copied as is with no
				// length prefix.
				byte[] controlsData = new byte[packet.readableBytes()];
				packet.readBytes(controlsData);
				return new ControlsPacket(controlsData);
			}
			case SEND_CONFIRM:
				return new SendConfirm();
			case STATUS_REQUEST_RESPONSE:
				return new StatusRequest();
			case SERVER_TIME_PACKET:
				return new ServerTimePacket(packet.readLong());
			case RECEIVE_MESSAGES: {
				// The count is one unsigned byte, so a frame carries 0 to 255 messages. Each is an
				// int id, a long timestamp and a length-prefixed string, read in wire order.
				int messages = packet.readUnsignedByte();
				List<ChatMessage> messageList = new LinkedList<ChatMessage>();
				for (int i = 0; i < messages; i++) {
					final int id = packet.readInt();
					final long timestamp = packet.readLong();
					final String message = readString(packet);
					messageList.add(new ChatMessage(id, timestamp, message, ChatMessage.Direction.INCOMING));
				}
				return new ReceiveMessages(messageList);
			}
			case INIT_RESULT:
				// Only the byte value 1 counts as recognized; 0, 2 or any other value gives false.
				final int recognized = packet.readUnsignedByte();
				return new InitResult(recognized == 1);
			case JSON_PACKET:
				return parseJsonPacket(packet, false);
			case HUGE_JSON_PACKET:
				return parseJsonPacket(packet, true);
			case API_RESPONSE: {
				// Java evaluates arguments left to right, so the name string is read from the
				// frame before the int that follows it.
				ApiCallId call = new ApiCallId(readString(packet), packet.readInt());
				int code = packet.readShort();
				packet.skipBytes(1); // Skip 1 byte
				int length = packet.readInt();
				// Header bytes are dropped before the check so the declared length is compared
				// against the body that remains. For example, a length of 10 with 15 bytes
				// readable passes, and the writer index is set 10 past the reader, hiding the
				// trailing 5 from the body stream.
				packet.discardReadBytes();
				// A negative length, or one longer than the remaining bytes, throws instead of
				// letting the stream run past the frame.
				if (length < 0 || length > packet.readableBytes()) {
					throw new IOException("Invalid api response length: " + length);
				}
				packet.writerIndex(packet.readerIndex() + length);
				return new ApiResponsePacket(call, code, new ByteStreamInputStream(packet));
			}
		}

		// Reached for any tag without a case; the frame is logged and the method returns null
		// rather than throwing.
		Logger.warn("Got unknown message with type = " + messageType + ", data: " + ByteStreamFactory.dump(packet));
		return null;
	}

	/**
	 * The header is an unsigned-short sub-type followed by the body length. That length is an
	 * unsigned short (up to 65535) for normal packets or a signed int for huge ones. The body is
	 * then bounded the same way as an API response body, so the mapper cannot read past it.
	 */
	private static Object parseJsonPacket(ByteStream packet, boolean hugePacket) throws IOException {
		// Read json boundaries
		final int type = packet.readUnsignedShort();
		final int length;

		if (hugePacket) {
			length = packet.readInt();
		} else {
			length = packet.readUnsignedShort();
		}
		packet.discardReadBytes();
		if (length < 0 || length > packet.readableBytes()) {
			throw new IOException("Invalid json packet length: " + length);
		}
		packet.writerIndex(packet.readerIndex() + length);


		// Looking for corresponding packet class
		Logger.debug("Got json packet type %d, size=%d ", type, length);
		Class<?> packetClass = null;
		// An unknown sub-type leaves packetClass null, and the method returns null without reading
		// the body.
		switch (type) {
			case STATUS_INFO_BUNDLE_JSON:
				packetClass = StatusInfoBundlePacket.class;
				break;
			case TASK_CHANGED_JSON:
				packetClass = TaskChangedPacket.class;
				break;
			case PAAS_FEATURES_TYPE_ID_JSON:
				packetClass = PaasFeaturesTypeIdPacket.class;
				break;
			case FORM_SUBMISSION_RESULT:
				packetClass = FormSubmissionResult.class;
				break;
		}

		// Decode json packet
		return packetClass != null
				? JsonMappers.apiMapper.readValue(new ByteStreamInputStream(packet), packetClass)
				: null;
	}

	private static String readString(ByteStream packet) {
		// The length is an unsigned short, so strings hold at most 65535 bytes; a zero length
		// yields an empty string.
		int length = packet.readUnsignedShort();
		byte[] bytes = new byte[length];
		packet.readBytes(bytes);
		try {
			return new String(bytes, 0, bytes.length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run; it prints the trace and returns an empty string.
			e.printStackTrace();
			return "";
		}
	}
}
