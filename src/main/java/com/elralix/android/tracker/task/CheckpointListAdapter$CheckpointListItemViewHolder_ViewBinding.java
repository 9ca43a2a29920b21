/*
 * Binds the checkpoint row's counter view by id after the parent binding has handled the inherited
 * fields, and undoes both on unbind. Because the parent constructor runs first, inherited fields
 * are set before this class adds its own.
 */
package com.elralix.android.tracker.task;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class CheckpointListAdapter$CheckpointListItemViewHolder_ViewBinding extends TaskListItemViewHolder_ViewBinding {
	private CheckpointListAdapter.CheckpointListItemViewHolder target;

	public CheckpointListAdapter$CheckpointListItemViewHolder_ViewBinding(CheckpointListAdapter.CheckpointListItemViewHolder target, View source) {
		super(target, source);
		this.target = target;

		target.textViewCounter = Utils.findRequiredViewAsType(source, R.id.taskCounter, "field 'textViewCounter'", TextView.class);
	}

	@Override
	public void unbind() {
		CheckpointListAdapter.CheckpointListItemViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.textViewCounter = null;

		// This class's field is cleared first; the parent unbind then clears the inherited fields
		// and its own target reference.
		super.unbind();
	}
}
