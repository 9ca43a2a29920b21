/*
 * Reports the separator type, and takes the general FieldValue rather than SeparatorValue as its
 * value type.
 */
package com.elralix.android.tracker.task.entity.form.separator;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;

import java.util.List;

/**
 * A heading between fields; it takes no input.
 */
public class SeparatorField extends FormField<FieldValue> {
	@Override
	public FieldType getType() {
		return FieldType.separator;
	}

	@Override
	public boolean isValid(FieldValue value, List<FileInfo> savedFiles, List<ExtendedUploadCredentials> files) {
		// Neither the value nor the file lists are read, so any input passes, null included.
		return true;
	}

	@Override
	public String toString() {
		return "SeparatorField{} " + super.toString();
	}
}
