/*
 * An empty value that only reports the separator type, matching SeparatorField; with no state,
 * every instance is alike.
 */
package com.elralix.android.tracker.task.entity.form.separator;

import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;

/**
 * The empty value a separator stands for.
 */
public class SeparatorValue implements FieldValue {
	@Override
	public FieldType getType() {
		return FieldType.separator;
	}

	@Override
	public String toString() {
		return "SeparatorValue{}";
	}
}
