/*
 * A ButterKnife binder for TrackingModePreference: its constructor finds the mode group, the
 * description text and three radio buttons in the dialog view, and unbind sets them back to null.
 */
package com.elralix.android.tracker.options;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class TrackingModePreference_ViewBinding implements Unbinder
{
  private TrackingModePreference target;

  public TrackingModePreference_ViewBinding(TrackingModePreference target, View source)
  {
    this.target = target;

    target.modePicker = Utils.findRequiredViewAsType(source, R.id.modePicker, "field 'modePicker'", RadioGroup.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.trackModeDescription, "field 'descriptionView'", TextView.class);
    // The buttons go in the order precise, precise LBS, balanced, and that order is the index used
    // against modeValues and modeDescriptions.
    target.choices = Utils.arrayOf(
      Utils.findRequiredViewAsType(source, R.id.trackingModePrecise, "field 'choices'", RadioButton.class),
      Utils.findRequiredViewAsType(source, R.id.trackingModePreciseLbs, "field 'choices'", RadioButton.class),
      Utils.findRequiredViewAsType(source, R.id.trackingModeBalanced, "field 'choices'", RadioButton.class));
  }

  @Override
  public void unbind()
  {
    TrackingModePreference target = this.target;
    // A second unbind throws; TrackingModePreference gets a new binder each time its dialog view
    // is made.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.modePicker = null;
    target.descriptionView = null;
    target.choices = null;
  }
}
