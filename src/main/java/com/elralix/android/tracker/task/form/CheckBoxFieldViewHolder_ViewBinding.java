/*
 * Attaches the checkboxContainer view of a checkbox row to the holder's container field after the
 * base binding runs. unbind clears that field before delegating to the base class. A second unbind
 * throws IllegalStateException, because the first call already nulled the target.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class CheckBoxFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
  private CheckBoxFieldViewHolder target;

  public CheckBoxFieldViewHolder_ViewBinding(CheckBoxFieldViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.checkboxContainer, "field 'container'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    CheckBoxFieldViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;

    super.unbind();
  }
}
