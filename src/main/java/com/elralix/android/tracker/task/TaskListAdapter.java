/*
 * Concrete task-list adapter that inflates one task row layout per item, gives each row the click
 * listener, and binds it to its entry together with the owning fragment's latest location.
 */
package com.elralix.android.tracker.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.view.recycler.ItemClickListener;

class TaskListAdapter extends TaskEntryAdapter<TaskListItemViewHolder> {
	private final TaskListFragment fragment;
	private ItemClickListener clickListener;
	
	@Override
	public void onBindViewHolder(TaskListItemViewHolder h, int position) {
		bindItemViewHolder(h, position);
	}

	@Override
	public TaskListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	TaskListAdapter(Context context, TaskListFragment fragment, ItemClickListener clickListener) {
		super(context);
		this.fragment = fragment;
		this.clickListener = clickListener;
	}

	public TaskListItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with attachToRoot false lets the row take the parent's layout
		// parameters without adding it to the parent yet.
		View view = inflater.inflate(R.layout.task_item, parent, false);
		return new TaskListItemViewHolder(view, clickListener);
	}

	public void bindItemViewHolder(TaskListItemViewHolder holder, int position) {
		// The fragment's location is read at bind time, so a row shows its distance from whatever
		// location the fragment held when the row was last bound.
		holder.bind(getEntry(position), fragment.lastLocation);
	}

}
