package com.elralix.android.tracker.chat;

/**
 * A chat message; messages from the server carry the server's id, sent ones have none.
 */
public class ChatMessage {

	/**
	 * Stored by ordinal, so the order must not change.
	 */
	public enum Direction {
		INCOMING,
		OUTGOING
	}

	private final Integer id;
	private final long time;
	private final String text;
	private final Direction type;

	public ChatMessage(Integer id, long time, String text, Direction type) {
		this.id = id;
		this.time = time;
		this.text = text;
		this.type = type;
	}

	public Integer getId() {
		return id;
	}

	public Integer getServerId() {
		return id;
	}

	public long getTime() {
		return time;
	}

	public String getText() {
		return text;
	}

	public Direction getType() {
		return type;
	}

	@Override
	public String toString() {
		return "ChatMessage{id=" + id + ", time=" + time + ", text='" + text + "', type=" + type + '}';
	}
}
