package com.elralix.android.tracker.options;

import app.core.AppDialog;
import app.core.UiUtils;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.afollestad.materialdialogs.prefs.MaterialDialogPreference;

/**
 * Dialog preference whose shown dialog must be an AppDialog and gets a fixed height chosen by each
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
    AppDialog appDialog = (AppDialog) getDialog();
    // Dismiss is routed back to this preference, and the height is applied only once the dialog
    // exists.
    appDialog.setOnDismissListener(this);
    UiUtils.setDialogHeight(getDialog(), getContext(), getDialogHeight());
  }

  protected abstract int getDialogHeight();
}
