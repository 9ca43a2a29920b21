/*
 * Shows a yes/no dialog that asks the user to turn on location, and the "reason" extra picks its
 * message. Yes opens the system location settings and finishes. No cancels the dialog, stops
 * tracking and finishes. The dialog is rebuilt on every resume and dismissed on every pause.
 */
package com.elralix.android.tracker.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import app.core.AppDialog;
import app.core.DialogAction;
import app.core.DialogTheme;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.tracking.TrackingController;

public class GpsDialog extends Activity implements DialogInterface.OnDismissListener {

    protected AppDialog dialog;

    @Override
    protected void onResume() {
        super.onResume();

        Bundle extras = getIntent().getExtras();
        // Any reason other than "no_gps", including a missing extras bundle, selects the generic
        // no-location message.
        String reason = extras != null ? extras.getString("reason") : null;

        // A new dialog is built on each resume because onPause drops and dismisses the previous
        // one. The back key and outside taps cannot close it, so only the two buttons do.
        dialog = new AppDialog.Builder(this)
            .theme(DialogTheme.LIGHT)
            .primaryColor(getResources().getColor(R.color.tracker_accent))
            .accentColor(getResources().getColor(R.color.tracker_accent))
            .message("no_gps".equals(reason) ? R.string.noGpsDialog : R.string.noLocationDialog)
            .positiveText(R.string.yes)
            .negativeText(R.string.no)
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .onPositive(new AppDialog.ButtonCallback() {

                @Override
                public void onClick(AppDialog dialog, DialogAction which) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    finish();
                }
            })
            .onNegative(new AppDialog.ButtonCallback() {

                @Override
                public void onClick(AppDialog dialog, DialogAction which) {
                    dialog.cancel();
                    TrackingController.stopTracking(GpsDialog.this);
                    finish();
                }
            })
            .onDismissListener(this)
            .build();

        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null) {
            // The field is cleared before dismiss() so that onDismiss sees null and leaves the
            // activity open when the dismissal comes only from pausing.
            AppDialog dialog = this.dialog;
            this.dialog = null;
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A non-null field means the dismissal came from a button, not from onPause, so the
        // activity closes with its dialog.
        if (this.dialog != null) {
            finish();
        }
    }
}
