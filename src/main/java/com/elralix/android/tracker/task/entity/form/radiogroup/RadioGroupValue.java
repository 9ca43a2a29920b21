/*
 * The chosen button of a radio group, kept as a position in RadioGroupField's options.
 */
package com.elralix.android.tracker.task.entity.form.radiogroup;

import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;

/**
 * Index of the chosen option.
 */
public class RadioGroupValue implements FieldValue {
	/**
	 * Stays 0 when JSON leaves it out, which selects the first option.
	 */
	public int valueIndex;

	@Override
	public FieldType getType() {
		return FieldType.radio_group;
	}

	@Override
	public String toString() {
		return "RadioGroupValue{valueIndex=" + valueIndex + '}';
	}
}
