/*
 * Shows a star-rating form field and keeps the whole-number rating in the shared LocalFieldValues
 * map under the field's id. bindRest sizes the bar to the field's maxStars and shows the saved
 * rating. Only user changes reach setRatingValue, which stores, replaces or removes the value and
 * then validates.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.RatingBar;

import butterknife.BindView;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.ratingbar.RatingBarField;
import com.elralix.android.tracker.task.entity.form.ratingbar.RatingBarValue;

public class RatingBarFieldViewHolder extends FieldViewHolder implements RatingBar.OnRatingBarChangeListener {

	@BindView(R.id.fieldRatingBar)  protected RatingBar ratingBar;

	@Override protected void bindRest(FormField field, TaskEntry task) {
		RatingBarField model = (RatingBarField)field;
		populateRating(model, task);
	}

	@Override protected boolean isValueBindable(FieldValue value) {
		return isValueInRange((RatingBarValue)value);
	}

	public RatingBarFieldViewHolder(View itemView, LocalFieldValues values) {
		super(itemView, values);
		ratingBar.setOnRatingBarChangeListener(this);
	}

	protected void populateRating(RatingBarField model, TaskEntry task) {
		ratingBar.setMax(model.maxStars);
		ratingBar.setNumStars(model.maxStars);
		// The reset comes first, so a recycled holder with no saved value shows zero stars instead
		// of the previous field's rating. setRating calls made from code arrive with fromUser
		// false and are ignored.
		ratingBar.setRating(0);
		RatingBarValue value = (RatingBarValue)getFieldValue();
		if (value != null) ratingBar.setRating(value.value.intValue());
	}

	@Override protected void setEditable(boolean isEnabled) {
		super.setEditable(isEnabled);
		ratingBar.setEnabled(isEnabled);
	}

	protected boolean isValueInRange(RatingBarValue value) {
		// With maxStars 5, a stored 5 is bindable and a stored 6 is not.
		return value.value <= ((RatingBarField)field).maxStars;
	}

	private void setRatingValue(int rating) {
		RatingBarValue value = (RatingBarValue)getFieldValue();
		if (rating == 0) {
			// Zero stars means no value, so the entry is removed rather than stored as 0.
			if (value != null) values.values.remove(((RatingBarField)field).id);
		} else {
			if (value == null) {
				value = new RatingBarValue();
				values.values.put(((RatingBarField)field).id, value);
			}
			value.value = rating;
		}
		validate();
	}

	@Override public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		if (fromUser) {
			// The cast drops any fraction, so 3.5 becomes 3.
			setRatingValue((int)rating);
			((RatingBarField)field).wasEdited = true;
		}
	}

	@Override protected void clearValue() {
		// The listener ignores this setRating, so super.clearValue removes the stored value.
		if (getFieldValue() != null) {
			ratingBar.setRating(0);
			super.clearValue();
		}
	}

}
