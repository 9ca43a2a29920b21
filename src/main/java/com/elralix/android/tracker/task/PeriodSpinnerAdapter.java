/*
 * Fills a spinner with the localized name of each task period and maps between spinner positions
 * and periods.
 */
package com.elralix.android.tracker.task;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.elralix.android.tracker.task.entity.TaskPeriod;

/**
 * Spinner items for the task list periods, one per TaskPeriod in declaration order.
 */
public class PeriodSpinnerAdapter extends ArrayAdapter<String> {
	private static final TaskPeriod[] PERIODS = TaskPeriod.values();

	public PeriodSpinnerAdapter(Context context) {
		super(context, android.R.layout.simple_spinner_item);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (TaskPeriod period : PERIODS) {
			add(context.getString(period.getStringRes()));
		}
	}

	public TaskPeriod periodAt(int position) {
		// A position outside the list throws ArrayIndexOutOfBoundsException.
		return PERIODS[position];
	}

	public int positionOf(TaskPeriod period) {
		// Position equals ordinal because items were added in values() order; the third period
		// sits at position 2.
		return period.ordinal();
	}
}
