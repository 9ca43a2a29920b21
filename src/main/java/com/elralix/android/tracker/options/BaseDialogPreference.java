package com.elralix.android.tracker.options;

import app.core.UiUtils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.afollestad.materialdialogs.prefs.MaterialDialogPreference;

/**
 * Dialog preference whose shown dialog gets a fixed height chosen by each
 * subclass.
 */
public abstract class BaseDialogPreference extends MaterialDialogPreference
{
  public BaseDialogPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void showDialog(Bundle state)
  {
    super.showDialog(state);
    // The library builds a plain MaterialDialog here, so it is taken as a Dialog.
    Dialog appDialog = getDialog();
    // Dismiss is routed back to this preference, and the height is applied only once the dialog
    // exists.
    appDialog.setOnDismissListener(this);
    UiUtils.setDialogHeight(getDialog(), getContext(), getDialogHeight());
  }

  protected abstract int getDialogHeight();
}
