/*
 * Binds the rating holder's ratingBar to its RatingBar view after the base bindings, and clears it
 * again on unbind.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.RatingBar;

import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class RatingBarFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
  private RatingBarFieldViewHolder target;

  public RatingBarFieldViewHolder_ViewBinding(RatingBarFieldViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.fieldRatingBar, "field 'ratingBar'", RatingBar.class);
  }

  @Override
  public void unbind() {
    RatingBarFieldViewHolder target = this.target;
    // Unbinding twice throws; the subclass field is cleared before super.unbind clears the base
    // holder's fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ratingBar = null;

    super.unbind();
  }
}
