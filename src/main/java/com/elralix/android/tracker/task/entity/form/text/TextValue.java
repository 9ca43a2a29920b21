/*
 * Holds a text field's entry, which may be null, and reports the text type; toString prints a null
 * entry as null inside quotes.
 */
package com.elralix.android.tracker.task.entity.form.text;

import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;

public class TextValue implements FieldValue {
	public String value;

	@Override
	public FieldType getType() {
		return FieldType.text;
	}

	@Override
	public String toString() {
		return "TextValue{value='" + value + "'}";
	}
}
