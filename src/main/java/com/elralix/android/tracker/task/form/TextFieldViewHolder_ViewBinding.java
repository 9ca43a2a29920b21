/*
 * Binds the text holder's EditText and its TextInputLayout by id on top of the base bindings; a
 * missing view fails at bind time.
 */
package com.elralix.android.tracker.task.form;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class TextFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
  private TextFieldViewHolder target;

  public TextFieldViewHolder_ViewBinding(TextFieldViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.fieldText = Utils.findRequiredViewAsType(source, R.id.fieldText, "field 'fieldText'", EditText.class);
    target.fieldTextInputLayout = Utils.findRequiredViewAsType(source, R.id.fieldTextInputLayout, "field 'fieldTextInputLayout'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    TextFieldViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A second unbind throws; both text views are cleared before super.unbind clears the base
    // holder's fields.
    this.target = null;

    target.fieldText = null;
    target.fieldTextInputLayout = null;

    super.unbind();
  }
}
