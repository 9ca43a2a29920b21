/*
 * Assigns the activity's checkpointList from the content view by id and sets it back to null on
 * unbind; a second unbind throws.
 */
package com.elralix.android.tracker.task;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.view.recycler.RecyclerViewEmptySupport;

public class RouteDetailsActivity_ViewBinding implements Unbinder {
	private RouteDetailsActivity target;

	public RouteDetailsActivity_ViewBinding(RouteDetailsActivity target, View source) {
		this.target = target;

		// This throws if the layout has no view with id checkpointList or if that view is not a
		// RecyclerViewEmptySupport.
		target.checkpointList = Utils.findRequiredViewAsType(source, R.id.checkpointList, "field 'checkpointList'", RecyclerViewEmptySupport.class);
	}

	@Override
	public void unbind() {
		RouteDetailsActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.checkpointList = null;
	}
}
