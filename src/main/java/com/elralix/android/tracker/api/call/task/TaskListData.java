package com.elralix.android.tracker.api.call.task;

/**
 * Local data of a TaskListCall. With purge set, stored tasks missing from the answer are deleted.
 */
public class TaskListData {

    public final boolean purge;

    public TaskListData(boolean purge) {
        this.purge = purge;
    }

    @Override
    public String toString() {
        return "TaskListData{purge=" + purge + '}';
    }
}
