/*
 * Holds the star count for a rating field as a boxed Integer, so it can be null until set, which
 * RatingBarField.isValid rejects.
 */
package com.elralix.android.tracker.task.entity.form.ratingbar;

import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;

/**
 * Number of stars given.
 */
public class RatingBarValue implements FieldValue {
	public Integer value;

	@Override
	public FieldType getType() {
		return FieldType.rating;
	}

	@Override
	public String toString() {
		return "RatingBarValue{value=" + value + '}';
	}
}
