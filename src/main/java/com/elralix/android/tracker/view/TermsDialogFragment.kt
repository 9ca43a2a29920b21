/*
 * Builds a dialog that cannot be cancelled and closes only through its OK button. setupTexts fills
 * two text views from AppPreferences: the Google terms, parsed from HTML with clickable links and
 * shown only when isSupported is true, and the stored termsOfUse text, hidden when empty.
 */
package com.elralix.android.tracker.view

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import app.core.AppDialog
import app.core.AppPreferences
import com.elralix.android.tracker.R

class TermsDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The fragment must be attached; the !! on activity and context throws otherwise.
        val activity = activity!!

        val view = activity.layoutInflater.inflate(R.layout.dialog_tos, null)

        setupTexts(view)

        val builder = AppDialog.Builder(context!!)
                .cancelable(false)
                .customView(view, true)
                .positiveText(R.string.ok)
                .onPositive(AppDialog.ButtonCallback { _, _ -> dismiss() })
        return builder.build()
    }

    fun setupTexts(dialogView: View) {
        val settings = AppPreferences(context!!)
        val googleTermsView: TextView = dialogView.findViewById<TextView>(R.id.google_tos_text)!!
        // LinkMovementMethod lets the links in the parsed HTML respond to taps.
        googleTermsView.movementMethod = LinkMovementMethod.getInstance()
        if (settings.isSupported) {
            // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24 (N); older
            // versions use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                googleTermsView.text = Html.fromHtml(getString(R.string.googleTermsOfUse), Html.FROM_HTML_MODE_LEGACY)
            } else {
                googleTermsView.text = Html.fromHtml(getString(R.string.googleTermsOfUse))
            }
            googleTermsView.visibility = View.VISIBLE
        } else {
            googleTermsView.visibility = View.GONE
        }

        val termsView: TextView = dialogView.findViewById<TextView>(R.id.tos_text)!!
        if (!TextUtils.isEmpty(settings.termsOfUse)) {
            termsView.text = settings.termsOfUse
            termsView.visibility = View.VISIBLE
        } else {
            termsView.visibility = View.GONE
        }
    }

    /**
     * Fixed width of 420 handed to BaseDialogFragment.
     */
    override fun getDialogWidth(): Int {
        return 420
    }
}
