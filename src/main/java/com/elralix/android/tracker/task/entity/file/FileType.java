/*
 * The kind of a task file: an image or any other file.
 */
package com.elralix.android.tracker.task.entity.file;

public enum FileType {
	image,
	file
}
