/*
 * Packets bound for the server serialize themselves into a ByteStream through write.
 */
package com.elralix.android.tracker.network.packets;

import app.core.ByteStream;

public interface OutgoingPacket {
	ByteStream write();
}
