/*
 * Applies a server notice that a task changed. When the packet carries task data, those tasks are
 * saved, or the task is removed. Otherwise the change type is applied directly to the stored
 * task's form, or the task is removed. If the changed task is found, a notification is posted. The
 * task may come from the sent tasks within the connection's sync range, or from storage. The
 * notification's text depends on the change type. Tapping it opens the main screen, task or route
 * details, or the task form, with a back stack.
 */
package com.elralix.android.tracker.network.packets.in.json;

import app.core.AlarmTime;
import app.core.DateRange;
import app.core.Logger;
import app.core.TrackerConnection;
import app.core.TaskStorage;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.elralix.android.tracker.Main;
import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.api.call.task.TaskData;
import com.elralix.android.tracker.network.packets.IncomingPacket;
import com.elralix.android.tracker.task.RouteDetailsActivity;
import com.elralix.android.tracker.task.TaskDetailsActivity;
import com.elralix.android.tracker.task.entity.TaskChangeType;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskType;
import com.elralix.android.tracker.task.entity.form.Form;
import com.elralix.android.tracker.task.form.TaskFormActivity;

import java.text.MessageFormat;
import java.util.List;

public class TaskChangedPacket extends TaskData implements IncomingPacket {

    /**
     * Where a notification tap leads; it selects both the activity class and whether a parent back
     * stack is built.
     */
    public static enum ShowTarget {
        main, details, formDetails,
    }

    public TaskChangeType changeType;
    public int taskId;
    public AlarmTime changeDate;

    /**
     * Fetched from the application when the packet object is created, and also printed by
     * toString.
     */
    private final TaskStorage taskStorage = TrackerApplication.getTaskStorage();

    @Override public void execute(TrackerConnection connection) {

        Logger.debug("Received %s", this);

        DateRange range = connection.getSettings().getTaskSyncRange();

        TaskEntry updatedTask = null;

        // A null list means no task data was sent, and the else branch works from storage instead.
        List<TaskEntry> tasks = getTasks();
        if (tasks != null) {
            for (TaskEntry task : tasks) {
                // Every sent task is stamped with the change date and given its form and files
                // before saving, not only the changed one.
                task.syncDate = changeDate;
                trySetFormAndFiles(task);
                // Only the task matching taskId whose from–to range overlaps the sync range is
                // announced; a match outside the range is still saved.
                if (task.id == taskId && range.overlaps(new DateRange(task.from, task.to))) {
                    updatedTask = task;
                }
            }
            // A removal deletes the task by id even though task data was sent; any other change
            // saves the whole list.
            if (changeType == TaskChangeType.removed) {
                taskStorage.removeTask(taskId);
            } else {
                taskStorage.saveTasks(tasks, changeDate, taskId, true);
            }
        } else {
            // The stored copy is read before the change is applied, so the notification compares
            // against the task's previous state, such as its old form.
            updatedTask = taskStorage.findTask(taskId).blocking().first();

            // Change types not listed here (updated, assigned, status_changed, progress_changed)
            // leave storage untouched on this path. Failures are logged and the notification is
            // still attempted.
            try {
                switch (changeType) {
                    case removed:
                        taskStorage.removeTask(taskId);
                        break;
                    case form_removed:
                        taskStorage.setTaskForm(taskId, (Form) null);
                        break;
                    case form_attached:
                        taskStorage.setTaskForm(taskId, getSingleForm());
                        break;
                    case form_updated:
                        taskStorage.setTaskForm(taskId, getSingleForm());
                        break;
                }
            } catch (Exception e) {
                Logger.error("Failed to handle task change", e);
            }
        }

        TrackingService service = connection.getService();
        if (service != null && updatedTask != null) {
            showNotification(service, updatedTask);
        }
    }

    /**
     * Returns the first form, or null when there is none; any further forms are ignored.
     */
    public Form getSingleForm() {

        List<Form> forms = getForms();
        if (forms == null) return null;
        if (forms.isEmpty()) return null;
        return forms.get(0);
    }

    /**
     * oldTask is the task found in execute; on the storage path it reflects the state before this
     * change.
     */
    private void showNotification(TrackingService service, TaskEntry oldTask) {

        ShowTarget target = null;
        Integer titleRes = null, textRes = null;

        switch (changeType) {
            case updated:
                titleRes = R.string.taskUpdatedTitle;
                textRes = R.string.taskUpdatedText;
                target = ShowTarget.details;
                break;
            case progress_changed:
                // Progress changes never produce a notification.
                return;
            case status_changed: {
                target = ShowTarget.details;
                // Only arrived, failed, delayed, done and faulty have texts, the last three
                // sharing the done texts. Any other status leaves the resources null and stops at
                // the warning below.
                switch (oldTask.status) {
                    case arrived:
                        titleRes = R.string.taskArrivedTitle;
                        textRes = R.string.taskArrivedText;
                        break;
                    case failed:
                        titleRes = R.string.taskFailedTitle;
                        textRes = R.string.taskFailedText;
                        break;
                    case delayed:
                    case done:
                    case faulty:
                        titleRes = R.string.taskDoneTitle;
                        textRes = R.string.taskDoneText;
                        break;
                }
                break;
            }
            case form_updated: {
                Form newForm = findFormForTask(oldTask);
                // Without both the new and the old form the resources stay null, so the warning
                // below ends the method.
                if (newForm == null || oldTask.form == null) {
                    Logger.error("Missing task form: new=" + this + "; old=" + oldTask.form);
                    break;
                }

                AlarmTime newSubmitted = newForm.getSubmitted();
                // A form counts as newly submitted when it has a submission time and the old one
                // had none or an earlier one. For example, old 10:00 and new 10:05 give the
                // submitted text, while equal times give the updated text.
                if (
                    newSubmitted != null
                    && (
                        oldTask.form.getSubmitted() == null
                        || newSubmitted.isAfter(oldTask.form.getSubmitted())
                    )
                ) {
                    titleRes = R.string.taskFormSubmittedTitle;
                    textRes = R.string.taskFormSubmittedText;
                } else {
                    titleRes = R.string.taskFormUpdatedTitle;
                    textRes = R.string.taskFormUpdatedText;
                }
                target = ShowTarget.formDetails;
                break;
            }
            case removed:
                titleRes = R.string.taskDeletedTitle;
                textRes = R.string.taskDeletedText;
                target = ShowTarget.main;
                break;
            case assigned:
                titleRes = R.string.taskAssignedTitle;
                textRes = R.string.taskAssignedText;
                target = ShowTarget.details;
                break;
            case form_removed:
                titleRes = R.string.taskFormRemovedTitle;
                textRes = R.string.taskFormRemovedText;
                target = ShowTarget.details;
                break;
            case form_attached:
                titleRes = R.string.taskFormAttachedTitle;
                textRes = R.string.taskFormAttachedText;
                target = ShowTarget.formDetails;
                break;
        }

        // Any case that left a value unset, including change types this switch does not list, ends
        // here without a notification.
        if (titleRes == null || textRes == null || target == null) {
            Logger.warn("Failed to create task change notification " + this + ":" + oldTask);
            return;
        }

        // Details targets open route details for route tasks and task details otherwise; form
        // targets open the form activity; main opens Main.
        PendingIntent intent = createNotificationPendingIntent(
            service, target,
            target == ShowTarget.details?
                oldTask.type == TaskType.route? RouteDetailsActivity.class : TaskDetailsActivity.class :
                target == ShowTarget.formDetails? TaskFormActivity.class : Main.class,
            oldTask.id
        );

        // The text resource is a MessageFormat pattern filled with the task label as argument 0.
        service.postNotification(
            service.getString(titleRes),
            MessageFormat.format(service.getString(textRes), oldTask.label),
            4,
            "event",
            intent
        );
    }


    /**
     * Builds the tap intent for a task notification, carrying the task id and a task-change
     * marker.
     */
    public static PendingIntent createNotificationPendingIntent(
        Context context, ShowTarget target, Class<?> targetClass, int taskId
    ) {
        Intent intent = new Intent(context, targetClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", "task_change");
        intent.putExtra("taskId", taskId);

        if (target == ShowTarget.main) {
            // Request code 2 with FLAG_UPDATE_CURRENT means an existing matching PendingIntent
            // keeps its identity but takes this intent's extras.
            return PendingIntent.getActivity(context, 2, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Other targets get a synthetic back stack from the target activity's declared
            // parents, so Back walks up through them.
            TaskStackBuilder builder = TaskStackBuilder.create(context);
            builder.addParentStack(targetClass);

            // The nearest parent in the stack also gets the task id, so leaving the form returns
            // to the same task.
            if (target == ShowTarget.formDetails) {
                int index = builder.getIntentCount() - 1;
                builder.editIntentAt(index).putExtra("taskId", taskId);
            }

            builder.addNextIntent(intent);
            return builder.getPendingIntent(2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    }

    @Override public String toString() {

        return "TaskChangedPacket{" +
                "changeType=" + changeType +
                ", taskId=" + taskId +
                ", changeDate=" + changeDate +
                ", taskStorage=" + taskStorage +
            "} " + super.toString();
    }

}
