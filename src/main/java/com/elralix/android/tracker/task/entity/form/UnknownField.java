package com.elralix.android.tracker.task.entity.form;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;

import java.util.List;

/**
 * A field of a type this app does not know: it has no type, so the form list shows a placeholder.
 */
public class UnknownField extends FormField<FieldValue> {
	@Override
	public FieldType getType() {
		return null;
	}

	@Override
	public boolean isValid(FieldValue value, List<FileInfo> files, List<ExtendedUploadCredentials> uploads) {
		return true;
	}
}
