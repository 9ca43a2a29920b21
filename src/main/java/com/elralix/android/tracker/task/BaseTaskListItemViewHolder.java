/*
 * Base row holder for the task lists: it looks up the name and period views, fills them from a
 * TaskEntry, and can forward row taps to an ItemClickListener along with the row's adapter
 * position. Subclasses supply the label through getLabel and extend bind for their extra views.
 */
package com.elralix.android.tracker.task;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.view.recycler.ItemClickListener;

public abstract class BaseTaskListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	@BindView(R.id.taskName)
	protected TextView taskName;
	@BindView(R.id.taskPeriod)
	protected TextView taskPeriod;

	protected final Context context;
	/**
	 * Stays null when the holder is built without a listener, and in that case no click listener
	 * is set on itemView, so onClick only runs when this field is set.
	 */
	private ItemClickListener clickListener;

	BaseTaskListItemViewHolder(View itemView) {
		this(itemView, null);
	}

	BaseTaskListItemViewHolder(View itemView, ItemClickListener clickListener) {
		super(itemView);
		ButterKnife.bind(this, itemView);
		context = itemView.getContext();
		if(clickListener != null) {
			this.clickListener = clickListener;
			itemView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		clickListener.onItemClick(view, getAdapterPosition());
	}

	/**
	 * The base version ignores lastLocation; subclasses that override bind receive it so they can
	 * show location-dependent data.
	 */
	public void bind(TaskEntry entry, Location lastLocation) {
		taskName.setText(getLabel(entry));
		taskPeriod.setText(entry.formatPeriod(context));
	}

	protected abstract String getLabel(TaskEntry entry);
}
