/*
 * Base home-screen widget provider; subclasses supply the layout and any extra view binding. For
 * each widget ID, onUpdate builds RemoteViews, wires the button to open StartStopServiceActivity
 * with WIDGET_CLICK_ACTION, picks the on or off background from TrackingService's state, lets the
 * subclass fill in the rest, and pushes the views. A SERVICE_STATE_CHANGED broadcast refreshes
 * every widget of the concrete provider class.
 */
package com.elralix.android.tracker.view;

import app.core.ServiceState;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.activity.StartStopServiceActivity;

public abstract class TrackingWidgetProvider extends AppWidgetProvider {
    /**
     * The off image is used only for DISABLED; any other service state shows the on image.
     */
    private void bindButton(Context context, RemoteViews views) {
        Intent switchIntent = new Intent(context, StartStopServiceActivity.class);
        switchIntent.setAction("WIDGET_CLICK_ACTION");
        // With request code 0, all instances share one PendingIntent for this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, switchIntent,
                PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widgetButton, pendingIntent);
        views.setInt(R.id.widgetButton,"setBackgroundResource",
                TrackingService.getServiceState() == ServiceState.DISABLED ?
                        R.drawable.widget_off :
                        R.drawable.widget_on);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // Views are rebuilt from scratch for each widget, so every update must reapply the button
        // binding as well as the subclass's content.
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
            bindButton(context, views);
            // The subclass fills the views before updateAppWidget, so its changes go out in the
            // same push as the button.
            updateWidgetView(context, manager, views, appWidgetId);
            manager.updateAppWidget(appWidgetId, views);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void updateWidgetView(Context context, AppWidgetManager manager,
                                             RemoteViews views, int appWidgetId);

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Only the state-change broadcast triggers this manual refresh. Every intent still reaches
        // super.onReceive, which passes the standard widget updates to onUpdate.
        if (action.equals("com.elralix.android.tracker.SERVICE_STATE_CHANGED")) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int appWidgetIds[] =
                    manager.getAppWidgetIds(new ComponentName(context, getClass()));
            onUpdate(context, manager, appWidgetIds);
        }
        super.onReceive(context, intent);
    }
}
