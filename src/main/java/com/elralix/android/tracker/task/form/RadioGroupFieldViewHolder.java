/*
 * Shows a single-choice form field as a RadioGroup with one button per option, and keeps the
 * chosen option's index in the shared LocalFieldValues map under the field's id. bindRest rebuilds
 * the buttons and restores the saved choice. A user tap reaches onCheckedChanged, which turns the
 * button into its child index, stores that index through setSelectedIndex, validates and marks the
 * field edited. clearValue empties the group before the base clear runs.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.OptionItem;
import com.elralix.android.tracker.task.entity.form.radiogroup.RadioGroupField;
import com.elralix.android.tracker.task.entity.form.radiogroup.RadioGroupValue;

public class RadioGroupFieldViewHolder extends FieldViewHolder implements RadioGroup.OnCheckedChangeListener {

	@BindView(R.id.radioGroup) protected RadioGroup container;

	@Override protected void bindRest(FormField field, TaskEntry task) {
		RadioGroupField model = (RadioGroupField)field;
		populateOptions(model, task);
	}

	@Override protected boolean isValueBindable(FieldValue value) {
		return isValueInRange((RadioGroupValue)value);
	}

	public RadioGroupFieldViewHolder(View itemView, LocalFieldValues values) {
		super(itemView, values);
		container.setOnCheckedChangeListener(this);
		// When the layout has a clear button, it is made visible; a tap on a checked radio button
		// never unchecks it.
		if (clearFieldButton != null) clearFieldButton.setVisibility(View.VISIBLE);
	}

	protected void populateOptions(RadioGroupField model, TaskEntry task) {
		RadioGroupValue value = (RadioGroupValue)getFieldValue();
		container.removeAllViews();
		Integer selectedId = null;
		int margin = (int)context.getResources().getDimension(R.dimen.small_horizontal_margin);
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, margin, 0, 0);
		for (int optionIndex = 0; optionIndex < model.options.size(); optionIndex++) {
			OptionItem option = model.options.get(optionIndex);
			RadioButton button = new RadioButton(context);
			button.setText(option.label);
			container.addView(button, lp);
			// getId is read after addView because RadioGroup gives a child with no id a generated
			// one when the child is added. A stored index of 2 selects the third button.
			if (value != null && optionIndex == value.valueIndex) selectedId = button.getId();
		}
		// The listener is off while the stored selection is shown, so binding is no edit.
		container.setOnCheckedChangeListener(null);
		if (selectedId != null) container.check(selectedId);
		container.setOnCheckedChangeListener(this);
	}

	@Override protected void setEditable(boolean isEnabled) {
		super.setEditable(isEnabled);
		for (int i = 0, e = container.getChildCount(); i < e; i++) container.getChildAt(i).setClickable(isEnabled);
	}

	protected boolean isValueInRange(RadioGroupValue value) {
		// With three options, index 2 passes and index 3 fails.
		return value.valueIndex < ((RadioGroupField)field).options.size();
	}

	private void setSelectedIndex(int selectedIndex) {
		RadioGroupValue value = (RadioGroupValue)getFieldValue();
		if (value == null) {
			value = new RadioGroupValue();
			// The first choice creates the value and registers it in the shared map, so later
			// calls update that same object.
			values.values.put(((RadioGroupField)field).id, value);
		}
		value.valueIndex = selectedIndex;
		validate();
	}

	@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The child's position equals the option index, because populateOptions adds one button
		// per option in order.
		int checkedOptionIndex = group.indexOfChild(group.findViewById(checkedId));
		setSelectedIndex(checkedOptionIndex);
		((RadioGroupField)field).wasEdited = true;
	}

	@Override protected void clearValue() {
		if (getFieldValue() != null) {
			container.clearCheck();
			super.clearValue();
		}
	}

}
