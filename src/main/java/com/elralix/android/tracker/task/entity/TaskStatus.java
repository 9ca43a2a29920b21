/*
 * Lists the task states, each with a numeric code, a label string resource, an icon drawable, an
 * icon color and a flag saying whether a form may be submitted in that state. fromCode maps a code
 * back to its constant by scanning values().
 */
package com.elralix.android.tracker.task.entity;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.entity.Codeable;

public enum TaskStatus implements Codeable {

	unassigned(0, R.string.taskStatusUnassigned, R.drawable.ic_task_assigned, R.color.icon_task_blue),
	assigned(1, R.string.taskStatusAssigned, R.drawable.ic_task_assigned, R.color.icon_task_blue, true),
	done(2, R.string.taskStatusDone, R.drawable.ic_task_done, R.color.icon_task_green),
	failed(3, R.string.taskStatusFailed, R.drawable.ic_task_failed, R.color.icon_task_red),
	delayed(4, R.string.taskStatusDelayed, R.drawable.ic_task_delayed, R.color.icon_task_orange),
	arrived(5, R.string.taskStatusArrived, R.drawable.ic_task_arrived, R.color.icon_task_blue, true),
	faulty(6, R.string.taskStatusFaulty, R.drawable.ic_task_faulty, R.color.icon_task_orange);

	private final int code;
	private final int iconId;
	private final int colorId;
	private final int stringRes;
	private final boolean formSubmissionAllowed;

	/**
	 * The four-argument form sets formSubmissionAllowed to false, so only assigned and arrived
	 * allow form submission.
	 */
	TaskStatus(int code, int stringRes, int iconId, int colorId) {
		this(code, stringRes, iconId, colorId, false);
	}
	TaskStatus(int code, int stringRes, int iconId, int colorId, boolean formSubmissionAllowed) {
		this.code = code;
		this.stringRes = stringRes;
		this.iconId = iconId;
		this.colorId = colorId;
		this.formSubmissionAllowed = formSubmissionAllowed;
	}

	@Override
	public int getCode() {
		return code;
	}

	public int getIconId() {
		return iconId;
	}

	public int getColorId() {
		return colorId;
	}

	public int getStringRes() {
		return stringRes;
	}

	public boolean isFormSubmissionAllowed() {
		return formSubmissionAllowed;
	}

	/**
	 * Scans all seven constants. An unmapped code, e.g. 7 or -1, throws IllegalArgumentException
	 * rather than returning null, so callers must pass only known codes.
	 */
	public static TaskStatus fromCode(int code) {
		for (TaskStatus st : values()) {
			if (st.getCode() == code){
				return st;
			}
		}
		throw new IllegalArgumentException("Unknown task status code " + code);
	}
}
