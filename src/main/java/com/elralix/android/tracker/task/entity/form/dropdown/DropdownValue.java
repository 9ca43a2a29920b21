/*
 * The chosen entry of a dropdown, kept as a position in DropdownField's options.
 */
package com.elralix.android.tracker.task.entity.form.dropdown;

import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;

/**
 * Index of the chosen option.
 */
public class DropdownValue implements FieldValue {
	/**
	 * Stays 0 when JSON leaves it out, which selects the first option.
	 */
	public int valueIndex;

	@Override
	public FieldType getType() {
		return FieldType.dropdown;
	}

	@Override
	public String toString() {
		return "DropdownValue{valueIndex=" + valueIndex + '}';
	}
}
