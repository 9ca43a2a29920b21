/*
 * Shows or hides a service bar from a service config stored in preferences and opens the config's
 * URL in ServiceWebActivity when the bar is tapped. Construction records analytics events and asks
 * the application to check for updates; each received broadcast reparses the config and updates
 * the bar. refresh() repeats the update check only when no SERVICE_CONFIG_CHECK event lies within
 * the last 24 hours, then reapplies visibility.
 */
package com.elralix.android.tracker.view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import app.core.Analytics
import app.core.JsonMappers
import com.elralix.android.tracker.TrackerApplication
import com.elralix.android.tracker.activity.ServiceWebActivity
import com.elralix.android.tracker.entity.ServiceConfig
import java.io.IOException
import java.util.concurrent.TimeUnit

class ServiceBarReceiver(private val activity: Activity, private val serviceBar: View, restored: Boolean) : BroadcastReceiver() {

    /**
     * Null until a broadcast parses a config, and again after a parse failure, which hides the
     * bar.
     */
    private var serviceConfig: ServiceConfig? = null

    init {
        serviceBar.setOnClickListener({ openServiceUrl() })
        // Only a construction with restored false records SHOW_SERVICE_SCREEN.
        if (!restored) {
            Analytics.setEvent("SHOW_SERVICE_SCREEN")
        }
        Analytics.setEvent("SERVICE_CONFIG_CHECK")
        val app = activity.application as TrackerApplication
        app.checkForUpdates()
    }

    override fun onReceive(context: Context, intent: Intent) {
        loadServiceConfig()
        updateVisibility()
    }

    private fun loadServiceConfig() {
        val json = TrackerApplication.getPreferences().serviceConfig
        try {
            serviceConfig = JsonMappers.apiMapper.readValue(json, ServiceConfig::class.java)
            // A successful parse clears the SERVICE_CONFIG_CHECK event that construction set.
            Analytics.clearEvent("SERVICE_CONFIG_CHECK")
        } catch (e: IOException) {
            serviceConfig = null
        }

    }

    private fun updateVisibility() {
        val config = serviceConfig
        // The bar shows only when the config is enabled and lists this app's package.
        if (config != null && config.packages.contains("com.elralix.android.tracker") && config.enabled) {
            serviceBar.visibility = View.VISIBLE
            //Open every 24 hours
            if (config.showAlways && !Analytics.hasEventWithin(TimeUnit.HOURS, 24, "SHOW_SERVICE_SCREEN")) {
                // Resetting the event before opening restarts the 24-hour window, so while
                // showAlways holds the screen opens by itself at most once per window.
                Analytics.clearEvent("SHOW_SERVICE_SCREEN")
                Analytics.setEvent("SHOW_SERVICE_SCREEN")
                openServiceUrl()
            }
        } else {
            serviceBar.visibility = View.GONE
        }
    }

    private fun openServiceUrl() {
        // A null config or empty URL makes a tap on the bar do nothing.
        if (serviceConfig != null && !TextUtils.isEmpty(serviceConfig?.url)) {
            val intent = Intent(activity, ServiceWebActivity::class.java)
            intent.putExtra("URL", serviceConfig?.url)
            activity.startActivity(intent)
        }
    }

    fun refresh() {
        if (!Analytics.hasEventWithin(TimeUnit.HOURS, 24, "SERVICE_CONFIG_CHECK")) {
            val app = activity.application as TrackerApplication
            app.checkForUpdates()
        }
        updateVisibility()
    }
}
