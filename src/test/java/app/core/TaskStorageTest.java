/*
 * Tests TaskStorage on a TaskDatabaseHelper over the Robolectric application. It covers purging on
 * save, route ordering, keeping local field values across syncs, cursor closing and re-notifying
 * list subscribers. Queries return observables; most tests take the first value with
 * toBlocking().first(), and the last subscribes and waits on a queue. Every task from task() runs
 * from day 12 to day 13, inside the day 10 to day 20 range used for range queries.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskStatus;
import com.elralix.android.tracker.task.entity.TaskType;
import com.elralix.android.tracker.task.entity.file.UploadState;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.text.TextValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import core.Consumer;

@RunWith(RobolectricTestRunner.class)
public class TaskStorageTest {
    /**
     * Milliseconds per day; the long literal keeps the product in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final DateRange range = new DateRange(new AlarmTime(10 * DAY), new AlarmTime(20 * DAY));
    private TaskStorage storage;

    @Before
    public void open() {
        // Each test gets a new storage on the application's database helper.
        storage = new TaskStorage(new TaskDatabaseHelper(RuntimeEnvironment.getApplication()));
    }

    /**
     * Fills every field the tests read back. The label is "Task " plus the id, and only id, type,
     * parent, order and sync date vary between tasks.
     */
    private static TaskEntry task(int id, TaskType type, Integer parentId, Integer order, long syncDate) {
        TaskEntry task = new TaskEntry();
        task.id = id;
        task.type = type;
        task.parentId = parentId;
        task.order = order;
        task.label = "Task " + id;
        task.description = "";
        task.from = new AlarmTime(12 * DAY);
        task.to = new AlarmTime(13 * DAY);
        task.status = TaskStatus.assigned;
        task.creationDate = new AlarmTime(DAY);
        task.syncDate = new AlarmTime(syncDate);
        return task;
    }

    private static List<Integer> ids(List<TaskEntry> tasks) {
        List<Integer> ids = new ArrayList<>();
        for (TaskEntry task : tasks) ids.add(task.id);
        return ids;
    }

    @Test
    public void savingSmallerListForRangePurgesMissingTask() {
        // Both tasks are saved with sync time 1000.
        storage.saveAndPurgeTasks(Arrays.asList(task(1, TaskType.task, null, null, 1000), task(2, TaskType.task, null, null, 1000)),
                new AlarmTime(1000), null);
        assertEquals(Arrays.asList(1, 2), ids(storage.getTasksInRange(range).toBlocking().first()));

        // The second save lists only task 1 with a later sync time. Task 2 is still in the range
        // but absent from the list, so it is removed.
        storage.saveAndPurgeTasks(Arrays.asList(task(1, TaskType.task, null, null, 2000)), new AlarmTime(2000), null);
        assertEquals(Arrays.asList(1), ids(storage.getTasksInRange(range).toBlocking().first()));
    }

    @Test
    public void routeCheckpointsComeBackInOrder() {
        storage.saveTasks(Arrays.asList(task(10, TaskType.route, null, null, 1000),
                task(11, TaskType.checkpoint, 10, 2, 1000),
                task(12, TaskType.checkpoint, 10, 1, 1000),
                task(13, TaskType.checkpoint, 10, 3, 1000)), null, null, false);

        // The route comes first, then its checkpoints by their order field: 12 has 1, 11 has 2 and
        // 13 has 3. This is neither id nor insert order.
        assertEquals(Arrays.asList(10, 12, 11, 13), ids(storage.getRouteTasks(10).toBlocking().first()));
        // The start checkpoint is the one with the lowest order, 12, and the end checkpoint the
        // one with the highest, 13.
        assertEquals(12, (int) storage.getStartCheckpoint(10).toBlocking().first().id);
        assertEquals(13, (int) storage.getEndCheckpoint(10).toBlocking().first().id);
        // 12 is a checkpoint and not a route, so it has no start checkpoint, and the first value
        // is null.
        assertEquals(null, storage.getStartCheckpoint(12).toBlocking().first());
    }

    @Test
    public void savedFieldValuesComeBackWithTaskAfterResync() throws Exception {
        storage.saveTasks(Arrays.asList(task(1, TaskType.task, null, null, 1000)), null, null, false);
        LocalFieldValues values = new LocalFieldValues();
        TextValue text = new TextValue();
        text.value = "entered";
        values.values.put("comment", text);
        storage.saveFieldValues(1, values);

        // A later sync of the same task keeps what was entered on the device.
        storage.saveTasks(Arrays.asList(task(1, TaskType.task, null, null, 2000)), null, null, false);
        TaskEntry stored = storage.getTask(1).toBlocking().first();
        assertNotNull(stored.localFields);
        assertEquals("entered", ((TextValue) stored.localFields.values.get("comment")).value);
    }

    @Test
    public void savingTasksAndLoadingAMissingTaskCloseTheirCursors() throws Exception {
        final List<Cursor> cursors = new ArrayList<>();
        TaskDatabaseHelper helper = new TaskDatabaseHelper(RuntimeEnvironment.getApplication());
        // The cursor factory records every cursor the database opens, so the test can count them
        // and check that each is closed.
        helper.setOpenParams(new SQLiteDatabase.OpenParams.Builder().setCursorFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                Cursor cursor = new SQLiteCursor(driver, editTable, query);
                cursors.add(cursor);
                return cursor;
            }
        }).build());
        storage = new TaskStorage(helper);

        storage.saveTasks(Arrays.asList(task(1, TaskType.task, null, null, 1000), task(2, TaskType.task, null, null, 1000)), null, null, false);
        try {
            // There is no task 3, and the call throws NullPointerException, which the test expects
            // and ignores; the cursor it opened must still be closed.
            storage.setUploadState(3, "3:a", UploadState.SUCCESS); // no task 3
        } catch (NullPointerException expected) {
        }
        // Saving two tasks and the failed update open three cursors in all, and each must be
        // closed.
        assertEquals(3, cursors.size());
        for (Cursor cursor : cursors) assertTrue(cursor.isClosed());
    }

    @Test
    public void taskListSubscriberIsCalledAgainAfterSave() throws Exception {
        final BlockingQueue<List<TaskEntry>> results = new LinkedBlockingQueue<>();
        // The subscriber gets the current list and then a new one after each save. Values may
        // arrive asynchronously, hence the blocking queue with 5-second waits.
        LoadSubscription subscription = storage.getTasksInRange(range).subscribe(new Consumer<List<TaskEntry>>() {
            @Override
            public void call(List<TaskEntry> tasks) {
                results.add(tasks);
            }
        });
        // The empty database gives an empty first list.
        assertTrue(results.poll(5, TimeUnit.SECONDS).isEmpty());

        storage.saveTasks(Arrays.asList(task(1, TaskType.task, null, null, 1000)), null, null, false);
        assertEquals(Arrays.asList(1), ids(results.poll(5, TimeUnit.SECONDS)));
        // Unsubscribing ends the notifications for this subscriber.
        subscription.unsubscribe();
    }
}
