/*
 * Binds the toolbar, progress bar and error text views from the source view into the activity's
 * fields, and unbind() nulls them again. Each lookup is required, so a missing view or a view of
 * the wrong type makes Butterknife throw while binding.
 */
package com.elralix.android.tracker.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public final class ImageLookActivity_ViewBinding implements Unbinder {
  private ImageLookActivity target;

  public ImageLookActivity_ViewBinding(ImageLookActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.errorTextView, "field 'errorTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ImageLookActivity target = this.target;
    // unbind() works once; the target reference is nulled next, so a second call ends up here and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.progressBar = null;
    target.errorTextView = null;
  }
}
