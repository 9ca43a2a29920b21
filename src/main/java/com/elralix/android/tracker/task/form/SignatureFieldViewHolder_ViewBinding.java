/*
 * Wires the signature holder to its views and click handlers on top of the base bindings: the
 * add-sign button, signature image, file-status text, erase button and repeat button. Each of the
 * three buttons gets a debouncing click listener that calls the matching holder method, and unbind
 * drops both the view fields and those listeners.
 */
package com.elralix.android.tracker.task.form;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public final class SignatureFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
  private SignatureFieldViewHolder target;

  /**
   * The clickable views are kept here, apart from the holder fields, so unbind can still detach
   * their listeners after the holder's references are nulled.
   */
  private View addSignButtonView;

  private View eraseButtonView;

  private View repeatButtonView;

  public SignatureFieldViewHolder_ViewBinding(final SignatureFieldViewHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.addSignButton, "field 'addSignButton' and method 'onAddSignClick'");
    target.addSignButton = Utils.castView(view, R.id.addSignButton, "field 'addSignButton'", AppCompatButton.class);
    addSignButtonView = view;
    // DebouncingOnClickListener drops a click that arrives before its posted re-enable has run, so
    // a quick double tap calls onAddSignClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddSignClick();
      }
    });
    target.signatureImage = Utils.findRequiredViewAsType(source, R.id.signatureImage, "field 'signatureImage'", ImageView.class);
    target.fileStatus = Utils.findRequiredViewAsType(source, R.id.fileStatus, "field 'fileStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.eraseButton, "field 'eraseButton' and method 'onEraseClick'");
    // Stored as a plain View, so the layout may use any view type for this id.
    target.eraseButton = view;
    eraseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEraseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.repeatButton, "field 'repeatButton' and method 'onRepeatClicked$app_gdemoiRelease'");
    target.repeatButton = Utils.castView(view, R.id.repeatButton, "field 'repeatButton'", ImageView.class);
    repeatButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatClicked$app_gdemoiRelease();
      }
    });
  }

  @Override
  public void unbind() {
    SignatureFieldViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addSignButton = null;
    target.signatureImage = null;
    target.fileStatus = null;
    target.eraseButton = null;
    target.repeatButton = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which each
    // reference the holder.
    addSignButtonView.setOnClickListener(null);
    addSignButtonView = null;
    eraseButtonView.setOnClickListener(null);
    eraseButtonView = null;
    repeatButtonView.setOnClickListener(null);
    repeatButtonView = null;

    super.unbind();
  }
}
