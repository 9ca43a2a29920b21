/*
 * Binds the required view with id contentWebView into the activity's webView field, and unbind()
 * nulls that field. A second unbind() throws because the target reference has already been
 * cleared.
 */
package com.elralix.android.tracker.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public final class ServiceWebActivity_ViewBinding implements Unbinder {
  private ServiceWebActivity target;

  public ServiceWebActivity_ViewBinding(ServiceWebActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.contentWebView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    ServiceWebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
