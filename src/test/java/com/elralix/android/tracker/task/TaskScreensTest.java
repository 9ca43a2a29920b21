package com.elralix.android.tracker.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.PopupMenu;

import app.core.AlarmTime;
import app.core.TaskStorage;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskLocation;
import com.elralix.android.tracker.task.entity.TaskPeriod;
import com.elralix.android.tracker.task.entity.TaskStatus;
import com.elralix.android.tracker.task.entity.TaskType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TrackerApplication.class)
public class TaskScreensTest {
	private static final long HOUR = 3600 * 1000L;
	private TaskStorage storage;
	private long today;

	@Before
	public void setUp() {
		storage = TrackerApplication.getTaskStorage();
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		today = midnight.getTimeInMillis();
	}

	private static TaskEntry task(int id, TaskType type, Integer parentId, Integer order, long from, TaskStatus status) {
		TaskEntry task = new TaskEntry();
		task.id = id;
		task.type = type;
		task.parentId = parentId;
		task.order = order;
		task.label = "Task " + id;
		task.description = "";
		task.location = new TaskLocation();
		task.location.address = "Street " + id;
		task.location.radius = 100;
		task.from = new AlarmTime(from);
		task.to = new AlarmTime(from + HOUR);
		task.status = status;
		task.creationDate = new AlarmTime(from - 24 * HOUR);
		task.syncDate = new AlarmTime(from - 24 * HOUR);
		return task;
	}

	private void save(TaskEntry... tasks) {
		storage.saveTasks(Arrays.asList(tasks), null, null, false);
	}

	/** Runs the main looper until the list holds the given ids (in order) or 5 s have passed. */
	private static void assertShown(TaskEntryAdapter<?> adapter, Integer... ids) throws InterruptedException {
		List<Integer> expected = Arrays.asList(ids);
		List<Integer> shown = new ArrayList<>();
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			shown.clear();
			for (int p = 0; p < adapter.getItemCount(); p++) shown.add(adapter.getEntry(p).id);
			if (shown.equals(expected)) break;
			Thread.sleep(10);
		}
		assertEquals(expected, shown);
	}

	private TaskListFragment showTaskList() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.setTheme(R.style.AppTheme);
		TaskListFragment fragment = new TaskListFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	@Test
	public void periodShowsTodaysTasksOrAll() throws Exception {
		save(task(1, TaskType.task, null, null, today + 10 * HOUR, TaskStatus.assigned),
				task(2, TaskType.task, null, null, today + 34 * HOUR, TaskStatus.assigned));
		TaskListFragment fragment = showTaskList();
		TaskEntryAdapter<?> adapter = (TaskEntryAdapter<?>) fragment.taskList.getAdapter();

		fragment.periodSpinner.setSelection(fragment.periodAdapter.positionOf(TaskPeriod.TODAY));
		assertShown(adapter, 1);
		fragment.periodSpinner.setSelection(fragment.periodAdapter.positionOf(TaskPeriod.ALL));
		assertShown(adapter, 1, 2);
	}

	@Test
	public void unfinishedFilterDropsFinishedAndRemovedTasks() throws Exception {
		save(task(1, TaskType.task, null, null, today + 10 * HOUR, TaskStatus.assigned),
				task(3, TaskType.task, null, null, today + 12 * HOUR, TaskStatus.arrived));
		TaskListFragment fragment = showTaskList();
		TaskEntryAdapter<?> adapter = (TaskEntryAdapter<?>) fragment.taskList.getAdapter();
		fragment.periodSpinner.setSelection(fragment.periodAdapter.positionOf(TaskPeriod.TODAY));

		fragment.filerButton.performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.taskFilterMenuUnfinished));
		assertShown(adapter, 1, 3);

		// the list follows the storage: a task marked done leaves the unfinished list
		save(task(1, TaskType.task, null, null, today + 10 * HOUR, TaskStatus.done));
		assertShown(adapter, 3);

		// a pushed task change of type "removed" deletes the task from the storage
		storage.removeTask(3);
		assertShown(adapter);
	}

	@Test
	public void routeDetailsListCheckpointsInOrderAndOpenThem() throws Exception {
		long from = today + 10 * HOUR;
		save(task(10, TaskType.route, null, null, from, TaskStatus.assigned),
				task(11, TaskType.checkpoint, 10, 2, from, TaskStatus.assigned),
				task(12, TaskType.checkpoint, 10, 1, from, TaskStatus.assigned),
				task(13, TaskType.checkpoint, 10, 3, from, TaskStatus.assigned));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteDetailsActivity.class).putExtra("taskId", 10);
		RouteDetailsActivity activity = Robolectric.buildActivity(RouteDetailsActivity.class, intent).setup().get();
		TaskEntryAdapter<?> adapter = (TaskEntryAdapter<?>) activity.checkpointList.getAdapter();
		assertShown(adapter, 10, 12, 11, 13);

		activity.checkpointList.findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(TaskDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(12, opened.getIntExtra("taskId", -1));
	}
}
