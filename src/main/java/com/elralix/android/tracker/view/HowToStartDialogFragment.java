/*
 * Shows the how-to-start instructions in a dialog 560 wide, with a text view of links built from
 * string resources. Dismissing the dialog, whether by OK or by cancel, records through
 * AppPreferences that the first run is over. setupLinks is public and static, so it can fill the
 * links of any view that contains howToIdLinks without needing this fragment.
 */
package com.elralix.android.tracker.view;

import app.core.AppDialog;
import app.core.AppPreferences;
import app.core.DialogAction;
import app.core.UiUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elralix.android.tracker.R;

import java.text.MessageFormat;

public class HowToStartDialogFragment extends BaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_id_howto, null);
        setupLinks(view, getActivity());
        return new AppDialog.Builder(getActivity())
                .setTitle(R.string.howToStart)
                .setCancelable(true)
                .setPositiveLabel(android.R.string.ok)
                .setPositiveCallback(new AppDialog.ButtonCallback() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction action) {
                        HowToStartDialogFragment.this.dismiss();
                    }
                })
                .setView(view, true)
                .build();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getActivity() != null)
            new AppPreferences(getActivity()).setFirstRun(false);
        super.onDismiss(dialog);
    }

    /**
     * MessageFormat fills indexed placeholders in idHowToDialogSelfLinks with the monitor app
     * name, its URL, the web monitoring name and its URL, in that order. A single quote in that
     * resource starts a quoted section, so a literal apostrophe must be doubled.
     */
    public static void setupLinks(View v, Context context){
        String linksText = MessageFormat.format(context.getString(R.string.idHowToDialogSelfLinks),
                context.getString(R.string.monitorAppName),
                context.getString(R.string.monitorAppUrl), context.getString(R.string.webMonitoringName),
                context.getString(R.string.webMonitoringUrl));

        TextView linksView = (TextView) v.findViewById(R.id.howToIdLinks);
        UiUtils.setHtmlText(linksView, linksText, true);
    }

    @Override
    protected int getDialogWidth() {
        return 560;
    }
}
