/*
 * Extends the base holder's binding to look up the nine row views that TaskListItemViewHolder
 * declares. It fails at once if any id is missing or has the wrong type. unbind clears these
 * fields, then hands off to the base binding.
 */
package com.elralix.android.tracker.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class TaskListItemViewHolder_ViewBinding extends BaseTaskListItemViewHolder_ViewBinding {
	/**
	 * Kept separately from the base class's reference because it is typed to the subclass and used
	 * only to clear the subclass fields.
	 */
	private TaskListItemViewHolder	target;

	public TaskListItemViewHolder_ViewBinding(TaskListItemViewHolder target, View source) {
		// The base constructor binds the base holder's views before these lookups run.
		super(target, source);

		this.target = target;

		target.statusIcon = Utils.findRequiredViewAsType(source, R.id.statusIcon, "field 'statusIcon'", ImageView.class);
		target.taskAddress = Utils.findRequiredViewAsType(source, R.id.taskAddress, "field 'taskAddress'", TextView.class);
		target.taskAddressTo = Utils.findRequiredViewAsType(source, R.id.taskAddressTo, "field 'taskAddressTo'", TextView.class);
		target.taskDistance = Utils.findRequiredViewAsType(source, R.id.textViewDistance, "field 'taskDistance'", TextView.class);
		target.addressIcon = Utils.findRequiredViewAsType(source, R.id.addressIcon, "field 'addressIcon'", ImageView.class);
		target.routeIcon1 = Utils.findRequiredViewAsType(source, R.id.routeIcon1, "field 'routeIcon1'", ImageView.class);
		target.routeIcon2 = Utils.findRequiredView(source, R.id.routeIcon2, "field 'routeIcon2'");
		target.directionIcon = Utils.findRequiredViewAsType(source, R.id.directionIcon, "field 'directionIcon'", ImageView.class);
		target.taskDistanceLayout = Utils.findRequiredViewAsType(source, R.id.distanceLayout, "field 'taskDistanceLayout'", RelativeLayout.class);
	}

	@Override
	public void unbind() {
		TaskListItemViewHolder target = this.target;
		// A second call throws here, before the base unbind is reached.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.statusIcon = null;
		target.taskAddress = null;
		target.taskAddressTo = null;
		target.taskDistance = null;
		target.addressIcon = null;
		target.routeIcon1 = null;
		target.routeIcon2 = null;
		target.directionIcon = null;
		target.taskDistanceLayout = null;

		// Called last, so the base binding does its own check and cleanup after the subclass
		// fields are cleared.
		super.unbind();
	}
}
