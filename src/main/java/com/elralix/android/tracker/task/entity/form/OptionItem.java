package com.elralix.android.tracker.task.entity.form;

/**
 * One choice of a checkbox group, radio group or dropdown; values refer to it by index.
 */
public class OptionItem {
	public String label;

	@Override
	public String toString() {
		return "OptionItem{label='" + label + "'}";
	}
}
