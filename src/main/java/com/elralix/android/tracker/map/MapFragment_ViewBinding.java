/*
 * Binds MapFragment's two warning views, which the layout must contain, plus an optional map type
 * button whose debounced clicks call showMapTypeMenu with the clicked view as its anchor. unbind
 * can run once; it clears both fields and, if the button was found, its listener.
 */
package com.elralix.android.tracker.map;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class MapFragment_ViewBinding implements Unbinder {
  private MapFragment target;

  private View mapTypeButton;

  public MapFragment_ViewBinding(final MapFragment target, View source) {
    this.target = target;

    View view;
    target.noInternetWarning = Utils.findRequiredView(source, R.id.noInternetWarning, "field 'noInternetWarning'");
    target.differentTimeWarning = Utils.findRequiredViewAsType(source, R.id.differentTimeWarning, "field 'differentTimeWarning'", TextView.class);
    // A plain findViewById instead of the required lookup, so a layout without this button is
    // accepted and the field stays null.
    view = source.findViewById(R.id.mapTypeButton);
    if (view != null) {
      mapTypeButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.showMapTypeMenu(v);
        }
      });
    }
  }

  @Override
  public void unbind() {
    MapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noInternetWarning = null;
    target.differentTimeWarning = null;

    // The check matches the optional lookup in the constructor.
    if (mapTypeButton != null) {
      mapTypeButton.setOnClickListener(null);
      mapTypeButton = null;
    }
  }
}
