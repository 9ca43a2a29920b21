/*
 * Connects StatusFragment's two view fields to the views found by id in the given root, and clears
 * them again in unbind.
 */
package com.elralix.android.tracker.status;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.linearlistview.LinearListView;
import com.elralix.android.tracker.R;

public class StatusFragment_ViewBinding implements Unbinder {
  private StatusFragment target;

  public StatusFragment_ViewBinding(final StatusFragment target, final View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type.
    target.statusSelector = Utils.findRequiredViewAsType(source, R.id.statusSelector, "field 'statusSelector'", LinearListView.class);
    target.statusHint = Utils.findRequiredViewAsType(source, R.id.statusHint, "field 'statusHint'", TextView.class);
  }

  @Override
  public void unbind() {
    StatusFragment target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusSelector = null;
    target.statusHint = null;
  }
}
