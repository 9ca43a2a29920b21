/*
 * An API call to the "task/list" path that carries a from/to AlarmTime range and names
 * TaskListData as its request data class.
 */
package com.elralix.android.tracker.api.call.task;

import app.core.AlarmTime;

import com.elralix.android.tracker.api.call.ApiCall;

public class TaskListCall extends ApiCall {

    public final AlarmTime from;
    public final AlarmTime to;

    public TaskListCall(AlarmTime from, AlarmTime to) {
        super("task/list");
        this.from = from;
        this.to = to;
    }

    @Override
    public Class<?> getRequestDataClass() {
        return TaskListData.class;
    }
}
