/*
 * Task list filters, each tied to a menu item id and deciding for each task whether it is shown;
 * the menu id maps back to a filter through a linear search of the values.
 */
package com.elralix.android.tracker.task.entity;

import com.elralix.android.tracker.R;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum TaskFilterType {
	all(R.id.taskFilterMenuAll) {
		@Override
		public boolean allows(TaskEntry task) {
			return true;
		}
	},
	finished(R.id.taskFilterMenuFinished) {
		@Override
		public boolean allows(TaskEntry task) {
			// A task with no status passes neither finished nor unfinished; only all shows it.
			return task.status != null && FINISHED_STATUSES.contains(task.status);
		}
	},
	unfinished(R.id.taskFilterMenuUnfinished) {
		@Override
		public boolean allows(TaskEntry task) {
			return task.status != null && !FINISHED_STATUSES.contains(task.status);
		}
	};

	/**
	 * Statuses counted as finished; any other non-null status counts as unfinished.
	 */
	public static final Set<TaskStatus> FINISHED_STATUSES = Collections.unmodifiableSet(
		EnumSet.of(TaskStatus.done, TaskStatus.failed, TaskStatus.delayed, TaskStatus.faulty)
	);

	public final int menuId;

	private TaskFilterType(int menuId) {
		this.menuId = menuId;
	}

	public static TaskFilterType menuIdToFilterType(int menuId) {
		for (TaskFilterType filterType : values()) {
			if (filterType.menuId == menuId) {
				return filterType;
			}
		}
		// Null when no filter uses the given menu id.
		return null;
	}

	public abstract boolean allows(TaskEntry task);
	
}
