/*
 * Builds the visitor JSON object once, at construction, from the client id, the environment and
 * the device details from AppInfo. Later setters add to that same object.
 */
package com.tallatia.mobile.datasdk.core.analytics

import android.content.Context
import com.google.gson.JsonObject

class VisitorData(context: Context, private val clientId: String?, private val environment: String?) {
    private val deviceInfo: AppInfo
    val visitorDataJSON: JsonObject
    var partnerScriptId: String? = ""

    init {
        deviceInfo = AppInfo(context)
        visitorDataJSON = JsonObject()
        visitorDataJSON.addProperty("client_id", clientId)
        visitorDataJSON.addProperty("deployment_environment", environment)
        visitorDataJSON.add("android", deviceInfo.toJson())
    }

    /**
     * Writes only into the JSON and replaces any earlier partner_script_id. The partnerScriptId
     * property is left unchanged.
     */
    fun setPartnerScriptIdValue(partnerScriptId: String) {
        visitorDataJSON.addProperty("partner_script_id", partnerScriptId)
    }

    companion object {
        const val ENV_DEVELOPMENT = "development"
        const val ENV_QA = "qa"
        const val ENV_PRODUCTION = "production"
    }
}
