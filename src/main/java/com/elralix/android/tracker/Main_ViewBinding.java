/*
 * Connects Main's @BindView fields to views. The constructor finds the toolbar, tab strip, pager
 * and service view by id inside the source view, and fails if a required view is absent or of the
 * wrong type. unbind sets the same fields and its target reference to null.
 */
package com.elralix.android.tracker;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;

public class Main_ViewBinding implements Unbinder {
  private Main target;

  public Main_ViewBinding(Main target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.main_toolbar, "field 'toolbar'", Toolbar.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", PagerSlidingTabStrip.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.serviceView = Utils.findRequiredView(source, R.id.serviceView, "field 'serviceView'");
  }

  @Override
  public void unbind() {
    Main target = this.target;
    // A second unbind throws, because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tabs = null;
    target.pager = null;
    target.serviceView = null;
  }
}
