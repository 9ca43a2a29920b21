/*
 * Attaches a debounced listener to the center button in the map layout, calling
 * onCenterButtonClick on the provider. unbind, called from destroyMap, removes the listener and
 * can run only once.
 */
package com.elralix.android.tracker.map.mapbox;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class MapboxMapProvider_ViewBinding implements Unbinder {
  private MapboxMapProvider target;

  private View centerMapButton;

  public MapboxMapProvider_ViewBinding(final MapboxMapProvider target, View source) {
    this.target = target;

    View view;
    // Throws if the view has no centerMapButton, so initMap needs a layout that contains it.
    view = Utils.findRequiredView(source, R.id.centerMapButton, "method 'onCenterButtonClick'");
    centerMapButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCenterButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    MapboxMapProvider target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    centerMapButton.setOnClickListener(null);
    centerMapButton = null;
  }
}
