/*
 * Asks for confirmation before raising an SOS. On "yes" it reports the SOS event with the button's
 * title through the running TrackingService, and both buttons close the dialog.
 */
package com.elralix.android.tracker.view;

import app.core.AppDialog;
import app.core.DialogAction;

import android.app.Dialog;
import android.os.Bundle;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.ElralixProtocol;

public class SosDialog extends BaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AppDialog.Builder(getActivity())
                .cancelable(true)
                .content(R.string.sosDialog)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new AppDialog.ButtonCallback() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction which) {
                        TrackingService trackingService = TrackingService.getInstance();
                        // The service instance may be absent; confirming then only closes the
                        // dialog and no event is reported.
                        if (trackingService != null) {
                            // The title string is read while the fragment is still attached,
                            // before dismiss() runs on the next line.
                            trackingService.showEventProcessed(ElralixProtocol.SOS,
                                    getString(R.string.sosButtonTitle));
                        }
                        dismiss();
                    }
                })
                .onNegative(new AppDialog.ButtonCallback() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction which) {
                        dismiss();
                    }
                })
                .build();
    }

    @Override
    protected int getDialogWidth() {
        // Width value handed to BaseDialogFragment, which decides how it is applied.
        return 420;
    }

}
