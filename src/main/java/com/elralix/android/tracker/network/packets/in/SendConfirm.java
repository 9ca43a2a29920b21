/*
 * Completes the service's pending outgoing chat message once the server confirms it.
 */
package com.elralix.android.tracker.network.packets.in;

import app.core.TrackerConnection;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.chat.ChatMessage;
import com.elralix.android.tracker.network.packets.IncomingPacket;

public class SendConfirm implements IncomingPacket {

	@Override
	public void execute(TrackerConnection connection) {
		TrackingService service = connection.getService();
		
		if (service == null) {
			return;
		}
		
		String pendingMessage = service.getPendingMessage();
		
		if (pendingMessage == null) {
			return;
		}

		// The stored message has no server id and takes the local confirmation time.
		ChatMessage message = new ChatMessage(null, System.currentTimeMillis(), pendingMessage, ChatMessage.Direction.OUTGOING);
		connection.getDatabase().insertMessage(message);
		// The message is stored before the pending slot is finished; with no service or nothing
		// pending, the packet is ignored.
		service.finishPendingMessage(true);
	}
}
