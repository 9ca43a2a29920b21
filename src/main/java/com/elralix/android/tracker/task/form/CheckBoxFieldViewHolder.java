/*
 * Renders a checkbox-group form field as one CheckBox per option inside a container. It keeps a
 * CheckBoxValue of per-option booleans in the values map in step with the boxes. Binding rebuilds
 * the boxes from the current value. A check change writes that option's entry back through
 * setOptionChecked and then revalidates. validate turns the checked count and the field's
 * required, minChecked and maxChecked settings into an error message. Each box carries its option
 * index as its tag, which is how a change finds its entry in the value list.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.OptionItem;
import com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxField;
import com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxValue;

public class CheckBoxFieldViewHolder extends FieldViewHolder implements CompoundButton.OnCheckedChangeListener {
	@BindView(R.id.checkboxContainer)
	protected ViewGroup container;

	public CheckBoxFieldViewHolder(View item, LocalFieldValues values) {
		super(item, values);
	}

	@Override
	protected void bindRest(FormField field, TaskEntry te) {
		renderCheckBoxes((CheckBoxField) field, te);
	}

	@Override
	protected boolean isValueBindable(FieldValue value) {
		// A stored value can be bound only when it holds exactly one entry per option, so a list
		// sized for a different option group is not bound.
		return hasAllValues((CheckBoxValue) value);
	}

	protected void renderCheckBoxes(CheckBoxField field, TaskEntry entry) {
		CheckBoxValue value = (CheckBoxValue) getValue();

		// With no stored value, a new CheckBoxValue sized to the group drives the initial states.
		// It is not put into the map until a box changes.
		if (value == null) {
			value = new CheckBoxValue(field.group.size());
		}

		// Old boxes are removed first, so rebinding does not append a second set.
		container.removeAllViews();
		// Every box shares these layout params, with a top margin taken from
		// small_horizontal_margin.
		int verticalMargin = (int) context.getResources().getDimension(R.dimen.small_horizontal_margin);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, verticalMargin, 0, 0);
		for (int i = 0; i < field.group.size(); i++) {
			OptionItem option = field.group.get(i);

			CheckBox cb = new CheckBox(context);
			cb.setText(option.label);
			// The option index stored as tag lets onCheckedChanged find which value entry to
			// update.
			cb.setTag(i);
			// setChecked runs before the listener is attached, so restoring the state neither
			// marks an edit nor triggers validation.
			cb.setChecked(value.values.get(i));
			cb.setOnCheckedChangeListener(this);

			container.addView(cb, lp);
		}
	}

	protected boolean hasAllValues(CheckBoxValue value) {
		return value.values.size() == ((CheckBoxField) field).group.size();
	}

	private void setOptionChecked(int i, boolean isChecked) {
		CheckBoxValue val = (CheckBoxValue) getValue();
		// The first change on a field with no stored value creates a value sized to the group and
		// registers it under the field id.
		if (val == null) {
			val = new CheckBoxValue(((CheckBoxField) field).group.size());
			values.values.put(((CheckBoxField) field).id, val);
		}

		val.values.set(i, isChecked);
		validate();
	}

	@Override
	protected void setEditable(boolean editable) {
		super.setEditable(editable);

		// Boxes are made unclickable rather than disabled.
		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).setClickable(editable);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag set in renderCheckBoxes is unboxed back to the option index. wasEdited is set
		// after the value is stored and validated.
		setOptionChecked((int) buttonView.getTag(), isChecked);
		((CheckBoxField) field).wasEdited = true;
	}

	@Override
	protected void validate() {
		String error = "";
		CheckBoxValue val = (CheckBoxValue) getValue();
		// Checks run in order and the first match wins. A required field with nothing checked gets
		// the required message. Next, a count below minChecked is reported only if something is
		// checked or the field is required. Last, a count above maxChecked is reported. For
		// example, an optional field with minChecked 2 reports the minimum for one checked box and
		// nothing for zero.
		if (((CheckBoxField) field).required && (val == null || val.getCheckedCount() == 0)) {
			error = context.getString(R.string.formErrorFieldRequired);
		} else if (val != null && val.getCheckedCount() < ((CheckBoxField) field).minChecked
				&& (val.getCheckedCount() != 0 || ((CheckBoxField) field).required)) {
			error = context.getResources().getQuantityString(R.plurals.formErrorCheckboxMinChecked,
					((CheckBoxField) field).minChecked, ((CheckBoxField) field).minChecked);
		} else if (val != null && val.getCheckedCount() > ((CheckBoxField) field).maxChecked) {
			error = context.getResources().getQuantityString(R.plurals.formErrorCheckboxMaxChecked,
					((CheckBoxField) field).maxChecked, ((CheckBoxField) field).maxChecked);
		}
		// error stays empty when all checks pass.
		setError(error);
	}

	@Override
	protected void clearValue() {
		// Only a field with a stored value is cleared. Each box is unchecked before the base class
		// clears the value.
		if (getValue() != null) {
			for (int i = 0; i < container.getChildCount(); i++) {
				View v = container.getChildAt(i);
				if (v instanceof CheckBox) {
					((CheckBox) v).setChecked(false);
				}
			}
			super.clearValue();
		}
	}
}
