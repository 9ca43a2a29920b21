package com.elralix.android.tracker.api.call.task;

import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.file.FilesHolder;
import com.elralix.android.tracker.task.entity.form.Form;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks as the server sends them, with their forms and the files bound to those forms in separate
 * lists.
 */
public class TaskData {
    private List<TaskEntry> tasks;
    private List<Form> forms;
    private List<FileInfo> files;

    public List<TaskEntry> getTasks() {
        return tasks;
    }

    public void setTasks(List<TaskEntry> tasks) {
        this.tasks = tasks;
    }

    public List<Form> getForms() {
        return forms;
    }

    public void setForms(List<Form> forms) {
        this.forms = forms;
    }

    public void setFiles(List<FileInfo> files) {
        this.files = files;
    }

    /**
     * The form whose taskId is the task's id, or null.
     */
    public Form findFormForTask(TaskEntry task) {
        if (forms == null || task.id == null) return null;
        for (Form form : forms) {
            if (task.id.equals(form.getTaskId())) {
                return form;
            }
        }
        return null;
    }

    /**
     * Gives the task its form and the files bound to that form; a task without a form here is
     * left as it is.
     */
    public void trySetFormAndFiles(TaskEntry task) {
        Form form = findFormForTask(task);
        if (form == null) return;
        task.form = form;
        List<FileInfo> formFiles = new ArrayList<>();
        if (files != null) {
            for (FileInfo file : files) {
                if (file.bindings != null && file.bindings.formField != null
                        && file.bindings.formField.formId == form.id) {
                    formFiles.add(file);
                }
            }
        }
        task.files = new FilesHolder(formFiles);
    }

    @Override
    public String toString() {
        return "TaskData{tasks=" + tasks + ", forms=" + forms + ", files=" + files + '}';
    }
}
