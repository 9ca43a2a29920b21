/*
 * Renders a date form field as an EditText showing the formatted date, and opens a date picker
 * dialog on click while the field is editable. Binding stores the DateField in the text view's tag
 * and shows any stored value. On click, the picker reads that tag to set its minimum, maximum and
 * start dates. Its callback writes the chosen day into the text and, through setPickedDate, into
 * the values map before validating. fragmentManager is a public field that must be set before the
 * first click, because the dialog is shown with it.
 */
package com.elralix.android.tracker.task.form;

import app.core.CurrentTime;
import app.core.DateFormats;
import app.core.DateFormatter;
import app.core.DrawableLoader;

import android.annotation.SuppressLint;
import android.os.Build;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.elralix.android.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.date.DateField;
import com.elralix.android.tracker.task.entity.form.date.DateValue;
import com.elralix.android.tracker.view.DatePickerDialogFragment;

import java.util.Calendar;

public class DateFieldViewHolder extends FieldViewHolder {
	@BindView(R.id.dateEditText)
	public EditText dateEditText;

	private DateFormatter dateFormatter = DateFormats.dateFormatter();

	public FragmentManager fragmentManager;

	public DateFieldViewHolder(View item, LocalFieldValues values) {
		super(item, values);

		// The clear button is shown for every date row whose layout has one.
		if(clearFieldButton != null) {
			clearFieldButton.setVisibility(View.VISIBLE);
		}

		final Drawable calendarIcon = DrawableLoader.create(context.getResources(), R.drawable.ic_calendar,
				dateEditText.getContext().getTheme());

		// On API 17 and later the icon goes on the end side and follows layout direction. Older
		// versions put it on the right.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			dateEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, calendarIcon, null);
		else
			dateEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, calendarIcon, null);
	}

	@Override
	protected void bindRest(FormField field, TaskEntry te) {
		bindDateField((DateField) field, te);
	}

	@Override
	protected boolean isValueBindable(FieldValue value) {
		return hasValidDate((DateValue) value);
	}

	protected void bindDateField(DateField field, TaskEntry entry) {
		// The text is reset first, so a rebind without a value shows an empty field instead of the
		// previous date.
		dateEditText.setText("");
		// The click listener reads this tag, so a field must be bound before the user can open the
		// picker.
		dateEditText.setTag(field);
		DateValue value = (DateValue) getValue();
		if (value != null) {
			dateEditText.setText(dateFormatter.print(value.value));
			validate();
		}
	}

	protected boolean hasValidDate(DateValue value) {
		CurrentTime today = CurrentTime.now();
		// Applies the same limits as DateField.isValid to a stored value before it is bound.
		return !(((DateField) field).disablePast && value.value.isBefore(today)) &&
				!(((DateField) field).disableFuture && value.value.isAfter(today));
	}

	private void setPickedDate(CurrentTime date) {
		DateValue val = (DateValue) getValue();

		if (val == null) {
			val = new DateValue();
		}

		// The value is put under the field id on every pick, not only when it is newly created.
		values.values.put(((DateField) field).id, val);

		val.value = date;

		validate();
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void setEditable(final boolean editable) {
		super.setEditable(editable);
		// While not editable, the touch listener consumes every event, so neither the keyboard nor
		// the click listener is reached. While editable it returns false and normal handling
		// continues.
		dateEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return !editable;
			}
		});
		// In read-only mode a null listener leaves no picker to open.
		dateEditText.setOnClickListener(editable ? createPickerClickListener() : null);
	}

	@Override
	protected void clearValue() {
		// Clearing happens only when a value is stored, the same rule as CheckBoxFieldViewHolder.
		if(getValue() != null) {
			dateEditText.setText("");
			super.clearValue();
		}
	}

	private View.OnClickListener createPickerClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateField df = (DateField) v.getTag();
				Bundle bundle = new Bundle();

				if (df.disablePast) {
					// disablePast sets the minimum to the click moment in milliseconds, and
					// disableFuture sets the maximum. With both set, the picker gets the same
					// instant for both bounds.
					bundle.putLong("MIN_DATE", System.currentTimeMillis());
				}

				if (df.disableFuture) {
					bundle.putLong("MAX_DATE", System.currentTimeMillis());
				}

				if(dateEditText.getText().length() > 0) {
					// Existing text is parsed back with the same formatter, so the picker opens on
					// the shown date.
					bundle.putSerializable("START_DATE", CurrentTime.parse(dateEditText.getText().toString(), dateFormatter));
				}

				DatePickerDialogFragment pickerDialog = new DatePickerDialogFragment();
				pickerDialog.setArguments(bundle);
				pickerDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				pickerDialog.setListener(new DatePickerDialogFragment.DatePickerListener() {
					@Override
					public void onDateSet(SelectedDate selectedDate, int hourOfDay, int minute) {
						// Only year, month and day are copied from the picker. Calendar months
						// start at 0, hence the +1: March arrives as 2 and becomes 3. The
						// remaining fields come from a new CurrentTime, and hourOfDay and minute
						// are ignored.
						CurrentTime date = new CurrentTime().withYear(selectedDate.getStartDate().get(Calendar.YEAR))
								.withMonthOfYear(selectedDate.getStartDate().get(Calendar.MONTH) + 1)
								.withDayOfMonth(selectedDate.getStartDate().get(Calendar.DAY_OF_MONTH));
						// Both the display and the stored value are updated, and then wasEdited
						// marks the field as changed.
						dateEditText.setText(dateFormatter.print(date));
						setPickedDate(date);
						((DateField) field).wasEdited = true;
					}

					@Override
					public void onCancel() {
					}
				});
				pickerDialog.show(fragmentManager, "SUBLIME_PICKER");
			}
		};
	}
}
