/*
 * Applies a subclass-supplied width to the dialog each time it starts, using
 * UiUtils.setDialogWidth with the host activity.
 */
package com.elralix.android.tracker.view;

import app.core.UiUtils;

import android.support.v4.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        UiUtils.setDialogWidth(getDialog(), getActivity(), getDialogWidth());
    }

    protected abstract int getDialogWidth();
}
