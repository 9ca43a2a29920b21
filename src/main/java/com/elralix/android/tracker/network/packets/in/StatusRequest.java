/*
 * Answers a server status request by having the connection's signal listener send the current
 * status.
 */
package com.elralix.android.tracker.network.packets.in;

import app.core.TrackerConnection;

import com.elralix.android.tracker.network.packets.IncomingPacket;

public class StatusRequest implements IncomingPacket {

	@Override
	public void execute(TrackerConnection connection) {
		connection.getSignalListener().sendStatus();
	}

}
