package com.elralix.android.tracker.task.entity.form;

import app.core.JsonMappers;

import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.UploadState;
import com.elralix.android.tracker.task.entity.form.file.AbstractFileValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Values of a form being filled in on the device, keyed by field id.
 */
public class LocalFieldValues {
	public Map<String, FieldValue> values = new HashMap<>();

	/**
	 * Takes in the task's stored values without losing what is already here: a file value gains the
	 * stored file ids, less those of uploads deleted on the device (CANCELED); other values are only
	 * added where this holds none. Fields still empty then get the value submitted with the task's
	 * form.
	 */
	public void mergeWith(TaskEntry entry) {
		if (entry.localFields != null) {
			for (Map.Entry<String, FieldValue> stored : entry.localFields.values.entrySet()) {
				FieldValue current = values.get(stored.getKey());
				if (current == null) {
					values.put(stored.getKey(), stored.getValue());
				} else if (current instanceof AbstractFileValue && stored.getValue() instanceof AbstractFileValue) {
					AbstractFileValue storedFiles = (AbstractFileValue) stored.getValue();
					if (entry.uploads != null) {
						for (ExtendedUploadCredentials upload : entry.uploads.getList()) {
							if (upload.getState() == UploadState.CANCELED) storedFiles.tryRemoveValue(upload.getFileId());
						}
					}
					((AbstractFileValue) current).tryMerge(storedFiles);
				}
			}
		}
		if (entry.form != null && entry.form.getValues() != null) {
			for (Map.Entry<String, FieldValue> submitted : entry.form.getValues().entrySet()) {
				if (!values.containsKey(submitted.getKey())) {
					values.put(submitted.getKey(), submitted.getValue());
				}
			}
		}
	}

	/**
	 * A copy of the values, safe to hand on while editing goes on.
	 */
	public Map<String, FieldValue> valuesForSubmission() {
		return new HashMap<>(values);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		return JsonMappers.apiMapper.valueToTree(this).equals(JsonMappers.apiMapper.valueToTree(o));
	}

	@Override
	public int hashCode() {
		return JsonMappers.apiMapper.valueToTree(this).hashCode();
	}

	@Override
	public String toString() {
		return "LocalFieldValues{values=" + values + '}';
	}
}
