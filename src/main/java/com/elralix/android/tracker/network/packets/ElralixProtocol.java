/*
 * Static helpers that write length-prefixed strings and JSON onto an outgoing ByteStream, plus
 * shared protocol constants; the private constructor keeps the class from being instantiated.
 */
package com.elralix.android.tracker.network.packets;

import app.core.ByteStream;
import app.core.JsonMappers;

import com.fasterxml.jackson.core.JsonProcessingException;

public class ElralixProtocol {

	private ElralixProtocol() {
	}

	/**
	 * Encodes with the platform default charset through String.getBytes().
	 */
	public static void writeLongString(ByteStream bs, String s) {
		writeLongByteArrayCompat(bs, s.getBytes());
	}

	/**
	 * Lengths up to 65534 take a two-byte prefix. Larger arrays write 65535 as a marker followed
	 * by an int length, so 70000 bytes become 65535 then 70000. Exactly 65535 also uses the long
	 * form.
	 */
	private static void writeLongByteArrayCompat(ByteStream bs, byte[] value) {
		if (value.length <= 65534) {
			bs.writeShort(value.length);
		} else {
			bs.writeShort(65535); // max unsigned short value
			bs.writeInt(value.length);
		}
		bs.writeBytes(value);
	}

	public static void writeJson(ByteStream bs, Object value) {
		try {
			byte[] bytes = JsonMappers.apiMapper.writeValueAsBytes(value);
			// Payloads over 65535 bytes are rejected because the prefix is a single unsigned
			// short; serialization failures are rethrown unchecked.
			if (bytes.length > 65535) { // max unsigned short value
				throw new IllegalArgumentException("Invalid value length");
			}
			bs.writeShort(bytes.length);
			bs.writeBytes(bytes);
		} catch (JsonProcessingException ex) {
			throw new RuntimeException(ex);
		}
	}

	// Protocol version
	public static final int PROTOCOL_VERSION = 10;

	// Event codes
	public static final int DEVICE_POWER_OFF = 41;
	public static final int DEVICE_POWER_ON = 42;
	public static final int SOS = 83;

	public static final int EMPLOYEE_STATUS_CHANGE = 799;
	public static final int TASK_SUBMISSION = 798;
}
