/*
 * Shows the page named by the "URL" intent extra in a WebView, but only while a network connection
 * is available. reloadPage checks connectivity. When offline, it shows a non-cancelable dialog
 * whose Retry calls reloadPage again and whose Cancel finishes the activity. When online, it
 * dismisses that dialog, loads the URL and logs an analytics event. networkDialog and urlLoaded
 * carry the state between these attempts.
 */
package com.elralix.android.tracker.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.core.Analytics
import butterknife.BindView
import butterknife.ButterKnife
import com.elralix.android.tracker.R

class ServiceWebActivity : AppCompatActivity() {

    /**
     * Non-null only while the offline dialog exists, so it also marks whether a retry is pending.
     */
    private var networkDialog: AlertDialog? = null

    /**
     * Set after the first load, it decides whether a successful retry must also recreate the
     * activity.
     */
    private var urlLoaded: Boolean = false

    @BindView(R.id.contentWebView)
    internal lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        ButterKnife.bind(this)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        webView.webChromeClient = WebChromeClient()
        reloadPage()
    }

    private fun reloadPage() {
        if (isNetworkAvailable) {
            if (networkDialog != null) {
                networkDialog?.dismiss()
                networkDialog = null
                // If the very first attempt was offline and a retry now succeeds, the activity is
                // recreated. The loadUrl below still runs on this instance.
                if (!urlLoaded) {
                    recreate()
                }
            }
            // A missing "URL" extra throws a NullPointerException here.
            webView.loadUrl(intent.getStringExtra("URL")!!)
            urlLoaded = true
            // Logged on every successful load, including each successful retry.
            Analytics.logEvent("SHOW_SERVICE_SCREEN")
        } else {
            showNetworkErrorDialog()
        }
    }

    protected fun showNetworkErrorDialog() {
        // Repeated offline checks while the dialog is up do nothing, so dialogs never stack.
        if (networkDialog != null) {
            return
        }

        // The positive button gets its own click listener below, so retrying keeps the dialog open
        networkDialog = AlertDialog.Builder(this@ServiceWebActivity)
                .setMessage(getText(R.string.network_not_available))
                .setCancelable(false)
                .setPositiveButton(R.string.retry_button) { _, _ -> }
                .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
                .create()
        networkDialog?.show()
        // getButton is called after show() because the dialog's buttons exist only once it is
        // shown.
        networkDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener { reloadPage() }
    }

    private val isNetworkAvailable: Boolean
        get() {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A null activeNetworkInfo, meaning no network, counts as unavailable.
            return cm.activeNetworkInfo?.isConnectedOrConnecting == true
        }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up behaves exactly like back.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
