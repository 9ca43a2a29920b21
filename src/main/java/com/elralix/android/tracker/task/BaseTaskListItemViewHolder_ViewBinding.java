/*
 * Connects BaseTaskListItemViewHolder to its layout by assigning taskName and taskPeriod from the
 * row view by id, and sets them back to null on unbind. findRequiredViewAsType throws if a view is
 * missing or has the wrong type, and the quoted field name appears in that error.
 */
package com.elralix.android.tracker.task;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class BaseTaskListItemViewHolder_ViewBinding implements Unbinder {
	private BaseTaskListItemViewHolder target;

	public BaseTaskListItemViewHolder_ViewBinding(BaseTaskListItemViewHolder target, View source) {
		this.target = target;

		target.taskName = Utils.findRequiredViewAsType(source, R.id.taskName, "field 'taskName'", TextView.class);
		target.taskPeriod = Utils.findRequiredViewAsType(source, R.id.taskPeriod, "field 'taskPeriod'", TextView.class);
	}

	@Override
	public void unbind() {
		BaseTaskListItemViewHolder target = this.target;
		// Unbinding twice throws, because the first call has already cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.taskName = null;
		target.taskPeriod = null;
	}
}
