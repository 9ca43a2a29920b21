package com.elralix.android.tracker.task.entity.file;

/**
 * Server-side state of a file; only uploaded files are complete.
 */
public enum FileState {
	created,
	uploaded
}
