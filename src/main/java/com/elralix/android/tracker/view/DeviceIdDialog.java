/*
 * Builds a yes/no dialog that shows the device identifier passed in the fragment arguments and
 * hands it to DeviceIdHelper.applyDeviceId when the user confirms. The identifier is compared with
 * the one stored in AppPreferences, and a warning view is revealed when it would replace a
 * different, non-empty saved value. The negative button only dismisses.
 */
package com.elralix.android.tracker.view;

import app.core.AppDialog;
import app.core.AppPreferences;
import app.core.DeviceIdHelper;
import app.core.DialogAction;
import app.core.UiUtils;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elralix.android.tracker.R;

public class DeviceIdDialog extends BaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.device_id_dialog, null);

        // A missing "deviceId" argument falls back to an empty string, so the dialog still builds
        // and displays nothing in imeiView.
        final String deviceId = getArguments().getString("deviceId", "");

        AppPreferences appPreferences = new AppPreferences(getActivity());
        final String savedDeviceId = appPreferences.getDeviceId();

        TextView imeiView = (TextView) dialogView.findViewById(R.id.imeiView);
        imeiView.setText(UiUtils.groupByFour(deviceId));

        // No warning appears when nothing has been saved yet (null or empty), so a first-time
        // setup is silent; e.g. saved "1111" and passed "2222" gives true, while saved "" gives
        // false.
        final boolean hasChanges = savedDeviceId != null && !savedDeviceId.isEmpty() &&
                !savedDeviceId.equals(deviceId);

        if (hasChanges) {
            dialogView.findViewById(R.id.newDeviceIdWarning).setVisibility(View.VISIBLE);
        }

        return new AppDialog.Builder(getActivity())
                .cancelable(true)
                .customView(dialogView, true)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new AppDialog.ButtonCallback() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction which) {
                        // The dialog's own context is used here because the callback runs after
                        // onCreateDialog has returned.
                        DeviceIdHelper.applyDeviceId(deviceId, dialog.getContext());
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
        return 300;
    }
}
