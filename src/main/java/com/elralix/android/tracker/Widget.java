/*
 * Home-screen widget that supplies its layout and adds nothing to the base provider's view update.
 */
package com.elralix.android.tracker;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.elralix.android.tracker.view.TrackingWidgetProvider;

public class Widget extends TrackingWidgetProvider {

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    protected void updateWidgetView(Context context, AppWidgetManager widgetManager,
                                    RemoteViews widgetView, int appWidgetId) { }
}
