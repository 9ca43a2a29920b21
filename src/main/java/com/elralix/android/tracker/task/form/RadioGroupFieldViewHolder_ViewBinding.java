/*
 * Binds the radio-group holder's container to its RadioGroup view after the base bindings, and
 * clears it again on unbind.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class RadioGroupFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
  private RadioGroupFieldViewHolder target;

  public RadioGroupFieldViewHolder_ViewBinding(RadioGroupFieldViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'container'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    RadioGroupFieldViewHolder target = this.target;
    // A second unbind throws instead of clearing twice; the subclass field is nulled before
    // super.unbind clears the base ones.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;

    super.unbind();
  }
}
