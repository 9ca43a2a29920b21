/*
 * Edits a dropdown form field through a spinner. Row zero means no selection, and row n+1 shows
 * option n. A user's pick is stored as an option index in the shared LocalFieldValues under the
 * field's id, or is removed when row zero is picked.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.BindView;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.dropdown.DropdownField;
import com.elralix.android.tracker.task.entity.form.dropdown.DropdownValue;

public class DropdownFieldViewHolder extends FieldViewHolder<DropdownField, DropdownValue>
	implements AdapterView.OnItemSelectedListener {
	
	@BindView(R.id.fieldSpinner)
	protected Spinner spinner;
	
	public DropdownFieldViewHolder(View itemView, LocalFieldValues values) {
		super(itemView, values);
	}
	
	@Override
	protected void bindRest(DropdownField field, TaskEntry entry) {
		bindDropdown(field, entry);
	}
	
	protected void bindDropdown(DropdownField field, TaskEntry entry) {
		// The listener is detached while the adapter and selection are set and is re-attached 300
		// ms later, so selection events from this setup do not store a value or set wasEdited.
		spinner.setOnItemSelectedListener(null);
		DropdownValue value = getValue();
		// One extra slot holds the not-selected row; for options [A, B] the rows are [not
		// selected, A, B].
		String[] items = new String[field.options.size() + 1];
		items[0] = context.getString(R.string.not_selected);
		for (int i = 1; i < items.length; i++) {
			items[i] = field.options.get(i - 1).label;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.view_form_field_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		if (value != null) {
			// A stored index of 1 (B) maps to row 2; false skips the selection animation.
			spinner.setSelection(value.valueIndex + 1, false);
		}
		
		spinner.setEnabled(entry.status.isFormSubmissionAllowed());
		spinner.postDelayed(new Runnable() {
			@Override
			public void run() {
				spinner.setOnItemSelectedListener(DropdownFieldViewHolder.this);
			}
		}, 300);
	}
	
	@Override
	protected void setEditable(boolean editable) {
		super.setEditable(editable);
		spinner.setFocusable(editable);
	}
	
	@Override
	protected boolean isValueBindable(DropdownValue value) {
		return hasValidIndex(value);
	}
	
	protected boolean hasValidIndex(DropdownValue value) {
		// With 2 options, indexes 0 and 1 pass and 2 fails; getFieldValue removes a stored value
		// that fails here.
		return value.valueIndex < field.options.size();
	}
	
	private void selectOption(int selectedIndex) {
		DropdownValue val = getValue();
		
		if (selectedIndex == -1) { // not selected
			if (val != null) {
				values.values.remove(field.id);
			}
			updateError();
			return;
		}
		
		if (val == null) {
			val = new DropdownValue();
		}
		values.values.put(field.id, val);
		val.valueIndex = selectedIndex;
		updateError();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Row 3 becomes option index 2, and row 0 becomes -1, which removes the stored value.
		selectOption(position - 1);
		field.wasEdited = true;
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	
	}
	
	@Override
	protected void onClearClicked() {
		if (getValue() != null) {
			// When the listener is attached, selecting row 0 goes through onItemSelected, which
			// removes the value and sets wasEdited.
			spinner.setSelection(0);
		}
	}
}
