/*
 * Compares the server clock with the device clock and sets or clears a time-difference warning.
 */
package com.elralix.android.tracker.network.packets.in;

import app.core.TrackerConnection;

import android.content.Intent;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.network.packets.IncomingPacket;

public class ServerTimePacket implements IncomingPacket {

	private long serverTimestamp;

	public ServerTimePacket(long timestamp) {
		serverTimestamp = timestamp;
	}

	@Override
	public void execute(TrackerConnection connection) {
		// Server time is in seconds, so the local milliseconds are divided by 1000.
		long currentTimestamp = System.currentTimeMillis() / 1000;
		long diff = Math.abs(serverTimestamp - currentTimestamp);
		// Clocks more than an hour apart show the warning. Server 1000 against local 4700 gives
		// 3700 and sets it, while exactly 3600 clears it.
		boolean showNotification = diff > 60 * 60;
		
		TrackerApplication.getInstance().setTimeDifferenceWarning(showNotification);
		
		Intent i = new Intent("com.elralix.android.tracker.CHECK_TIME_DIFFERENCE");
		TrackerApplication.getInstance().sendBroadcast(i);
	}
}
