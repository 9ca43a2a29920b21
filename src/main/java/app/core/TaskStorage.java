/*
 * Persists task entries and their upload and form state in the tasks table through an
 * ObservableDatabase wrapper that runs reactive queries on the IO scheduler. Rows are written by
 * converting TaskEntry objects with RowMapper and read back by the shared TaskEntryMapper.
 * createQuery results are ResultStreams bound to the tasks table, while loadTask, loadUploads and
 * taskExists run plain one-shot queries inside the mutating methods. Multi-step changes (batch
 * saves, upload edits) run in a transaction ended in finally, and public writers synchronize on
 * the instance.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.file.UploadState;
import com.elralix.android.tracker.task.entity.file.UploadsHolder;
import com.elralix.android.tracker.task.entity.form.Form;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField;
import com.elralix.android.tracker.task.entity.form.file.AbstractFileValue;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rx.schedulers.Schedulers;

public class TaskStorage {
    /**
     * Shared by every TaskStorage instance; it logs every executed query at debug level.
     */
    private static final ObservableDatabaseFactory databaseFactory = ObservableDatabaseFactory.create(new ObservableDatabaseFactory.QueryLogger() {
        @Override
        public void log(String message) {
            Logger.debug(message);
        }
    });
    private static final TaskEntryMapper taskMapper = new TaskEntryMapper();

    /**
     * A low-level API for raw SQL queries.
     */
    private final ObservableDatabase storage;

    public TaskStorage(TaskDatabaseHelper dbHelper) {
        this.storage = databaseFactory.wrap(dbHelper, Schedulers.io());
    }

    /**
     * Inserts or updates each task by id, then optionally purges stale rows, all in one
     * transaction. When dontOverrideNullForm is set and a task arrives without a form, the stored
     * formJson column is kept rather than nulled.
     */
    public synchronized void saveTasks(List<TaskEntry> tasks, AlarmTime syncTime, Integer parentId, boolean dontOverrideNullForm) {
        final ObservableDatabase.Transaction transaction = storage.newTransaction();
        try {
            for (TaskEntry task : tasks) {
                final ContentValues content = RowMapper.toContentValues(task);
                if (taskExists(task.id)) {
                    if (dontOverrideNullForm && task.form == null) {
                        // The key must be backtick-quoted to match the keys
                        // RowMapper.toContentValues produces.
                        content.remove('`' + "formJson" + '`');
                    }
                    storage.update(
                            "tasks",
                            content,
                            "id = ?", new String[]{String.valueOf(task.id)});
                    if (task.form != null && task.form.containsFileFields()) {
                        // Only for updated tasks whose form has file fields: uploads no longer
                        // matching a file in task.files are dropped.
                        pruneUploads(task);
                    }
                } else {
                    storage.insert("tasks", content);
                }
            }

            if (syncTime != null) {
                final String timeString = String.valueOf(syncTime.getMillis());

                if (parentId == null) {
                    // Purge non-fresh
                    storage.delete(
                            "tasks",
                            "syncDate < ?", timeString);
                } else {
                    // Purge non-fresh entries of the given task and its subtasks
                    final String parentIdString = String.valueOf(parentId);
                    // Scoped purge: only the parent row and rows whose parentId is the parent,
                    // direct children only.
                    storage.delete(
                            "tasks",
                            "syncDate < ? AND (id = ? OR parentId = ?)", timeString, parentIdString, parentIdString);
                }
            }

            transaction.markSuccessful();
        } finally {
            // If an exception escapes before markSuccessful, end() closes the transaction without
            // marking it successful.
            transaction.end();
        }
    }

    /**
     * Runs inside saveTasks' transaction. A task with no files list keeps none of its uploads,
     * since every upload is then checked against an empty list. A load failure is logged and the
     * task's uploads stay untouched.
     */
    private void pruneUploads(TaskEntry task) {
        final List<FileInfo> fileFields;
        if (task.files == null) {
            fileFields = Collections.emptyList();
        } else {
            fileFields = task.files.getFiles();
        }

        final UploadsHolder uploads;
        try {
            uploads = loadUploads(task.id);
        } catch (IOException e) {
            Logger.errorTrace(e);
            return;
        }

        if (uploads == null) return;

        final Iterator<ExtendedUploadCredentials> it = uploads.getList().iterator();
        while (it.hasNext()) {
            final ExtendedUploadCredentials upload = it.next();
            if (!upload.hasCorrespondingFile(fileFields)) {
                // Remove
                it.remove();
            }
        }
        try {
            setUploads(task.id, uploads);
        } catch (JsonProcessingException e) {
            Logger.errorTrace(e);
        }
    }

    public synchronized void saveAndPurgeTasks(List<TaskEntry> tasks, AlarmTime syncTime, Integer remoteScopeId) {
        // Always overwrites forms, including with null, because dontOverrideNullForm is false.
        saveTasks(tasks, syncTime, remoteScopeId, false);
    }

    public synchronized void setTaskForm(int taskId, Form form) throws JsonProcessingException {
        final ContentValues content = new ContentValues();
        // A null form clears the stored JSON instead of writing the literal text "null".
        if (form == null) {
            content.putNull("formJson");
        } else {
            content.put("formJson", JsonMappers.apiMapper.writeValueAsString(form));
        }

        storage.update(
                "tasks",
                content,
                "id = ?", new String[]{String.valueOf(taskId)});
    }

    private boolean taskExists(int taskId) {
        final Cursor cursor = storage.query("SELECT 1 FROM `tasks` WHERE id = ?", new String[]{String.valueOf(taskId)});

        // SELECT 1 avoids reading full rows; a null cursor counts as "not found".
        final boolean exists = cursor != null && cursor.getCount() > 0;
        if (cursor != null) cursor.close();
        return exists;
    }

    public synchronized void removeTask(int taskId) {
        // Deletes the task and rows whose parentId is it, direct children only.
        storage.delete(
                "tasks",
                "id = ? OR parentId = ?", String.valueOf(taskId), String.valueOf(taskId));
    }

    public ResultStream<List<TaskEntry>> getTasksInRange(DateRange dateRange) {
        return queryTasksBetween(dateRange.getFrom(), dateRange.getTo());
    }

    private ResultStream<List<TaskEntry>> queryTasksBetween(AlarmTime from, AlarmTime to) {
        // Overlap test: a task is included when it ends at or after the range start and begins at
        // or before the range end. Example: for range [10, 20], a task spanning [5, 12] is
        // included and one spanning [21, 30] is not. Only types 0 and 1 are returned.
        return storage.createQuery("tasks",
                "SELECT * FROM `tasks` WHERE `to` >= ? AND `from` <= ? AND `type` IN (0, 1)",
                new String[]{String.valueOf(from.getMillis()), String.valueOf(to.getMillis())}
        ).mapToList(taskMapper);
    }

    public synchronized ResultStream<TaskEntry> getStartCheckpoint(int parentId) {
        // Picks the type 2 child with the smallest "order"; emits null when the parent has none.
        return storage.createQuery(
                "tasks",
                "SELECT * FROM tasks WHERE parentId = ? AND type = 2 ORDER BY \"order\" ASC LIMIT 1",
                new String[]{String.valueOf(parentId)})
                .mapToOneOrDefault(taskMapper, null);
    }

    public synchronized ResultStream<TaskEntry> getEndCheckpoint(int parentId) {
        // Same as getStartCheckpoint but takes the largest "order".
        return storage.createQuery(
                "tasks",
                "SELECT * FROM tasks WHERE parentId = ? AND type = 2 ORDER BY \"order\" DESC LIMIT 1",
                new String[]{String.valueOf(parentId)}
        ).mapToOneOrDefault(taskMapper, null);
    }

    public synchronized ResultStream<TaskEntry> getTask(int taskId) {
        // Restricted to types 0 and 2; findTask drops the type filter.
        return storage.createQuery(
                "tasks",
                "SELECT * FROM tasks WHERE id = ? AND type IN (0, 2) LIMIT 1",
                new String[]{String.valueOf(taskId)}
        ).mapToOneOrDefault(taskMapper, null);
    }

    /**
     * The task or checkpoint whose form is shown; emits again after every write to the tasks table.
     */
    public ResultStream<TaskEntry> observeTask(int taskId) {
        return getTask(taskId);
    }

    private TaskEntry loadTask(int taskId) throws IOException {
        // Synchronous counterpart of getTask, used inside transactions; returns null when no
        // matching row exists.
        final Cursor cursor = storage.query(
                "SELECT * FROM tasks WHERE id = ? AND type IN (0, 2) LIMIT 1",
                new String[]{String.valueOf(taskId)}
        );

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        TaskEntry task = taskMapper.apply(cursor);
        cursor.close();
        return task;
    }

    public synchronized ResultStream<TaskEntry> findTask(int taskId) {
        return storage.createQuery(
                "tasks",
                "SELECT * FROM tasks WHERE id = ? LIMIT 1",
                new String[]{String.valueOf(taskId)}
        ).mapToOneOrDefault(taskMapper, null);
    }

    public ResultStream<List<TaskEntry>> getRouteTasks(int taskId) {
        final String taskOrSubtask = String.valueOf(taskId);
        // Returns the row itself plus its direct children of types 1 and 2, ordered by type then
        // "order", so the type 1 row precedes the ordered type 2 rows.
        return storage.createQuery(
                "tasks",
                "SELECT * FROM `tasks` WHERE (id = ? or parentId = ?) AND `type` IN (1, 2) ORDER BY type, \"order\"",
                new String[]{taskOrSubtask, taskOrSubtask}
        ).mapToList(taskMapper);
    }

    public static TaskEntry mapTask(Cursor cursor) {
        return RowMapper.readRowAs(cursor, TaskEntry.class);
    }

    public synchronized void setLocalFields(int taskId, LocalFieldValues localFields) throws JsonProcessingException {
        final ContentValues content = new ContentValues();
        content.put("localFieldsJson", toJson(localFields));

        storage.update(
                "tasks",
                content,
                "id = ?", new String[]{String.valueOf(taskId)});
    }

    public void saveFieldValues(int taskId, LocalFieldValues localFields) throws JsonProcessingException {
        setLocalFields(taskId, localFields);
    }

    private synchronized void setUploads(int taskId, UploadsHolder uploads) throws JsonProcessingException {
        final ContentValues content = new ContentValues();
        content.put("uploadsJson", toJson(uploads));

        storage.update(
                "tasks",
                content,
                "id = ?", new String[]{String.valueOf(taskId)});
    }

    /**
     * A JSON failure while saving uploads is an IOException, so it is logged and the transaction
     * ends unmarked; a failure while saving local fields is rethrown as RuntimeException instead.
     * Every upload whose id matches is removed, not only the first.
     */
    public synchronized void removeUpload(int taskId, String uploadId, LocalFieldValues nextLocalFieldValues) {
        final ObservableDatabase.Transaction transaction = storage.newTransaction();
        try {
            final UploadsHolder uploads = loadUploads(taskId);

            // Remove a single upload
            final Iterator<ExtendedUploadCredentials> it = uploads.getList().iterator();
            while (it.hasNext()) {
                final ExtendedUploadCredentials upload = it.next();
                if (upload.getUploadId().equals(uploadId)) {
                    it.remove();
                }
            }
            setUploads(taskId, uploads);
            if (nextLocalFieldValues != null) {
                try {
                    setLocalFields(taskId, nextLocalFieldValues);
                } catch (JsonProcessingException e) {
                    throw new RuntimeException(e);
                }
            }

            transaction.markSuccessful();
        } catch (IOException e) {
            Logger.errorTrace(e);
        } finally {
            transaction.end();
        }
    }

    /**
     * Add a single upload to an existing task, and either create-or-update corresponding local field.
     */
    public synchronized void addUpload(int taskId, ExtendedUploadCredentials newUpload) throws IOException {
        final ObservableDatabase.Transaction transaction = storage.newTransaction();
        try {
            // loadTask returns null for an unknown id, so the task must exist before this call.
            final TaskEntry task = loadTask(taskId);

            if (task.form == null) throw new NullPointerException("Task id=" + taskId + " has no form");

            final String newUploadFieldId = newUpload.getLocalFileData().getFieldId();
            final AbstractFileField fileField = (AbstractFileField) task.form.findField(newUploadFieldId);
            if (fileField == null) {
                throw new NullPointerException("Form of task id=" + taskId + " has no field " + newUploadFieldId);
            }

            if (task.localFields == null) task.localFields = new LocalFieldValues();

            Logger.debug(">> Old local fields:" + task.localFields);

            //noinspection ConstantConditions
            task.uploads.getList().add(newUpload);

            final AbstractFileValue oldLocalValue = (AbstractFileValue) task.localFields.values.get(newUploadFieldId);
            // The field computes the new local value from the old one, which may be null when
            // nothing was stored for this field yet.
            final AbstractFileValue nextLocalValue = fileField.addUpload(oldLocalValue, newUpload);
            task.localFields.values.put(newUploadFieldId, nextLocalValue);

            Logger.debug(">> New local fields:" + task.localFields);

            // Uploads and local fields are written in the same transaction so they change together
            // or not at all.
            setUploads(taskId, task.uploads);
            setLocalFields(taskId, task.localFields);

            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }

    public synchronized void setUploadState(int taskId, String uploadId, UploadState nextState) throws IOException {
        final ObservableDatabase.Transaction transaction = storage.newTransaction();
        try {
            final TaskEntry task = loadTask(taskId);

            if (task.form == null) throw new NullPointerException("Task id=" + taskId + " has no form");

            boolean dirty = false;
            // Only the first upload with the id changes, and the row is rewritten only when one
            // was found.
            for (ExtendedUploadCredentials upload : task.uploads.getList()) {
                if (upload.getUploadId().equals(uploadId)) {
                    upload.setState(nextState);
                    dirty = true;
                    break;
                }
            }
            if (dirty) {
                setUploads(taskId, task.uploads);
            }

            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }

    public void updateUploadState(int taskId, String uploadId, UploadState nextState) throws IOException {
        setUploadState(taskId, uploadId, nextState);
    }

    private UploadsHolder loadUploads(int taskId) throws IOException {
        final Cursor cursor = storage.query("SELECT uploadsJson FROM tasks WHERE id = ? LIMIT 1", new String[]{String.valueOf(taskId)});
        // A missing row and a SQL NULL column both give null, which becomes an empty holder below.
        String json = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;

        final UploadsHolder holder;
        if (json == null || json.isEmpty()) {
            holder = new UploadsHolder();
        } else {
            holder = JsonMappers.apiMapper.readValue(json, UploadsHolder.class);
        }
        cursor.close();
        return holder;
    }

    private static String toJson(Object object) throws JsonProcessingException {
        return JsonMappers.apiMapper.writeValueAsString(object);
    }

    public void clearTasks() {
        // A null where-clause deletes every row in the table.
        storage.delete("tasks", null);
    }

    /**
     * Adapts mapTask to the Transform interface used by mapToList and mapToOneOrDefault.
     */
    private static class TaskEntryMapper implements Transform<Cursor, TaskEntry> {
        @Override
        public TaskEntry apply(Cursor cursor) {
            return mapTask(cursor);
        }
    }
}
