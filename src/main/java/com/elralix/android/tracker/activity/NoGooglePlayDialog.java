package com.elralix.android.tracker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import app.core.AppDialog;
import app.core.DialogTheme;

import com.elralix.android.tracker.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Shown when a tracking mode other than "precise" needs Google Play services and they are not
 * usable. The "resultCode" extra is the availability check's result: Play services' own dialog
 * offers the fix where there is one, otherwise a plain message explains it.
 */
public class NoGooglePlayDialog extends Activity implements DialogInterface.OnDismissListener {

    protected Dialog dialog;

    @Override
    protected void onResume() {
        super.onResume();

        int resultCode = getIntent().getIntExtra("resultCode", ConnectionResult.SERVICE_MISSING);
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        dialog = availability.isUserResolvableError(resultCode) ?
                availability.getErrorDialog(this, resultCode, 0) : null;
        if (dialog == null) {
            dialog = new AppDialog.Builder(this)
                    .theme(DialogTheme.LIGHT)
                    .message(R.string.noGooglePlayDialog)
                    .positiveText(R.string.ok)
                    .build();
        }
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null) {
            Dialog dialog = this.dialog;
            this.dialog = null;
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialog != null) {
            finish();
        }
    }
}
