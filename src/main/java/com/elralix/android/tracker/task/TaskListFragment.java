/*
 * Shows the user's tasks in a swipe-refreshable list. The period, filter and sort choices come
 * from saved settings and are written back on every change. A change of period, filter or sort,
 * each onResume, and a location broadcast while sorting by distance all trigger reloadTasks.
 * reloadTasks queries storage on an I/O thread, filters the tasks, expands route tasks with their
 * start and end checkpoints, sorts them, and delivers the list to the adapter on the main thread.
 * Tapping a row opens a details screen chosen by the task's type.
 */
package com.elralix.android.tracker.task;

import app.core.Analytics;
import app.core.AppPreferences;
import app.core.DividerDecoration;
import app.core.ListTransform;
import app.core.LoadSubscription;
import app.core.LocalBroadcast;
import app.core.ServiceState;
import app.core.SubscriptionGroup;
import app.core.TaskStorage;
import app.core.TimeZoneInfo;
import app.core.UiSchedulers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;
import butterknife.Unbinder;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.task.entity.RouteStartEndTaskEntry;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskFilterType;
import com.elralix.android.tracker.task.entity.TaskListSettings;
import com.elralix.android.tracker.task.entity.TaskSortType;
import com.elralix.android.tracker.task.entity.TaskType;
import com.elralix.android.tracker.tracking.LocationTracker;
import com.elralix.android.tracker.view.recycler.ItemClickListener;
import com.elralix.android.tracker.view.recycler.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

public class TaskListFragment extends Fragment implements ItemClickListener {
	@BindView(R.id.periodSpinner)
	protected Spinner periodSpinner;
	@BindView(R.id.taskList)
	protected RecyclerViewEmptySupport taskList;
	@BindView(R.id.taskListEmpty)
	protected View emptyView;
	@BindView(R.id.taskSwipeRefresh)
	protected SwipeRefreshLayout taskRefreshLayout;
	@BindView(R.id.filterButton)
	protected ImageButton filterButton;
	@BindView(R.id.sortButton)
	protected ImageButton sortButton;
	/**
	 * Last known device position, passed to the sort comparator. It is seeded in the constructor,
	 * refreshed in onResume, and replaced by each location broadcast.
	 */
	protected Location lastLocation;
	protected Unbinder unbinder;
	protected PeriodSpinnerAdapter periodAdapter;


	private TaskListAdapter taskAdapter;
	/**
	 * The current load. It is tracked so that a new reload can remove the previous load from the
	 * group before adding its replacement.
	 */
	private LoadSubscription subscription;
	private TaskStorage taskRepository;
	/**
	 * Stays null until the first onResume, which makes reloadTasks a no-op before then.
	 */
	private SubscriptionGroup subscriptions;
	/**
	 * Loaded from preferences only while still null, so in-memory choices survive a detach and
	 * re-attach of the same fragment instance.
	 */
	private TaskListSettings settings;
	private AppPreferences trackerSettings;
	private BroadcastReceiver locationReceiver;


	public TaskListFragment() {
		lastLocation = LocationTracker.getLastLocation();
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		taskRepository = TrackerApplication.getAppComponent();
		taskAdapter = new TaskListAdapter(activity, this, this);
		trackerSettings = TrackerApplication.getPreferences();
		if (settings == null) {
			settings = trackerSettings.getTaskListSettings();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater localInflater = getActivity().getLayoutInflater();
		// Passing false leaves attaching the view to the fragment framework. The container only
		// supplies layout parameters.
		View view = localInflater.inflate(R.layout.fragment_task_list, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Binding must come before setupTaskList and the spinner setup, because both use the bound
		// views. The unbinder is released in onDestroyView.
		unbinder = ButterKnife.bind(this, view);

		setupTaskList();

		periodAdapter = new PeriodSpinnerAdapter(getActivity());
		periodSpinner.setAdapter(periodAdapter);
		// Restores the saved period. Any selection event that follows goes to onPeriodSelected,
		// which saves the settings and reloads. Before the first onResume, that reload is skipped.
		periodSpinner.setSelection(periodAdapter.positionOf(settings.period));

		taskRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshTasks();
				// The indicator is hidden right away, whether or not a sync was requested. The
				// sync itself is not awaited here.
				taskRefreshLayout.setRefreshing(false);
			}
		});
		taskRefreshLayout.setColorSchemeResources(R.color.tracker_accent);
	}

	/**
	 * The throttle timestamp is marked only after a sync is actually requested. A pull while
	 * disconnected shows a no-connection toast and does not start the 30-second wait.
	 */
	private void refreshTasks() {
		// a manual refresh is allowed at most once per 30 seconds
		if (Analytics.occurredWithin(TimeUnit.SECONDS, 30, "swipedToRefresh")) {
			Toast.makeText(getContext(), R.string.task_update_in_30_sec, Toast.LENGTH_SHORT).show();
		} else {
			if (TrackingService.getConnectionState() == ServiceState.CONNECTED) {
				Analytics.logEvent("fullTaskSync");
				TrackingService.getInstance().requestTaskSync();
				Analytics.markOccurred("swipedToRefresh");
			} else {
				Toast.makeText(getContext(), R.string.noConnection, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void setupTaskList() {
		taskList.setLayoutManager(new LinearLayoutManager(taskList.getContext()));
		taskList.setAdapter(taskAdapter);
		DividerDecoration.Builder builder = new DividerDecoration.Builder(taskList.getContext());
		taskList.addItemDecoration(((DividerDecoration.Builder) builder.colorRes(android.R.color.darker_gray)
				.sizeRes(R.dimen.task_list_divider)
				.lastDivider()
				.insideItem(true))
				.build());
		taskList.setEmptyView(emptyView);
	}

	@OnItemSelected(R.id.periodSpinner)
	public void onPeriodSelected(int position) {
		// Updates the in-memory setting first; applySettings then persists it and reloads.
		settings.period = periodAdapter.periodAt(position);

		applySettings();
	}

	@Override
	public void onItemClick(View v, int position) {
		openTaskDetails(position);
	}

	public void openTaskDetails(int position) {
		// The position is in adapter order, which is the filtered and sorted list from the last
		// load. Any type other than task opens the route details screen.
		TaskEntry task = taskAdapter.getEntry(position);
		Intent detailsIntent;
		if (task.type == TaskType.task) {
			detailsIntent = new Intent(getContext(), TaskDetailsActivity.class);
		} else {
			detailsIntent = new Intent(getContext(), RouteDetailsActivity.class);
		}
		// The id is unboxed into an int extra under "taskId", so task.id must be non-null.
		detailsIntent.putExtra("taskId", task.id.intValue());
		startActivity(detailsIntent);
	}

	/**
	 * Every period, filter and sort change passes through here, so preferences hold the latest
	 * choice before the list reloads.
	 */
	private void applySettings() {
		trackerSettings.setTaskListSettings(settings);
		reloadTasks();
	}


	@OnClick(R.id.filterButton)
	public void onFilterClick(View view) {
		PopupMenu popupMenu = new PopupMenu(getActivity(), view);
		MenuInflater inflater = popupMenu.getMenuInflater();
		inflater.inflate(R.menu.task_filter_menu, popupMenu.getMenu());
		TaskFilterType selectedMode = settings.filterType;
		// Pre-checks the entry for the current filter. If that menu id is not in the inflated
		// menu, no entry is checked.
		MenuItem item = popupMenu.getMenu().findItem(selectedMode.menuId);
		if (item != null) {
			item.setChecked(true);
		}
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				applyFilter(item);
				return true;
			}
		});
		popupMenu.show();
	}

	private void applyFilter(MenuItem item) {
		// An item that maps to no filter type (null) is ignored: settings stay unchanged and no
		// reload happens.
		TaskFilterType filterType = TaskFilterType.menuIdToFilterType(item.getItemId());
		if (filterType != null) {
			settings.filterType = filterType;
			item.setChecked(true);
			applySettings();
		}
	}


	@OnClick(R.id.sortButton)
	public void onSortClick(View view) {
		PopupMenu popupMenu = new PopupMenu(getActivity(), view);
		MenuInflater inflater = popupMenu.getMenuInflater();
		inflater.inflate(R.menu.task_sort_menu, popupMenu.getMenu());
		TaskSortType selectedMode = settings.sortType;
		MenuItem item = popupMenu.getMenu().findItem(selectedMode.menuId);
		if (item != null) {
			item.setChecked(true);
		}
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				applySort(item);
				return true;
			}
		});
		popupMenu.show();
	}

	private void applySort(MenuItem item) {
		// Follows the same rule as applyFilter: an unknown menu id leaves the sort unchanged and
		// does not reload.
		TaskSortType sortType = TaskSortType.menuIdToSortType(item.getItemId());
		if (sortType != null) {
			settings.sortType = sortType;
			item.setChecked(true);
			applySettings();
		}
	}


	@Override
	public void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter("com.elralix.android.tracker.LOCATION_RECORDED");
		// A new receiver is created on each resume and unregistered in onPause, so at most one is
		// registered while the fragment is resumed.
		locationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				lastLocation = intent.getParcelableExtra("location");
				// Only distance ordering depends on position, so for other sorts the rows are just
				// redrawn without querying storage again.
				if (settings.sortType == TaskSortType.distance) {
					reloadTasks();
				} else {
					taskAdapter.notifyDataSetChanged();
				}
			}
		};
		LocalBroadcast.get(getActivity()).register(locationReceiver, intentFilter);
		// Reads the position again, because broadcasts sent while paused were not received.
		lastLocation = LocationTracker.getLastLocation();

		subscriptions = new SubscriptionGroup();
		reloadTasks();
	}


	private void reloadTasks() {
		if (subscriptions == null) {
			return;
		}
		// Drops the previous load from the group, so only the newest load is tracked.
		if (subscription != null) {
			subscriptions.remove(subscription);
		}
		TimeZoneInfo timeZone = TimeZoneInfo.of(TimeZone.getDefault());
		// The query interval comes from the selected period in the device's default time zone,
		// widened by the sync range from preferences.
		subscription = taskRepository.getTasksInRange(settings.period.getInterval(timeZone).withSyncRange(trackerSettings.getTaskSyncRange()))
				.subscribeOn(Schedulers.io())
				.map(new ListTransform<List<TaskEntry>, List<TaskEntry>>() {
					@Override
					public List<TaskEntry> call(List<TaskEntry> tasks) {
						// Runs on the I/O thread. Each route entry blocks on two extra storage
						// queries, so a list with 3 routes makes 6 blocking lookups.
						List<TaskEntry> result = new ArrayList(tasks.size());
						for (TaskEntry t : tasks) {
							// Filtering happens before expansion, so excluded routes cost no
							// checkpoint queries.
							if (!settings.filterType.allows(t)) {
								continue;
							}
							if (t.type == TaskType.route) {
								TaskEntry start = taskRepository.getStartCheckpoint(t.id).toBlocking().first();
								TaskEntry end = taskRepository.getEndCheckpoint(t.id).toBlocking().first();
								result.add(new RouteStartEndTaskEntry(t, start, end));
							} else {
								result.add(t);
							}
						}
						// The comparator uses lastLocation, and the filter uses settings, as they
						// are when this map runs on the I/O thread, not as they were when
						// reloadTasks was called.
						Collections.sort(result, settings.sortType.getComparator(lastLocation));
						return result;
					}
				})
				.observeOn(UiSchedulers.mainThread())
				.subscribe(taskAdapter);
		subscriptions.add(subscription);
	}


	@Override
	public void onPause() {
		super.onPause();

		// Clears every tracked load and forgets the current one, so the next reload does not try
		// to remove a stale subscription.
		subscriptions.clear();
		subscription = null;

		LocalBroadcast.get(getActivity()).unregister(locationReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// unbinder is still null if onViewCreated never ran.
		if (unbinder != null) {
			unbinder.unbind();
		}
		periodAdapter = null;
	}
}
