package com.elralix.android.tracker.task.entity;

/**
 * The task list's chosen period, filter and sort order, stored as JSON in the preferences.
 */
public class TaskListSettings {
	public TaskPeriod period = TaskPeriod.TODAY;
	public TaskFilterType filterType = TaskFilterType.all;
	public TaskSortType sortType = TaskSortType.endTime;

	@Override
	public String toString() {
		return "TaskListSettings{period=" + period + ", filterType=" + filterType + ", sortType=" + sortType + '}';
	}
}
