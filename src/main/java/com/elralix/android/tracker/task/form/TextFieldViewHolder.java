/*
 * Shows a free-text form field in an EditText inside a TextInputLayout and mirrors its text into
 * the shared LocalFieldValues map under the field's id. populateText sets the length filter and
 * counter, then the saved text. Each text change reaches onTextChanged, which stores the text and,
 * for a real change, marks the field edited and validates. An empty error string means no error.
 */
package com.elralix.android.tracker.task.form;

import android.annotation.SuppressLint;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.text.TextField;
import com.elralix.android.tracker.task.entity.form.text.TextValue;

public class TextFieldViewHolder extends FieldViewHolder implements TextWatcher {

	@BindView(R.id.fieldText)  protected EditText fieldText;
	@BindView(R.id.fieldTextInputLayout) protected TextInputLayout fieldTextInputLayout;

	@Override protected void bindRest(FormField field, TaskEntry task) {
		TextField model = (TextField)field;
		populateText(model, task);
	}

	@Override protected boolean isValueBindable(FieldValue value) {
		return hasValue((TextValue)value);
	}

	public TextFieldViewHolder(View itemView, LocalFieldValues values) {
		super(itemView, values);
		fieldText.addTextChangedListener(this);
	}

	protected void populateText(TextField model, TaskEntry task) {
		TextValue textValue = (TextValue)getFieldValue();
		String savedValue = textValue != null ?
				textValue.value :
				"";
		// A maxLength at or above LENGTH_LIMIT, or no maxLength at all, falls back to LENGTH_LIMIT
		// as a cap with no counter. A smaller one, such as 50, caps input at 50 and shows the
		// counter against 50.
		if (model.maxLength != null && model.maxLength < TextField.LENGTH_LIMIT) {
			InputFilter lengthFilter = new InputFilter.LengthFilter(model.maxLength);
			fieldText.setFilters(new InputFilter[] {
					lengthFilter
			});
			fieldTextInputLayout.setCounterEnabled(true);
			fieldTextInputLayout.setCounterMaxLength(model.maxLength);
		} else {
			InputFilter lengthFilter = new InputFilter.LengthFilter(TextField.LENGTH_LIMIT);
			fieldText.setFilters(new InputFilter[] {
					lengthFilter
			});
			fieldTextInputLayout.setCounterEnabled(false);
		}
		// Set after the filters, so a previous field's shorter limit cannot cut the saved text.
		fieldText.setText(savedValue);
	}

	@SuppressLint("ClickableViewAccessibility") @Override protected void setEditable(final boolean isEnabled) {
		super.setEditable(isEnabled);
		fieldText.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				// Each call replaces the earlier listener. When the field is not editable, this
				// listener consumes every touch, so taps never reach the EditText.
				return !isEnabled;
			}
		});
	}

	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
		setTextValue(s.toString());
		// setText of "abc" over empty text arrives as start 0, before 0, count 3 and counts as an
		// edit. Empty text over empty text arrives as all zeros and does not.
		if (start != 0 || before != 0 || count != 0) {
			((TextField)field).wasEdited = true;
			validate();
		}
	}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override public void afterTextChanged(Editable s) {
	}

	protected boolean hasValue(TextValue value) {
		return value.value != null;
	}

	public void setTextValue(String text) {
		TextValue value = (TextValue)getFieldValue();
		// Empty text removes the entry, so a missing value here stands for empty text; validate
		// relies on this for the required check.
		if (text.isEmpty()) {
			if (value != null) values.values.remove(((TextField)field).id);
		} else {
			if (value == null) {
				value = new TextValue();
				values.values.put(((TextField)field).id, value);
			}
			value.value = text;
		}
	}

	@Override protected void validate() {
		TextValue value = (TextValue)getFieldValue();
		TextField model = (TextField)field;
		String error = "";
		if (model.required && value == null) error = context.getString(R.string.formErrorFieldRequired);
		else if (value != null && value.value.length() < model.minLength) {
			error = context.getResources().getQuantityString(R.plurals.formErrorTextMinChars, model.minLength, model.minLength);
		} else {
			int maxLength = model.maxLength != null ?
					model.maxLength :
					TextField.LENGTH_LIMIT;
			if (value != null && value.value.length() > maxLength) error = context.getResources()
					.getQuantityString(R.plurals.formErrorTextMaxChars, maxLength, maxLength);
		}
		showError(error);
	}

	@Override protected void showError(String error) {
		if (!error.isEmpty()) {
			fieldTextInputLayout.setError(error);
			fieldTextInputLayout.setErrorEnabled(true);
		} else {
			fieldTextInputLayout.setError(null);
			fieldTextInputLayout.setErrorEnabled(false);
		}
	}

	@Override protected void clearValue() {
		// setText goes through onTextChanged, which removes the entry, marks the field edited and
		// validates.
		if (getFieldValue() != null) fieldText.setText("");
	}
}
