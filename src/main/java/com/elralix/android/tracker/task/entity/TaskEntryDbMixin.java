package com.elralix.android.tracker.task.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.elralix.android.tracker.task.entity.form.Form;

/**
 * Maps TaskEntry onto the columns of the tasks table: the location goes into its own columns
 * (radius, address, lat, lng) and the form is kept as the formJson text.
 */
public abstract class TaskEntryDbMixin {
	@JsonUnwrapped
	public TaskLocation location;

	@JsonIgnore
	public Form form;
}
