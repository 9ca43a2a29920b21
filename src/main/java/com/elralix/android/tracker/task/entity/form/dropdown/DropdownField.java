/*
 * A dropdown form field with its options list and a check that a chosen index falls inside that
 * list.
 */
package com.elralix.android.tracker.task.entity.form.dropdown;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.OptionItem;

import java.util.List;

public class DropdownField extends FormField<DropdownValue> {
	/**
	 * Values point at options by position, so reordering this list changes which option a stored
	 * index means.
	 */
	public List<OptionItem> options;

	@Override
	public FieldType getType() {
		return FieldType.dropdown;
	}

	/**
	 * The value must point at one of the options.
	 */
	@Override
	public boolean isValid(DropdownValue value, List<FileInfo> savedFiles, List<ExtendedUploadCredentials> files) {
		// A bounds check only, and the file lists are unused. With 3 options, indices 0 to 2 pass,
		// while -1 and 3 fail.
		return value.valueIndex >= 0 && value.valueIndex < options.size();
	}

	@Override
	public String toString() {
		return "DropdownField{options=" + options + "} " + super.toString();
	}
}
