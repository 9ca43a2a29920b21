/*
 * Adapter for a route screen that shows a route entry as a details row and every other entry as a
 * numbered checkpoint row. getItemViewType chooses the row kind from the entry type,
 * createItemViewHolder inflates the matching layout, and bindItemViewHolder stores the row number
 * before filling the row. Each bind reads the activity's current lastLocation, so refreshing the
 * adapter picks up new positions.
 */
package com.elralix.android.tracker.task;

import app.core.ContextColors;

import android.annotation.SuppressLint;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskType;
import com.elralix.android.tracker.view.recycler.ItemClickListener;

public class CheckpointListAdapter extends TaskEntryAdapter {
	private final AbstractTaskActivity activity;
	private ItemClickListener clickListener;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
		// The cast holds because createItemViewHolder only returns BaseTaskListItemViewHolder
		// subclasses.
		bindItemViewHolder((BaseTaskListItemViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public CheckpointListAdapter(AbstractTaskActivity activity, ItemClickListener clickListener) {
		super(activity);
		this.activity = activity;
		this.clickListener = clickListener;
	}

	public BaseTaskListItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// This must agree with getItemViewType(): 0 gives the route details row, which has no click listener.
		// Any other value gives a checkpoint row.
		if(viewType == 0) {
			View view = inflater.inflate(R.layout.route_details_item, parent, false);
			return new RouteDetailsViewHolder(view);
		}

		View view = inflater.inflate(R.layout.task_item, parent, false);
		// Only checkpoint rows get the click listener, so tapping the route row does nothing.
		return new CheckpointListItemViewHolder(view, clickListener);
	}

	public void bindItemViewHolder(BaseTaskListItemViewHolder holder, @SuppressLint("RecyclerView") int position) {
		// The position has to be stored before bind, because bind prints it as the counter. Route
		// rows skip this step because they are not CheckpointListItemViewHolder and the cast would
		// fail.
		if(getItemViewType(position) != 0) {
		   ((CheckpointListItemViewHolder) holder).position = position;
		}
		// lastLocation is read at bind time rather than stored, so notifyDataSetChanged rebinds
		// rows with the newest location.
		holder.bind(getEntry(position), activity.lastLocation);
	}

	@Override
	public int getItemViewType(int position) {
		// Example: for entries [route, checkpoint, checkpoint], the types are 0, 1, 1, which gives
		// one details row followed by two checkpoint rows.
		return getEntry(position).type == TaskType.route ? 0 : 1;
	}

	/**
	 * Adds the status text, its color and icon, and an optional description to the name and period
	 * shown by the base class.
	 */
	protected static class RouteDetailsViewHolder extends BaseTaskListItemViewHolder {
		@BindView(R.id.taskDescription)
		protected TextView routeDescription;
		@BindView(R.id.taskDescriptionLayout)
		protected RelativeLayout descriptionLayout;
		@BindView(R.id.taskStatus)
		protected TextView taskStatus;
		@BindView(R.id.taskStatusIcon)
		protected ImageView taskStatusIcon;

		RouteDetailsViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		@Override
		public void bind(TaskEntry entry, Location lastLocation) {
			super.bind(entry, lastLocation);

			taskStatus.setText(entry.status.getStringRes());
			taskStatus.setTextColor(ContextColors.getColor(context, entry.status.getColorId()));
			taskStatusIcon.setImageResource(entry.status.getIconId());
			// A null or empty description hides the whole layout with GONE, so it takes no space
			// in the row.
			if(!TextUtils.isEmpty(entry.description)) {
				descriptionLayout.setVisibility(View.VISIBLE);
				routeDescription.setText(entry.description);
			} else {
				descriptionLayout.setVisibility(View.GONE);
			}
		}

		@Override
		protected String getLabel(TaskEntry entry) {
			return entry.label;
		}
	}

	public static class CheckpointListItemViewHolder extends TaskListItemViewHolder {
		@BindView(R.id.taskCounter)
		protected TextView textViewCounter;
		/**
		 * The adapter position assigned by bindItemViewHolder, which is shown as the row's
		 * counter.
		 */
		protected int position;

		CheckpointListItemViewHolder(View itemView, ItemClickListener clickListener) {
			super(itemView, clickListener);
		}

		@Override
		protected String getLabel(TaskEntry entry) {
			return entry.label;
		}

		@Override
		public void bind(TaskEntry entry, Location lastLocation) {
			super.bind(entry, lastLocation);
			textViewCounter.setVisibility(View.VISIBLE);
			// The counter shows the raw adapter position. When the route entry sits at position 0,
			// the checkpoints are numbered 1, 2, and so on.
			textViewCounter.setText(String.valueOf(position));
		}
	}
}
