/*
 * Stores a raw controls blob from the server in the service preferences and broadcasts the same
 * bytes to listeners.
 */
package com.elralix.android.tracker.network.packets.in;

import app.core.TrackerConnection;

import android.content.Intent;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.IncomingPacket;

public class ControlsPacket implements IncomingPacket {

	private final byte[] controlsData;

	public ControlsPacket(byte[] controlsData) {
		this.controlsData = controlsData;
	}

	@Override
	public void execute(TrackerConnection connection) {
		TrackingService service = connection.getService();
		
		if (service != null) {
			// Preferences are updated before the broadcast goes out; with no service, the packet
			// does nothing.
			service.getPreferences().saveControls(controlsData);

			// Inform listeners about new controls data
			Intent i = new Intent("com.elralix.android.tracker.SERVICE_CONTROLS_CHANGED");
			i.putExtra("controls", controlsData);
			service.sendBroadcast(i);
		}
	}
}
