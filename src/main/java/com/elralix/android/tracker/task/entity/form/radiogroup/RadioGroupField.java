/*
 * A radio group form field with its options and a check that the chosen index names one of them.
 */
package com.elralix.android.tracker.task.entity.form.radiogroup;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.OptionItem;

import java.util.List;

public class RadioGroupField extends FormField<RadioGroupValue> {
	/**
	 * Values point at options by position, so the order of this list gives stored indices their
	 * meaning.
	 */
	public List<OptionItem> options;

	@Override
	public FieldType getType() {
		return FieldType.radio_group;
	}

	/**
	 * The value must point at one of the options.
	 */
	@Override
	public boolean isValid(RadioGroupValue value, List<FileInfo> savedFiles, List<ExtendedUploadCredentials> files) {
		// The required flag and the file lists are not used here. With 2 options, only indices 0
		// and 1 pass.
		return value.valueIndex >= 0 && value.valueIndex < options.size();
	}

	@Override
	public String toString() {
		return "RadioGroupField{options=" + options + "} " + super.toString();
	}
}
