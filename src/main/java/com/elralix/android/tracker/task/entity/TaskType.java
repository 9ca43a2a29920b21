package com.elralix.android.tracker.task.entity;

import com.elralix.android.tracker.entity.Codeable;

/**
 * A route holds checkpoints, which point at it through parentId.
 */
public enum TaskType implements Codeable {
	task(0),
	route(1),
	checkpoint(2);

	private final int code;

	TaskType(int code) {
		this.code = code;
	}

	@Override
	public int getCode() {
		return code;
	}
}
