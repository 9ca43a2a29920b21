/*
 * Stores incoming chat messages, confirms receipt to the server and notifies listeners through a
 * broadcast.
 */
package com.elralix.android.tracker.network.packets.in;

import app.core.Logger;
import app.core.TrackerConnection;
import app.core.TrackerDatabase;

import android.content.Intent;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.chat.ChatMessage;
import com.elralix.android.tracker.network.packets.IncomingPacket;
import com.elralix.android.tracker.network.packets.out.ReceiveConfirm;

import java.util.List;

public class ReceiveMessages implements IncomingPacket {

	private final List<ChatMessage> messages;

	public ReceiveMessages(List<ChatMessage> messages) {
		this.messages = messages;
	}

	@Override
	public void execute(TrackerConnection connection) {
		TrackerDatabase database = connection.getDatabase();
		for (ChatMessage message : messages) {
			// Messages are inserted in wire order before the confirm is sent.
			database.insertMessage(message);
		}
		// The confirm goes out even for an empty batch and even when no service is attached.
		connection.send(ReceiveConfirm.INSTANCE);
		TrackingService service = connection.getService();
		if (service != null) {
			if (!messages.isEmpty()) {
				// Acknowledges the last message in the list, which is the last one read from the
				// frame.
				service.acknowledgeMessage(messages.get(messages.size() - 1).getServerId());
			}
			service.sendBroadcast(new Intent("com.elralix.android.tracker.NEW_CHAT_MESSAGE"));
		}
		Logger.debug("Received " + messages);
	}

}
