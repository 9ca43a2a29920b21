/*
 * Binds the activity's fieldList to its RecyclerView, failing at bind time if the layout lacks
 * that view, and clears the reference on unbind.
 */
package com.elralix.android.tracker.task.form;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class TaskFormActivity_ViewBinding implements Unbinder {
  private TaskFormActivity target;

  public TaskFormActivity_ViewBinding(TaskFormActivity target, View source) {
    this.target = target;

    target.fieldList = Utils.findRequiredViewAsType(source, R.id.fieldList, "field 'fieldList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TaskFormActivity target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fieldList = null;
  }
}
