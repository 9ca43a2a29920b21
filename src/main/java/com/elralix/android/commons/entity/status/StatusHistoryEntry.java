/*
 * Records one status change: the previous and new status ids, when the change happened and its
 * origin. toString prints the two ids and the time, then the superclass text.
 */
package com.elralix.android.commons.entity.status;

import app.core.AlarmTime;

import com.elralix.android.commons.entity.AbstractIdentifiable;

public class StatusHistoryEntry extends AbstractIdentifiable {

	public Integer oldStatusId;
	public Integer newStatusId;
	public AlarmTime changed;
	public StatusChangeOrigin origin;

	@Override
	public String toString() {
		return "StatusHistoryEntry{" +
				   "oldStatusId=" + oldStatusId +
				   ", newStatusId=" + newStatusId +
				   ", changed=" + changed +
				   "} " + super.toString();
	}
}
