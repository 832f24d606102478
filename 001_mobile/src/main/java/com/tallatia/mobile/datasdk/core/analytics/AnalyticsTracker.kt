/*
 * Process-wide tracker. init builds the visitor data and setDataManager supplies the service
 * client. trackEvent merges the visitor data with one event and posts it as stats.
 */
package com.tallatia.mobile.datasdk.core.analytics

import android.content.Context
import com.google.gson.JsonObject
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.datasdk.DataManager

/**
 * Sends the SDK's events with the visitor data to the stats service, through the data manager's
 * service client. Events tracked before init and setDataManager are dropped.
 */
class AnalyticsTracker private constructor() {
    private var visitorData: VisitorData? = null
    private var dataManager: DataManager? = null

    fun init(context: Context, clientId: String?, environment: String?) {
        visitorData = VisitorData(context.applicationContext, clientId, environment)
    }

    fun setDataManager(dataManager: DataManager) {
        this.dataManager = dataManager
    }

    fun trackEvent(context: Context, data: ActionData, partnerScriptId: String?) {
        val visitor = visitorData
        val manager = dataManager
        if (visitor == null || manager == null) {
            Log.e(TAG, "Event " + data.eventName + " dropped: the tracker is not initialised")
            return
        }
        // The partner script id is written into the shared visitor data, so it remains on every
        // later event until a new id replaces it.
        if (partnerScriptId != null) {
            visitor.setPartnerScriptIdValue(partnerScriptId)
        }
        // The copy keeps the event name and properties from being added to the visitor data that
        // later events start from.
        val body: JsonObject = visitor.visitorDataJSON.deepCopy()
        body.addProperty("event", data.eventName)
        body.add("properties", data.properties)
        // The callback is null, so the outcome of the send is not reported back.
        manager.serviceClient.sendStats(data.eventName, body, null)
    }

    companion object {
        private const val TAG = "AnalyticsTracker"
        private val INSTANCE = AnalyticsTracker()

        @JvmStatic
        fun getInstance(): AnalyticsTracker = INSTANCE
    }
}
