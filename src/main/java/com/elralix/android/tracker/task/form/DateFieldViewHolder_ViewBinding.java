/*
 * Attaches the dateEditText view of a date row to the holder after the base binding runs. unbind
 * clears that field before delegating to the base class. Calling unbind twice throws
 * IllegalStateException.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class DateFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
  private DateFieldViewHolder target;

  public DateFieldViewHolder_ViewBinding(DateFieldViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.dateEditText = Utils.findRequiredViewAsType(source, R.id.dateEditText, "field 'dateEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    DateFieldViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateEditText = null;

    super.unbind();
  }
}
