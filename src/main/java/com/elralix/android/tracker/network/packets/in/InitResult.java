/*
 * Handles the server's answer to the init packet.
 */
package com.elralix.android.tracker.network.packets.in;

import app.core.Logger;
import app.core.TrackerConnection;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.network.packets.IncomingPacket;

public class InitResult implements IncomingPacket {

	private final boolean recognized;

	public InitResult(boolean recognized) {
		this.recognized = recognized;
	}

	@Override
	public void execute(TrackerConnection connection) {
		Logger.debug("Recognized packet result: " + recognized);
		// The init status is set to an empty string whether or not the device was recognized; the
		// flag is only logged.
		TrackerApplication.getInstance().setInitStatus("");
	}


}
