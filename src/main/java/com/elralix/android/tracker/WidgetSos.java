/*
 * Home-screen widget with an SOS button that opens Main with an extra marking the SOS click. The
 * button is enabled or disabled on each update from the tracking service state.
 */
package com.elralix.android.tracker;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.elralix.android.tracker.view.TrackingWidgetProvider;

public class WidgetSos extends TrackingWidgetProvider {

    @Override
    protected void updateWidgetView(Context context, AppWidgetManager widgetManager,
                                    RemoteViews widgetView, int appWidgetId) {
        Intent i = new Intent(context, Main.class);
        // NEW_TASK is needed to start an activity from a widget context; CLEAR_TOP brings an
        // existing Main to the front instead of stacking another.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("type", "com.elralix.android.tracker.SOS_BUTTON_CLICKED");
        // Request code 2 keeps this PendingIntent separate from others for Main, and
        // FLAG_UPDATE_CURRENT refreshes its extras on each update.
        PendingIntent intent = PendingIntent.getActivity(context, 2, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        widgetView.setOnClickPendingIntent(R.id.sosButton, intent);
        // getState falls back to DISABLED when no service instance exists, so the button state
        // still updates with the service stopped.
        widgetView.setBoolean(R.id.sosButton, "setEnabled", TrackingService.getState().isActive());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_sos;
    }
}
