package com.elralix.android.tracker.task.entity;

/**
 * What changed about a task, as the server reports it.
 */
public enum TaskChangeType {
	assigned,
	updated,
	status_changed,
	progress_changed,
	removed,
	form_attached,
	form_updated,
	form_removed
}
