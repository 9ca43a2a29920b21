/*
 * Looks up the form header's title and description text views for HeaderViewHolder. Both must
 * exist in the layout or the lookup throws, and unbind clears them, throwing on a second call.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class FieldListAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private FieldListAdapter.HeaderViewHolder target;

  public FieldListAdapter$HeaderViewHolder_ViewBinding(FieldListAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.header = Utils.findRequiredViewAsType(source, R.id.formHeader, "field 'header'", TextView.class);
    target.headerDescription = Utils.findRequiredViewAsType(source, R.id.formDescription, "field 'headerDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    FieldListAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.headerDescription = null;
  }
}
