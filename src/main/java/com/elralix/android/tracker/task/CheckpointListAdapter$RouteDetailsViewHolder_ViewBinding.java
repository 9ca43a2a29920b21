/*
 * Binds the route details row's description text, description layout, status text and status icon
 * by id, on top of the name and period bound by the parent. Unbind clears these four fields and
 * then delegates to the parent so the inherited ones are cleared as well.
 */
package com.elralix.android.tracker.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class CheckpointListAdapter$RouteDetailsViewHolder_ViewBinding extends BaseTaskListItemViewHolder_ViewBinding {
	private CheckpointListAdapter.RouteDetailsViewHolder target;

	public CheckpointListAdapter$RouteDetailsViewHolder_ViewBinding(CheckpointListAdapter.RouteDetailsViewHolder target, View source) {
		super(target, source);
		this.target = target;

		// The field names do not match the ids here, for example routeDescription is looked up
		// from R.id.taskDescription.
		target.routeDescription = Utils.findRequiredViewAsType(source, R.id.taskDescription, "field 'routeDescription'", TextView.class);
		target.descriptionLayout = Utils.findRequiredViewAsType(source, R.id.taskDescriptionLayout, "field 'descriptionLayout'", RelativeLayout.class);
		target.taskStatus = Utils.findRequiredViewAsType(source, R.id.taskStatus, "field 'taskStatus'", TextView.class);
		target.taskStatusIcon = Utils.findRequiredViewAsType(source, R.id.taskStatusIcon, "field 'taskStatusIcon'", ImageView.class);
	}

	@Override
	public void unbind() {
		CheckpointListAdapter.RouteDetailsViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.routeDescription = null;
		target.descriptionLayout = null;
		target.taskStatus = null;
		target.taskStatusIcon = null;

		// Called last, so a repeated unbind is rejected by this class's own check before the
		// parent's check is reached.
		super.unbind();
	}
}
