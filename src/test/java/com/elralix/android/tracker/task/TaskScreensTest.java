/*
 * Exercises the task screens under Robolectric with TrackerApplication as the application. It
 * covers the task list with its period spinner, filter and sort menus and swipe refresh, plus
 * route details, task details, and the form opened from a pushed task change. Tasks are written
 * through the application's TaskStorage, and the screens read them from there. Checks therefore go
 * through polling helpers that idle the main looper until the expected ids or views appear or a
 * time limit passes. One test runs a local socket server to count the task list requests the
 * tracking service sends.
 */
package com.elralix.android.tracker.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.core.AlarmTime;
import app.core.ServiceState;
import app.core.TaskStorage;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.in.json.TaskChangedPacket;
import com.elralix.android.tracker.task.entity.RouteStartEndTaskEntry;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskLocation;
import com.elralix.android.tracker.task.entity.TaskPeriod;
import com.elralix.android.tracker.task.entity.TaskStatus;
import com.elralix.android.tracker.task.entity.TaskType;
import com.elralix.android.tracker.task.entity.TaskChangeType;
import com.elralix.android.tracker.task.entity.form.Form;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.form.TaskFormActivity;
import com.elralix.android.tracker.tracking.LocationTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = TrackerApplication.class)
public class TaskScreensTest {
	/**
	 * One hour in milliseconds: 3,600,000.
	 */
	private static final long HOUR = 3600 * 1000L;
	private TaskStorage storage;
	/**
	 * Local midnight of the current day in epoch millis, set in setUp. For example, today + 10 *
	 * HOUR is 10:00 today and today + 34 * HOUR is 10:00 tomorrow.
	 */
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

	/**
	 * Builds a task with label "Task <id>", address "Street <id>" and radius 100. Its window runs
	 * for one hour starting at from, and its creation and sync dates are a day earlier; lat and
	 * lng keep their defaults.
	 */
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
		// Saves through the same TaskStorage the screens read from. Saving a task again under an
		// existing id replaces the stored one, which the filter test relies on.
		storage.saveTasks(Arrays.asList(tasks), null, null, false);
	}

	/** Runs the main looper until the list holds the given ids (in order) or 5 s have passed. */
	private static void assertShown(TaskEntryAdapter<?> adapter, Integer... ids) throws InterruptedException {
		List<Integer> expected = Arrays.asList(ids);
		List<Integer> shown = new ArrayList<>();
		// Runs at most 500 rounds. Each round drains the main looper, reads the ids the adapter
		// holds, and stops on a match. On timeout the final assert reports the last list seen, and
		// with no ids the helper waits for an empty list.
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
		// A plain FragmentActivity hosts the fragment. The theme is set before the fragment is
		// added, so its views inflate with AppTheme, and commitNow ensures those views exist when
		// this method returns.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.setTheme(R.style.AppTheme);
		TaskListFragment fragment = new TaskListFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	/** Clicks a debounced button, then picks an item of the popup menu it opened. */
	private static void pick(View button, int itemId) {
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The popup's listener receives the menu item directly, with no view click.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
	}

	/**
	 * A form with id 5, label "Checklist" and no fields, tied to the given task.
	 */
	private static Form form(int taskId) {
		Form form = new Form();
		form.id = 5;
		form.setLabel("Checklist");
		form.setDescription("");
		form.setTaskId(taskId);
		form.setFields(new ArrayList<FormField<?>>());
		return form;
	}

	@Test
	public void periodShowsTodaysTasksOrAll() throws Exception {
		// Task 1 starts at 10:00 today and task 2 at 10:00 tomorrow, so TODAY shows only 1 while
		// ALL shows both.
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
		// Task 3 is arrived, which still counts as unfinished.
		save(task(1, TaskType.task, null, null, today + 10 * HOUR, TaskStatus.assigned),
				task(3, TaskType.task, null, null, today + 12 * HOUR, TaskStatus.arrived));
		TaskListFragment fragment = showTaskList();
		TaskEntryAdapter<?> adapter = (TaskEntryAdapter<?>) fragment.taskList.getAdapter();
		fragment.periodSpinner.setSelection(fragment.periodAdapter.positionOf(TaskPeriod.TODAY));

		// The filter button opens a popup, and its listener is handed the Unfinished item.
		fragment.filterButton.performClick();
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

	/** Route 10 with checkpoints 12, 11 and 13 in that order. */
	private void saveRouteWithThreeCheckpoints(long from) {
		// Orders 1, 2 and 3 go to ids 12, 11 and 13, so a list sorted by order differs from one
		// sorted by id.
		save(task(10, TaskType.route, null, null, from, TaskStatus.assigned),
				task(11, TaskType.checkpoint, 10, 2, from, TaskStatus.assigned),
				task(12, TaskType.checkpoint, 10, 1, from, TaskStatus.assigned),
				task(13, TaskType.checkpoint, 10, 3, from, TaskStatus.assigned));
	}

	@Test
	public void routeDetailsListCheckpointsInOrderAndOpenThem() throws Exception {
		long from = today + 10 * HOUR;
		saveRouteWithThreeCheckpoints(from);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteDetailsActivity.class).putExtra("taskId", 10);
		RouteDetailsActivity activity = Robolectric.buildActivity(RouteDetailsActivity.class, intent).setup().get();
		TaskEntryAdapter<?> adapter = (TaskEntryAdapter<?>) activity.checkpointList.getAdapter();
		// The route itself comes first, then its checkpoints by order, so position 1 is checkpoint
		// 12.
		assertShown(adapter, 10, 12, 11, 13);

		activity.checkpointList.findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(TaskDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(12, opened.getIntExtra("taskId", -1));
	}

	@Test
	public void sortAndFilterChoicesSurviveARestartOfTheList() throws Exception {
		long from = today + 10 * HOUR;
		TaskEntry b = task(2, TaskType.task, null, null, from, TaskStatus.assigned);
		b.label = "Bravo";
		TaskEntry a = task(3, TaskType.task, null, null, from, TaskStatus.assigned);
		a.label = "Alpha";
		a.to = new AlarmTime(from + 2 * HOUR);
		// Task 1 is done and drops out of Unfinished. Of the two tasks left, Alpha (id 3) sorts
		// before Bravo (id 2).
		save(task(1, TaskType.task, null, null, from, TaskStatus.done), b, a);
		TaskListFragment fragment = showTaskList();
		pick(fragment.sortButton, R.id.taskSortMenuAlphabetically);
		pick(fragment.filterButton, R.id.taskFilterMenuUnfinished);
		assertShown((TaskEntryAdapter<?>) fragment.taskList.getAdapter(), 3, 2);

		// A new fragment instance shows the same order, so the sort and filter choices outlive the
		// fragment that set them.
		fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
		TaskListFragment again = showTaskList();
		assertShown((TaskEntryAdapter<?>) again.taskList.getAdapter(), 3, 2);
	}

	@Test
	public void routeRowShowsItsStartAndEndCheckpoints() throws Exception {
		long from = today + 10 * HOUR;
		saveRouteWithThreeCheckpoints(from);
		TaskListFragment fragment = showTaskList();
		// Checkpoints get no rows of their own in the task list; only route 10 is shown.
		assertShown((TaskEntryAdapter<?>) fragment.taskList.getAdapter(), 10);
		// Measure and layout make the RecyclerView create its view holders. Without them,
		// findViewHolderForAdapterPosition returns null.
		fragment.taskList.measure(1080, 2000);
		fragment.taskList.layout(0, 0, 1080, 2000);

		TaskListItemViewHolder row = (TaskListItemViewHolder) fragment.taskList.findViewHolderForAdapterPosition(0);
		// The route row shows the address of its first checkpoint by order (12) and of its last
		// (13).
		assertEquals("Street 12", row.taskAddress.getText().toString());
		assertEquals("Street 13", row.taskAddressTo.getText().toString());
		assertEquals(View.VISIBLE, row.taskAddressTo.getVisibility());

		// the same row bound to a route without checkpoints keeps no earlier address
		row.bind(new RouteStartEndTaskEntry(task(14, TaskType.route, null, null, from, TaskStatus.assigned), null, null), null);
		assertEquals("", row.taskAddress.getText().toString());
		assertEquals("", row.taskAddressTo.getText().toString());
	}

	@Test
	public void swipeToRefreshAsksTheServerForTheListOncePer30Seconds() throws Exception {
		// Port 0 lets the system pick a free loopback port, with a backlog of 1. The app is then
		// pointed at that port through the custom server preferences.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("custom_server", true)
				.putString("server_address", "localhost")
				.putString("server_port", "" + server.getLocalPort())
				.commit();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		AtomicInteger listCalls = new AtomicInteger();
		// Reads frames made of a two-byte unsigned length followed by that many bytes, and counts
		// the task/list calls. ISO-8859-1 maps each byte to one char, so any payload decodes and
		// the ASCII action name can be found in it. The loop ends when a read throws.
		Thread serverThread = new Thread(() -> {
			try (Socket client = server.accept()) {
				DataInputStream in = new DataInputStream(client.getInputStream());
				while (true) {
					byte[] payload = new byte[in.readUnsignedShort()];
					in.readFully(payload);
					// API_CALL (type 11) for the action "task/list"
					if (payload[0] == 11 && new String(payload, StandardCharsets.ISO_8859_1).contains("task/list")) {
						listCalls.incrementAndGet();
					}
				}
			} catch (IOException closed) {
				// the test is over
			}
		});
		serverThread.setDaemon(true);
		serverThread.start();
		// The service is created and started directly, so it connects with the preferences written
		// above.
		ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
		try {
			// Waits up to 200 rounds of 25 ms, about five seconds, for the connection to come up.
			for (int i = 0; i < 200 && TrackingService.getConnectionState() != ServiceState.CONNECTED; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(25);
			}
			TaskListFragment fragment = showTaskList();
			SwipeRefreshLayout.OnRefreshListener swipe =
					ReflectionHelpers.getField(fragment.taskRefreshLayout, "mListener");
			// With -1 the helper waits for the count to settle, and any list calls already made
			// become the baseline.
			int before = waitForCalls(listCalls, -1);

			// The first refresh sends one more task/list call. A second refresh within 30 seconds
			// only shows the task_update_in_30_sec toast and sends nothing.
			swipe.onRefresh();
			assertEquals(before + 1, waitForCalls(listCalls, before + 1));
			swipe.onRefresh();
			assertEquals(app.getString(R.string.task_update_in_30_sec), ShadowToast.getTextOfLatestToast());
			assertEquals(before + 1, listCalls.get());
		} finally {
			// These run even when an assert fails: the service is destroyed and the listening
			// socket closed.
			service.destroy();
			server.close();
		}
	}

	/** Waits up to 2 s for the count to reach the expected value (or, for -1, to settle). */
	private static int waitForCalls(AtomicInteger calls, int expected) throws InterruptedException {
		// Polls 40 times at 50 ms intervals. With -1 it stops when two reads in a row are equal
		// and above zero. For example, reads of 0, 1, 1 stop at the third and return 1, while a
		// count that stays 0 runs the full 2 s and returns 0.
		int last = -1;
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			int now = calls.get();
			if (expected >= 0 ? now == expected : (now == last && now > 0)) break;
			last = now;
		}
		return calls.get();
	}

	@Test
	public void pushedFormChangeNotificationOpensTheTaskForm() throws Exception {
		TaskEntry task = task(20, TaskType.task, null, null, System.currentTimeMillis() - HOUR, TaskStatus.assigned);
		save(task);
		// The service is only instantiated, without onCreate or onStartCommand, and the connection
		// below is built around it.
		TrackingService service = Robolectric.buildService(TrackingService.class).get();
		TaskChangedPacket packet = new TaskChangedPacket();
		// A form_attached change for task 20 carrying form 5, executed against a connection that
		// wraps the service.
		packet.changeType = TaskChangeType.form_attached;
		packet.taskId = 20;
		packet.setForms(Collections.singletonList(form(20)));

		packet.execute(new app.core.TrackerConnection("localhost", 1, service, null, 0));

		NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The form notification is posted with id 4.
		Notification notification = shadowOf(notifications).getNotification(4);
		assertNotNull(notification);
		// The content intent holds a stack of intents. The last one opens TaskFormActivity, and
		// the one before it carries taskId 20.
		Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
		Intent target = stack[stack.length - 1];
		assertEquals(TaskFormActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(20, stack[stack.length - 2].getIntExtra("taskId", -1));
		TaskFormActivity form = Robolectric.buildActivity(TaskFormActivity.class, target).setup().get();
		// Waits up to 300 rounds of 10 ms for the form header, which appears only after the form
		// has loaded.
		for (int i = 0; i < 300 && form.findViewById(R.id.formHeader) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("Checklist", ((TextView) form.findViewById(R.id.formHeader)).getText().toString());
	}

	@Test
	public void detailsShowDistanceAndDirectionAndOpenNavigationAndForm() throws Exception {
		TaskEntry task = task(30, TaskType.task, null, null, System.currentTimeMillis() - HOUR, TaskStatus.assigned);
		// The task lies 0.5 degrees of longitude east of the device position set below, at the
		// same latitude. At 52 degrees north that is about 34.3 km, on a bearing of 90 degrees.
		task.location.lat = 52.0;
		task.location.lng = 13.5;
		task.form = form(30);
		save(task);
		Location here = new Location("gps");
		here.setLatitude(52.0);
		here.setLongitude(13.0);
		// The last known location is a private static field of LocationTracker, so it is set by
		// reflection.
		ReflectionHelpers.setStaticField(LocationTracker.class, "lastLocation", here);
		// Registering a resolver for this google.navigation intent lets the directions button find
		// a handler. The intent it starts must carry the same URI.
		Intent nav = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=52.0,13.5"));
		ResolveInfo navigator = new ResolveInfo();
		navigator.activityInfo = new ActivityInfo();
		navigator.activityInfo.packageName = "org.example.navigator";
		navigator.activityInfo.name = "Navigator";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(nav, navigator);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class).putExtra("taskId", 30);
		TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
		// The task loads after setup, and entry stays null until it has.
		for (int i = 0; i < 300 && details.entry == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		assertEquals("Task 30", details.taskName.getText().toString());
		// Commas are turned into dots so the check holds in locales that use a decimal comma.
		assertEquals("34.3 km", details.taskDistance.getText().toString().replace(',', '.'));
		// Allows one degree of tolerance around due east.
		assertEquals(90, details.directionIcon.getRotation(), 1);
		details.findViewById(R.id.directionsButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(nav.getData(), shadowOf(details).getNextStartedActivity().getData());
		// The task has a form, so tapping the form container opens TaskFormActivity for task 30.
		details.formContainer.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent form = shadowOf(details).getNextStartedActivity();
		assertEquals(TaskFormActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(30, form.getIntExtra("taskId", -1));
	}
}
