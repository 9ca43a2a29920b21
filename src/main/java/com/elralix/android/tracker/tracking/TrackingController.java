/*
 * Starts the tracking service only when its conditions are met. It checks that location is on,
 * that GPS is on when either preference set uses precise mode, and, unless isNotPrecise() is
 * false, that Google Play Services is available. It then asks for fine location permission and
 * starts TrackingService once that is granted. A failed check opens a dialog activity, and a
 * denial shows a toast and clears the service-started flag. Stopping sends a shutdown broadcast
 * and clears that flag only for a user stop; resumeIfEnabled restarts a service whose flag is
 * still set.
 */
package com.elralix.android.tracker.tracking;

import app.core.AppPreferences;
import app.core.PermissionSubscriber;
import app.core.UiUtils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.activity.GpsDialog;
import com.elralix.android.tracker.activity.NoGooglePlayDialog;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

final public class TrackingController
{
    /**
     * The GPS check runs only when location is on; the first failure found is the one reported.
     */
    static private boolean checkPreconditions(Context context)
    {
        AppPreferences preferences = new AppPreferences(context);

        String disabledReason = null;

        if (!UiUtils.isLocationEnabled(context))
        {
            disabledReason = "no_location";
        }
        else
        {
            // Either preference set using precise mode is enough to require GPS.
            boolean highPrecision = "precise".equals(preferences.getTrackingType()) ||
                    "precise".equals(preferences.getTrackingTypePlugged());

            if (highPrecision)
            {
                LocationManager manager = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);

                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                {
                    disabledReason = "no_gps";
                }
            }
        }

        if (disabledReason != null)
        {
            showDisabledReason(context, disabledReason);
            return false;
        }
        else
        {
            return true;
        }
    }

    static private void showDisabledReason(Context context, String reason)
    {
        Intent intent = new Intent(context, GpsDialog.class);
        // NEW_TASK is needed because the context may not be an Activity, such as when this is
        // reached from AlarmScheduler.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("reason", reason);
        context.startActivity(intent);
    }

    /**
     * checkGooglePlayServices runs checkPreconditions first, so the permission prompt appears only
     * after every setting check has passed.
     */
    static public void requestPermissionAndStart(final Context context)
    {
        if (!checkGooglePlayServices(context))
        {
            return;
        }

        RxPermissions
                .getInstance(context)
                .requestEach(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .subscribe(new PermissionSubscriber()
        {
            @Override
            public void onNext(Object o)
            {
                // requestEach emits one Permission for each requested permission, so this handler
                // runs once for ACCESS_FINE_LOCATION.
                handlePermission((Permission)o);
            }

            public void handlePermission(Permission permission)
            {
                Log.i("Permissions", permission.toString());

                if (permission.granted == true)
                {
                    // permission is granted

                    context.startService(new Intent(context, TrackingService.class));
                }
                else
                {
                    // permission is denied

                    if (permission.shouldShowRequestPermissionRationale == true)
                    {
                        // Both denial branches clear the started flag, so resumeIfEnabled will not
                        // retry; only the toast text differs.
                        Toast.makeText(context, R.string.location_denied_toast, Toast.LENGTH_LONG).show();
                        AppPreferences preferences = new AppPreferences(context);
                        preferences.setServiceStarted(false);
                    }
                    else
                    {
                        Toast.makeText(context, R.string.location_denied_never_ask_toast, Toast.LENGTH_LONG).show();
                        AppPreferences preferences = new AppPreferences(context);
                        preferences.setServiceStarted(false);
                    }
                }
            }

            @Override
            public void onCompleted()
            {
            }

            @Override
            public void onError(Throwable e)
            {
            }
        });
    }

    static public void stopTracking(final Context context)
    {
        shutdownService(context, true);
    }

    static private void shutdownService(Context context, boolean exited)
    {
        // Only a user stop clears the flag; resumeIfEnabled passes false so that the service stays
        // marked as started.
        if (exited)
        {
            AppPreferences preferences = new AppPreferences(context);
            preferences.setServiceStarted(false);
        }

        // Stopping goes through a broadcast with this action, not a direct stopService call.
        context.sendBroadcast(new Intent("com.elralix.android.tracker.SHUTDOWN_SERVICE"));
    }

    static public boolean checkGooglePlayServices(Context context)
    {
        if (!checkPreconditions(context))
        {
            return false;
        }

        // When isNotPrecise() is false, the Play Services check is skipped.
        if (!(new AppPreferences(context)).isNotPrecise())
        {
            return true;
        }

        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        if (result == ConnectionResult.SUCCESS)
        {
            return true;
        }

        Intent intent = new Intent(context, NoGooglePlayDialog.class);
        // The availability code is passed on to the dialog under "resultCode".
        intent.putExtra("resultCode", result);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        return false;
    }

    static public void resumeIfEnabled(Context context)
    {
        AppPreferences preferences = new AppPreferences(context);

        // Restart the tracking service if it was started

        if (preferences.isServiceStarted())
        {
            // The running service is shut down first, and requestPermissionAndStart then starts it
            // again after the usual checks.
            shutdownService(context, false);
            requestPermissionAndStart(context);
        }
    }
}
