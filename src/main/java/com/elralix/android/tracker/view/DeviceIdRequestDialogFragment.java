/*
 * Asks the user for a device ID in a dialog and stores it through DeviceIdHelper.applyDeviceId
 * when OK is pressed. The input is normalized by removing whitespace and hyphens and must then
 * pass DeviceIdHelper.isValidPhone. A text watcher keeps the OK button disabled until that check
 * passes. A help link opens the how-to instructions, as a dialog on large screens or as an
 * activity otherwise, or opens the intro screen when the showIdHowTo resource is false.
 * BaseDialogFragment sets the dialog width to 420.
 */
package com.elralix.android.tracker.view;

import app.core.AppDialog;
import app.core.DeviceIdHelper;
import app.core.DialogAction;
import app.core.UiUtils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.activity.DeviceIdHowToActivity;
import com.elralix.android.tracker.activity.IntroActivity;

public class DeviceIdRequestDialogFragment extends BaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_id_request, null);
        final EditText idEditView = (EditText) v.findViewById(R.id.idRequestField);

        v.findViewById(R.id.idRequestHow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                // The click can arrive after the fragment is detached, when getActivity returns
                // null; in that case the click does nothing.
                if (activity != null) {
                    if (getResources().getBoolean(R.bool.showIdHowTo)) {
                        if (UiUtils.isLargeScreen(activity)) {
                            // This dialog is dismissed before the how-to dialog is added, so the
                            // two are never open together from this path.
                            dismiss();
                            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                            ft.add(new HowToStartDialogFragment(), "id_how_to_dialog");
                            ft.commit();
                        } else {
                            startActivity(new Intent(activity, DeviceIdHowToActivity.class));
                        }
                    }
                    else {
                        IntroActivity.start(activity);
                    }
                }
            }
        });

        final AppDialog dialog = new AppDialog.Builder(getActivity())
                .setTitle(R.string.idRequestDialogText)
                .setCancelable(true)
                .setPositiveLabel(android.R.string.ok)
                .setNegativeLabel(android.R.string.cancel)
                .setPositiveCallback(new AppDialog.ButtonCallback() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction action) {
                        // The button is enabled only while normalizeDeviceId returns non-null, so
                        // the value stored here is the stripped text that passed isValidPhone.
                        DeviceIdHelper.applyDeviceId(normalizeDeviceId(idEditView.getText()),
                                dialog.getContext());
                        DeviceIdRequestDialogFragment.this.dismiss();
                    }
                })
                .setNegativeCallback(new AppDialog.ButtonCallback() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction action) {
                        DeviceIdRequestDialogFragment.this.dismiss();
                    }
                })
                .setView(v, false)
                .build();

        // The watcher reacts only to later edits, so the initial disabled state has to be set
        // here.
        final View positiveButton = dialog.getButton(DialogAction.POSITIVE);
        positiveButton.setEnabled(false);


        idEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the button follows validity as the user types; e.g.
                // deleting a digit can turn it off again.
                positiveButton.setEnabled(normalizeDeviceId(s) != null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return dialog;
    }

    /**
     * Removes every run of whitespace or hyphens, e.g. "12 34-56" becomes "123456". It returns
     * that string only if isValidPhone accepts it, and null otherwise.
     */
    private static String normalizeDeviceId(CharSequence deviceId) {
        String normalizedDeviceId = deviceId.toString().replaceAll("(\\s|-)+", "");
        return DeviceIdHelper.isValidPhone(normalizedDeviceId) ? normalizedDeviceId : null;
    }

    @Override
    protected int getDialogWidth() {
        return 420;
    }
}
