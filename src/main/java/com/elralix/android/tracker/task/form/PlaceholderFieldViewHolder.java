/*
 * A form row with no input: it binds nothing beyond the base holder, reports no value, never
 * validates and accepts any stored value as bindable.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;

import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;

public class PlaceholderFieldViewHolder extends FieldViewHolder {

	@Override protected void bindRest(FormField field, TaskEntry task) {

	}

	public PlaceholderFieldViewHolder(View itemView, LocalFieldValues values) {
		super(itemView, values);
	}

	/**
	 * Null here makes the row read as empty to base-class code, whatever the shared map holds for
	 * it.
	 */
	@Override protected FieldValue getFieldValue() {
		return null;
	}

	@Override protected void validate() {
	}

	@Override protected boolean isValueBindable(FieldValue value) {
		return true;
	}
}
