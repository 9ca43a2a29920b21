/*
 * Attaches the footer's submit button to FooterViewHolder and routes its clicks to onSubmitClick
 * through a debouncing listener. unbind drops the reference and the listener, and throws if it is
 * called a second time.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class FieldListAdapter$FooterViewHolder_ViewBinding implements Unbinder {
  private FieldListAdapter.FooterViewHolder target;

  private View submitButtonView;

  public FieldListAdapter$FooterViewHolder_ViewBinding(FieldListAdapter.FooterViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.formSubmitButton, "field 'submitButton' and method 'onSubmitClick'");
    target.submitButton = Utils.castView(view, R.id.formSubmitButton, "field 'submitButton'", Button.class);
    // Kept in its own field so unbind can still remove the click listener after the holder's
    // button reference is cleared.
    submitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubmitClick();
      }
    });
  }

  @Override
  public void unbind() {
    FieldListAdapter.FooterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.submitButton = null;

    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
  }
}
