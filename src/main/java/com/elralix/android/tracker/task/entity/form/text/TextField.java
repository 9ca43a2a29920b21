/*
 * Describes a text form field with a minimum and an optional maximum length. isValid checks a
 * TextValue against these bounds and the required flag.
 */
package com.elralix.android.tracker.task.entity.form.text;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;

import java.util.List;

public class TextField extends FormField<TextValue> {
	public static final int LENGTH_LIMIT = 65535;

	public int minLength = 0;
	public Integer maxLength;

	@Override
	public FieldType getType() {
		return FieldType.text;
	}

	@Override
	public boolean isValid(TextValue value, List<FileInfo> savedFiles, List<ExtendedUploadCredentials> files) {
		// A required field rejects blank text, so a value of only spaces fails even if its
		// untrimmed length meets minLength.
		if (required && value.value.trim().isEmpty()) {
			return false;
		}

		int length = value.value.length();

		// With no maxLength the cap falls back to 65535. For example, minLength 2 and no maxLength
		// accept lengths 2 through 65535, counted before trimming.
		int maxL = maxLength != null ? maxLength : LENGTH_LIMIT;

		return length >= minLength && length <= maxL;
	}

	@Override
	public String toString() {
		return "TextField{" +
				"minLength=" + minLength +
				", maxLength=" + maxLength +
				"} " + super.toString();
	}
}
