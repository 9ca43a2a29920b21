package com.elralix.android.tracker.task.entity.form.file;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elralix.android.tracker.task.entity.form.FieldValue;

import java.util.List;

/**
 * The value of a file, photo or signature field: ids of the files it holds.
 */
public abstract class AbstractFileValue implements FieldValue {

	@JsonIgnore
	public abstract List<Long> getFileIdValues();

	public abstract void tryRemoveValue(long fileId);

	public abstract void tryMerge(AbstractFileValue newValue);
}
