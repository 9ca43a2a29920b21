/*
 * Binds the views every form field holder shares. The label and description are required and throw
 * when missing. The error text and clear button may be absent and are then left null, which is why
 * FieldViewHolder checks them before use. unbind nulls all four and throws if it is called twice.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class FieldViewHolder_ViewBinding implements Unbinder {
  private FieldViewHolder target;

  public FieldViewHolder_ViewBinding(FieldViewHolder target, View source) {
    this.target = target;

    target.fieldLabel = Utils.findRequiredViewAsType(source, R.id.fieldLabel, "field 'fieldLabel'", TextView.class);
    target.fieldDescription = Utils.findRequiredViewAsType(source, R.id.fieldDescription, "field 'fieldDescription'", TextView.class);
    target.errorTextView = Utils.findOptionalViewAsType(source, R.id.errorTextView, "field 'errorTextView'", TextView.class);
    target.clearFieldButton = Utils.findOptionalViewAsType(source, R.id.clearField, "field 'clearFieldButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    FieldViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fieldLabel = null;
    target.fieldDescription = null;
    target.errorTextView = null;
    target.clearFieldButton = null;
  }
}
