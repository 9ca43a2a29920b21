package com.elralix.android.tracker.task.entity;

/**
 * A route shown in the task list together with its first and last checkpoints (either may be
 * null).
 */
public class RouteStartEndTaskEntry extends TaskEntry {
	public final TaskEntry startCheckpoint;
	public final TaskEntry endCheckpoint;

	public RouteStartEndTaskEntry(TaskEntry route, TaskEntry startCheckpoint, TaskEntry endCheckpoint) {
		super(route);
		this.startCheckpoint = startCheckpoint;
		this.endCheckpoint = endCheckpoint;
	}
}
