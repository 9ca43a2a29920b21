/*
 * Describes a date form field that can forbid dates before or after the current moment. isValid
 * checks a DateValue against those limits and the required flag.
 */
package com.elralix.android.tracker.task.entity.form.date;

import app.core.CurrentTime;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;

import java.util.List;

public class DateField extends FormField<DateValue> {
	public boolean disableFuture;
	public boolean disablePast;

	@Override
	public FieldType getType() {
		return FieldType.date;
	}

	@Override
	public boolean isValid(DateValue value, List<FileInfo> savedFiles, List<ExtendedUploadCredentials> files) {
		// An empty date passes only when the field is not required.
		if (value.value == null){
			return !required;
		}

		// Both limits are compared against the one moment read here.
		// DateFieldViewHolder.hasValidDate repeats the same test.
		CurrentTime today = CurrentTime.now();
		return !(disablePast && value.value.isBefore(today)) && !(disableFuture && value.value.isAfter(today));
	}

	@Override
	public String toString() {
		return "DateField{" +
				"disableFuture=" + disableFuture +
				", disablePast=" + disablePast +
				"} " + super.toString();
	}
}
