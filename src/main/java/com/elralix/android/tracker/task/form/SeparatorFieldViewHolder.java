/*
 * Shows a separator row that carries only a label. It never reports a value or validates. Binding
 * still puts a placeholder value of type separator into the shared map under the field's id when
 * none is there yet.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;

import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.separator.SeparatorField;

public class SeparatorFieldViewHolder extends FieldViewHolder {

	@Override protected void bindRest(FormField field, TaskEntry task) {
		SeparatorField model = (SeparatorField)field;
		populateSeparator(model, task);
	}

	@Override protected FieldValue getFieldValue() {
		return null;
	}

	@Override protected boolean isValueBindable(FieldValue value) {
		return true;
	}

	public SeparatorFieldViewHolder(View itemView, LocalFieldValues values) {
		super(itemView, values);
	}

	protected void populateSeparator(SeparatorField model, TaskEntry task) {
		fieldLabel.setText(model.label);
		// An existing entry is kept as it is, so binding the same separator again adds nothing; a
		// new placeholder carries no data beyond its type.
		FieldValue value = (FieldValue)values.values.get(model.id);
		if (value == null) {
			value = new FieldValue() {
				@Override public FieldType getType() {
					return FieldType.separator;
				}
			};
			values.values.put(model.id, value);
		}
	}

	@Override protected void validate() {
	}
}
