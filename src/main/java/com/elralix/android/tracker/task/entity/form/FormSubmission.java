package com.elralix.android.tracker.task.entity.form;

import java.util.Map;

/**
 * A filled form sent to the server, keyed by field id.
 */
public class FormSubmission {
	public Integer taskId;
	public int formId;
	public Map<String, FieldValue> values;

	private FormSubmission() {
	}

	public FormSubmission(Integer taskId, int formId, Map<String, FieldValue> values) {
		this.taskId = taskId;
		this.formId = formId;
		this.values = values;
	}

	@Override
	public String toString() {
		return "FormSubmission{taskId=" + taskId + ", formId=" + formId + ", values=" + values + '}';
	}
}
