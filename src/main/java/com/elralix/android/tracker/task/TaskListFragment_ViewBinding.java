/*
 * Binds the task list fragment's period spinner, filter and sort buttons, list, empty view and
 * refresh layout using ButterKnife. It forwards spinner selections and button clicks to the
 * fragment's handlers. The three interactive views are also held here, so unbind can remove their
 * listeners after it has cleared the fragment's fields.
 */
package com.elralix.android.tracker.task;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.view.recycler.RecyclerViewEmptySupport;

public class TaskListFragment_ViewBinding implements Unbinder {
	private TaskListFragment	target;

	private View	viewPeriodSpinner;

	private View	viewFilterButton;

	private View	viewSortButton;

	public TaskListFragment_ViewBinding(final TaskListFragment target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.periodSpinner, "field 'periodSpinner' and method 'onPeriodSelected'");
		// castView fails with the quoted description if the found view is not a Spinner. A missing
		// id already fails in findRequiredView above.
		target.periodSpinner = Utils.castView(view, R.id.periodSpinner, "field 'periodSpinner'", Spinner.class);
		viewPeriodSpinner = view;
		((AdapterView<?>)view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
				// Only the selected position is forwarded to the fragment.
				target.onPeriodSelected(p2);
			}

			// Left empty, so losing the selection leaves the period setting unchanged.
			@Override
			public void onNothingSelected(AdapterView<?> p0) {
			}
		});
		view = Utils.findRequiredView(source, R.id.filterButton, "field 'filterButton' and method 'onFilterClick'");
		target.filterButton = Utils.castView(view, R.id.filterButton, "field 'filterButton'", ImageButton.class);
		viewFilterButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				// The clicked view is passed on so the fragment's popup menu can anchor to it.
				target.onFilterClick(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.sortButton, "field 'sortButton' and method 'onSortClick'");
		target.sortButton = Utils.castView(view, R.id.sortButton, "field 'sortButton'", ImageButton.class);
		viewSortButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onSortClick(p0);
			}
		});
		// These three views are only stored on the fragment; they get no listeners here.
		target.taskList = Utils.findRequiredViewAsType(source, R.id.taskList, "field 'taskList'", RecyclerViewEmptySupport.class);
		target.emptyView = Utils.findRequiredView(source, R.id.taskListEmpty, "field 'emptyView'");
		target.taskRefreshLayout = Utils.findRequiredViewAsType(source, R.id.taskSwipeRefresh, "field 'taskRefreshLayout'", SwipeRefreshLayout.class);
	}

	/**
	 * Throws on a second call. Otherwise it nulls the fragment's fields, then removes the spinner
	 * and button listeners, which capture the fragment.
	 */
	@Override
	public void unbind() {
		TaskListFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.periodSpinner = null;
		target.filterButton = null;
		target.sortButton = null;
		target.taskList = null;
		target.emptyView = null;
		target.taskRefreshLayout = null;

		((AdapterView<?>)viewPeriodSpinner).setOnItemSelectedListener(null);
		viewPeriodSpinner = null;
		viewFilterButton.setOnClickListener(null);
		viewFilterButton = null;
		viewSortButton.setOnClickListener(null);
		viewSortButton = null;
	}
}
