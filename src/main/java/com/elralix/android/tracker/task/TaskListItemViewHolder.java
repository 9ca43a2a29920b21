/*
 * Fills one row of the task list from a TaskEntry and the user's location, after the base holder's
 * bind has done its part. Route rows carry their start and end checkpoints and show both addresses
 * with route icons. Plain tasks show one address with a marker. When a location is known, the row
 * shows the distance and turns an arrow toward the task.
 */
package com.elralix.android.tracker.task;

import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.task.entity.RouteStartEndTaskEntry;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.view.recycler.ItemClickListener;

class TaskListItemViewHolder extends BaseTaskListItemViewHolder {

	@BindView(R.id.statusIcon)
	protected ImageView statusIcon;
	@BindView(R.id.taskAddress)
	protected TextView taskAddress;
	@BindView(R.id.taskAddressTo)
	protected TextView taskAddressTo;
	@BindView(R.id.textViewDistance)
	protected TextView taskDistance;
	@BindView(R.id.addressIcon)
	protected ImageView addressIcon;
	@BindView(R.id.routeIcon1)
	protected ImageView routeIcon1;
	@BindView(R.id.routeIcon2)
	protected View routeIcon2;
	@BindView(R.id.directionIcon)
	protected ImageView directionIcon;
	@BindView(R.id.distanceLayout)
	protected RelativeLayout taskDistanceLayout;


	TaskListItemViewHolder(View itemView, ItemClickListener itemClickListener) {
		super(itemView, itemClickListener);
		// Binds this class's annotated views from the row view, after the base constructor has
		// run.
		ButterKnife.bind(this, itemView);
	}

	@Override
	protected String getLabel(TaskEntry task) {
		return task.label;
	}

	@Override
	public void bind(TaskEntry task, Location userLocation) {
		super.bind(task, userLocation);

		// The status icon comes from the entry's status, for routes and plain tasks alike.
		statusIcon.setImageResource(task.status.getIconId());

		if (task instanceof RouteStartEndTaskEntry) {
			RouteStartEndTaskEntry connector = (RouteStartEndTaskEntry)task;
			TaskEntry start = connector.startCheckpoint;
			TaskEntry end = connector.endCheckpoint;
			// A missing checkpoint leaves that address view empty.
			taskAddress.setText(start != null ? start.location.address : null);
			taskAddressTo.setText(end != null ? end.location.address : null);
			addressIcon.setImageResource(R.drawable.ic_task_route);
			routeIcon1.setVisibility(View.VISIBLE);
			routeIcon2.setVisibility(View.VISIBLE);
			taskAddressTo.setVisibility(View.VISIBLE);
		} else {
			// Route-only views are hidden explicitly, because holders are reused and a row that
			// last showed a route would otherwise keep them visible.
			taskAddress.setText(task.location.address);
			addressIcon.setImageResource(R.drawable.ic_marker);
			routeIcon1.setVisibility(View.GONE);
			routeIcon2.setVisibility(View.GONE);
			taskAddressTo.setVisibility(View.GONE);
		}
		if (userLocation != null) {
			taskDistanceLayout.setVisibility(View.VISIBLE);
			taskDistance.setText(task.formatDistance(context, userLocation));
			// This Location only carries the task's coordinates so bearingTo can be used; the
			// provider string plays no part in the bearing.
			Location location = new Location("dummy");
			location.setLatitude(task.location.lat);
			location.setLongitude(task.location.lng);
			// bearingTo gives degrees east of true north, from -180 to 180. A task due east gives
			// 90, which turns the arrow a quarter turn clockwise.
			directionIcon.setRotation(userLocation.bearingTo(location));
		} else {
			// With no known location, the whole distance block is hidden, including the arrow.
			taskDistanceLayout.setVisibility(View.GONE);
		}
	}
}
