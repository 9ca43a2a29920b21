/*
 * Binds the signature pad and the clear and save buttons into the activity, and routes each
 * button's clicks to the activity's matching handler through debouncing listeners. The two button
 * views are kept in this object so unbind() can remove their listeners after the activity's fields
 * are nulled. A second unbind() throws.
 */
package com.elralix.android.tracker.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.elralix.android.tracker.R;

public final class SignActivity_ViewBinding implements Unbinder {
  private SignActivity target;

  private View clearButtonView;

  private View saveButtonView;

  public SignActivity_ViewBinding(final SignActivity target, View source) {
    this.target = target;

    View view;
    target.signaturePad = Utils.findRequiredViewAsType(source, R.id.signaturePad, "field 'signaturePad'", SignaturePad.class);
    // The view is looked up as a plain View first so that the same instance can be cast into the
    // field and given the click listener.
    view = Utils.findRequiredView(source, R.id.clearButton, "field 'clearButton' and method 'onClearClick$app_gdemoiRelease'");
    target.clearButton = Utils.castView(view, R.id.clearButton, "field 'clearButton'", Button.class);
    // Kept here because unbind() nulls the activity's field and still needs this view to detach
    // its listener.
    clearButtonView = view;
    // Butterknife's debouncing listener suppresses rapid repeat clicks, so a quick double tap
    // calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearClick$app_gdemoiRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveButton, "field 'saveButton' and method 'onSaveClick$app_gdemoiRelease'");
    target.saveButton = Utils.castView(view, R.id.saveButton, "field 'saveButton'", Button.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveClick$app_gdemoiRelease();
      }
    });
  }

  @Override
  public void unbind() {
    SignActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signaturePad = null;
    target.clearButton = null;
    target.saveButton = null;

    // Removing the listeners stops the views from calling into the activity after the bindings are
    // cleared.
    clearButtonView.setOnClickListener(null);
    clearButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
