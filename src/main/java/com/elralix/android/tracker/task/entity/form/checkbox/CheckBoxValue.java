/*
 * Holds the checked state of a checkbox group and counts the checked boxes that CheckBoxField's
 * validation uses.
 */
package com.elralix.android.tracker.task.entity.form.checkbox;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One checked flag per option of the group, in the group's order.
 */
public class CheckBoxValue implements FieldValue {
	public List<Boolean> values = new ArrayList<>();

	/**
	 * Used by Jackson; values starts as an empty list.
	 */
	public CheckBoxValue() {
	}

	public CheckBoxValue(int size) {
		// All boxes unchecked, so size 3 gives [false, false, false].
		values = new ArrayList<>(Collections.nCopies(size, false));
	}

	@Override
	public FieldType getType() {
		return FieldType.checkbox_group;
	}

	@JsonIgnore
	public int getCheckedCount() {
		int count = 0;
		for (Boolean checked : values) {
			// Null entries count as unchecked.
			if (Boolean.TRUE.equals(checked)) count++;
		}
		return count;
	}

	@Override
	public String toString() {
		return "CheckBoxValue{values=" + values + '}';
	}
}
