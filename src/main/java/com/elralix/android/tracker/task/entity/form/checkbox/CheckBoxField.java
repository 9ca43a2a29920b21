package com.elralix.android.tracker.task.entity.form.checkbox;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.OptionItem;

import java.util.List;

public class CheckBoxField extends FormField<CheckBoxValue> {
	public List<OptionItem> group;
	public int minChecked = 0;
	public int maxChecked = Integer.MAX_VALUE;

	@Override
	public FieldType getType() {
		return FieldType.checkbox_group;
	}

	/**
	 * One flag per option. A required field needs a checked box; the count of checked boxes must
	 * lie within minChecked..maxChecked, except that none checked passes a field not required.
	 */
	@Override
	public boolean isValid(CheckBoxValue value, List<FileInfo> savedFiles, List<ExtendedUploadCredentials> files) {
		if (value.values == null || value.values.size() != group.size()) {
			return false;
		}
		int checked = value.getCheckedCount();
		if (checked == 0) {
			return !required;
		}
		return checked >= minChecked && checked <= maxChecked;
	}

	@Override
	public String toString() {
		return "CheckBoxField{group=" + group + ", minChecked=" + minChecked + ", maxChecked=" + maxChecked + "} "
				+ super.toString();
	}
}
