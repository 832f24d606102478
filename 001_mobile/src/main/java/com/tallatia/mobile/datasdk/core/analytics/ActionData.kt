/*
 * Holds one analytics event's name and its string properties as a JSON object.
 */
package com.tallatia.mobile.datasdk.core.analytics

import com.google.gson.JsonObject

/**
 * One analytics event: its name and its properties.
 */
class ActionData(val eventName: String) {
    val properties = JsonObject()

    fun setEventProperty(key: String, value: String?) {
        // Reusing a key replaces its earlier value, and a null value is stored as JSON null.
        properties.addProperty(key, value)
    }
}
