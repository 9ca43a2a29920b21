package com.elralix.android.tracker.entity;

/**
 * Extra data of the status change event sent to the server.
 */
public class StatusChangeExtData {
	public final int statusId;

	public StatusChangeExtData(int statusId) {
		this.statusId = statusId;
	}

	@Override
	public String toString() {
		return "StatusChangeExtData{statusId=" + statusId + '}';
	}
}
