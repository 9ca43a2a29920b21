/*
 * Saves a task list answer. handle gives every task the same sync time and attaches its form and
 * form files from this answer's lists. It then saves the tasks either with saveAndPurgeTasks or
 * with saveTasks, as the request data decides.
 */
package com.elralix.android.tracker.api.call.task;

import app.core.AlarmTime;
import app.core.Logger;
import app.core.TaskStorage;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.api.ApiResponse;
import com.elralix.android.tracker.task.entity.TaskEntry;

import java.util.Collections;
import java.util.List;

/**
 * The tasks of the requested range with their forms and files; all are stored, stamped with the
 * time the answer arrived.
 */
public class TaskListResponse extends TaskData implements ApiResponse<TaskListData> {

    @Override
    public void handle(TaskListData requestData, TrackingService service) {
        List<TaskEntry> tasks = getTasks();
        // A missing list is treated as empty, so the save still runs with no tasks.
        if (tasks == null) tasks = Collections.emptyList();
        // Taken once before the loop, so all tasks of one answer share one syncDate, which the
        // purge call also receives.
        AlarmTime syncTime = AlarmTime.now();
        for (TaskEntry task : tasks) {
            task.syncDate = syncTime;
            trySetFormAndFiles(task);
        }
        Logger.debug("Storing %d tasks", tasks.size());
        TaskStorage storage = TrackerApplication.getTaskStorage();
        // Null request data counts as no purge.
        if (requestData != null && requestData.purge) {
            storage.saveAndPurgeTasks(tasks, syncTime, null);
        } else {
            storage.saveTasks(tasks, null, null, true);
        }
    }
}
