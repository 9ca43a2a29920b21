/*
 * Screen that lists a route's checkpoints. onCreate builds a CheckpointListAdapter and sets up the
 * list. The subscription loads the route's tasks on the io scheduler and delivers them on the main
 * thread to call, which passes them to showTasks. Tapping a checkpoint opens TaskDetailsActivity
 * for that task, and each recorded location rebinds all rows.
 */
package com.elralix.android.tracker.task;

import app.core.UiSchedulers;
import core.Consumer;

import app.core.ListDivider;
import app.core.LoadSubscription;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskType;
import com.elralix.android.tracker.view.recycler.ItemClickListener;
import com.elralix.android.tracker.view.recycler.RecyclerViewEmptySupport;

import java.util.List;

import rx.schedulers.Schedulers;

public class RouteDetailsActivity extends AbstractTaskActivity implements Consumer, ItemClickListener {

	@BindView(R.id.checkpointList)
	protected RecyclerViewEmptySupport checkpointList;

	private CheckpointListAdapter adapter;

    @Override
    public void call(Object taskEntries) {
        // Receives whatever getRouteTasks emits; the unchecked cast assumes it is a list of
        // TaskEntry.
        showTasks((List) taskEntries);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_details);
		ButterKnife.bind(this);

		// The activity acts as the adapter's location source and also as its click listener.
		adapter = new CheckpointListAdapter(this, this);
		setupRecyclerView();
	}

	private void setupRecyclerView() {
		checkpointList.setLayoutManager(new LinearLayoutManager(checkpointList.getContext()));
		checkpointList.setAdapter(adapter);

		ListDivider.Builder dividerBuilder = new ListDivider.Builder(checkpointList.getContext())
				.colorRes(android.R.color.darker_gray)
				.sizeRes(R.dimen.task_list_divider)
				.showFirstDivider(true);
		// The first divider is always shown; the last one is added only when the tablet landscape
		// flag is false.
		if(!getResources().getBoolean(R.bool.isTabletLandscape)) {
			dividerBuilder.showLastDivider();
		}
		checkpointList.addItemDecoration(dividerBuilder.build());
	}

	public void openTaskDetails(int position) {
		TaskEntry entry = adapter.getEntry(position);
		// Only checkpoint entries open details, so a click at any other position is ignored.
		if(entry.type == TaskType.checkpoint) {
			Intent intent = new Intent(this, TaskDetailsActivity.class);
			intent.putExtra("taskId", entry.id.intValue());
			startActivity(intent);
		}
	}
	@Override
	protected LoadSubscription createSubscription() {
		return application.getRouteTasks(taskId)
				.subscribeOn(Schedulers.io())
				.observeOn(UiSchedulers.mainThread())
				.subscribe(this);
	}

	public void showTasks(List<TaskEntry> tasks) {
		// A null or empty list counts as not found, and the adapter keeps its previous entries.
		if(tasks == null || tasks.isEmpty()) {
			showTaskNotFound();
		} else {
			adapter.setEntries(tasks);
		}
	}

	@Override
	protected void onLocationRecorded() {
		// Rebinding every row lets each one read the new activity.lastLocation.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(View view, int position) {
		openTaskDetails(position);
	}
}
