/*
 * RecyclerView adapter base that shows a list of task entries and also accepts new lists as a
 * Consumer, so it can be handed straight to whatever emits entry lists. Each new list replaces the
 * old one whole and every row is redrawn.
 */
package com.elralix.android.tracker.task;

import core.Consumer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.elralix.android.tracker.task.entity.TaskEntry;

import java.util.Collections;
import java.util.List;

/**
 * @param <VH>
 *            type of view holder, usually
 *            {@linkplain com.elralix.android.tracker.task.TaskListItemViewHolder}
 * 
 */
public abstract class TaskEntryAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements
		Consumer<List<TaskEntry>> {
	/**
	 * Empty until the first list arrives, so the item count starts at zero.
	 */
	private List<TaskEntry>   entries = Collections.emptyList();
	protected final LayoutInflater inflater;

	public TaskEntryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// Row ids come from each entry's id, letting the view keep rows matched across full list
		// replacements.
		setHasStableIds(true);
	}

	public void setEntries(List<TaskEntry> entries) {
		this.entries = entries;
		notifyDataSetChanged();
	}

	public TaskEntry getEntry(int position) {
		return entries.get(position);
	}

	@Override
	public int getItemCount() {
		return entries.size();
	}

	@Override
	public long getItemId(int position) {
		return getEntry(position).id;
	}
	
	@Override
	public void call(List<TaskEntry> value) {
		setEntries(value);
	}

}
