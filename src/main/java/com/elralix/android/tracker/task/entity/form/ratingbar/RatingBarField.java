/*
 * Defines a star-rating form field that reports the rating type, as RatingBarValue does, and whose
 * isValid accepts whole ratings from one up to maxStars.
 */
package com.elralix.android.tracker.task.entity.form.ratingbar;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;

import java.util.List;

public class RatingBarField extends FormField<RatingBarValue> {
	public int maxStars = 5;

	@Override
	public FieldType getType() {
		return FieldType.rating;
	}

	/**
	 * A rating counts from one star up to maxStars.
	 */
	@Override
	public boolean isValid(RatingBarValue value, List<FileInfo> savedFiles, List<ExtendedUploadCredentials> files) {
		// The null check comes first so the Integer comparisons never unbox null; with maxStars 5,
		// a rating of 0 or 6 fails.
		return value.value != null && value.value >= 1 && value.value <= maxStars;
	}

	@Override
	public String toString() {
		return "RatingBarField{maxStars=" + maxStars + "} " + super.toString();
	}
}
