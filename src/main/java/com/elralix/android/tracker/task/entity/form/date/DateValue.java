/*
 * Carries the picked date of a date field as a CurrentTime, which is null until a date is set, and
 * reports its kind as FieldType.date.
 */
package com.elralix.android.tracker.task.entity.form.date;

import app.core.CurrentTime;

import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;

public class DateValue implements FieldValue {
	public static final String VALUE_FORMAT = "YYYY-MM-dd";

	public CurrentTime value;

	@Override
	public FieldType getType() {
		return FieldType.date;
	}

	@Override
	public String toString() {
		return "DateValue{" +
				"value='" + value + '\'' +
				'}';
	}
}
