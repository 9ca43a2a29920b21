/*
 * Decoded server packets implement this and act on the connection that received them.
 */
package com.elralix.android.tracker.network.packets;

import app.core.TrackerConnection;

public interface IncomingPacket {
	void execute(TrackerConnection connection);
}
