/*
 * A ButterKnife binder: its constructor looks up the toolbar, the switch and the text in the
 * source view and assigns them to the Options fields, and unbind sets them back to null.
 */
package com.elralix.android.tracker.options;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class Options_ViewBinding implements Unbinder
{
  private Options target;

  public Options_ViewBinding(Options target, View source)
  {
    this.target = target;

    // Each lookup throws if the view is missing or has another type, naming the quoted field in
    // the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.options_toolbar, "field 'toolbar'", Toolbar.class);
    target.trackingSwitch = Utils.findRequiredViewAsType(source, R.id.trackingSwitch, "field 'trackingSwitch'", SwitchCompat.class);
    target.trackingText = Utils.findRequiredViewAsType(source, R.id.trackingText, "field 'trackingText'", TextView.class);
  }

  @Override
  public void unbind()
  {
    Options target = this.target;
    // Unbind can run once; a second call throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.trackingSwitch = null;
    target.trackingText = null;
  }
}
