/*
 * Keeps one process-wide JSON array of form-filling analytics entries and mirrors it to
 * SharedPreferences after each change. Call getInstance first: it stores the application context
 * that the persistence helpers dereference. On its first call only, it reads the saved text,
 * parses it as a list of FormFillingAnalyticsModel.Details and rebuilds the array through
 * toJsonArray. add appends an entry and writes the whole array back, while reset swaps in an empty
 * array and stores an empty string.
 */
package com.tallatia.mobile.datasdk.core.analytics

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class FormFillingAnalytics private constructor() {

    /**
     * Only reset and the first getInstance call replace this array object; add changes it in
     * place.
     */
    var formFillingAnalytics: JsonArray = JsonArray()
        private set

    /**
     * Rebuilds each Details as an object holding its key, its type and a nested array of value
     * objects, in list order. For example, a saved list of two details with three values each
     * becomes two objects, each with a three-element value array.
     */
    private fun toJsonArray(list: List<FormFillingAnalyticsModel.Details>): JsonArray {

        val parameters = JsonArray()

        for (details in list) {
            val analyticData = JsonArray()

            for (value in details.analytics_data_value) {

                val analyticDataValueParameter = JsonObject()
                analyticDataValueParameter.addProperty(KEY_BEGINNING_VALUE, value.beginning_value)
                analyticDataValueParameter.addProperty(KEY_TIMESTAMP, value.timestamp)
                analyticDataValueParameter.addProperty(KEY_ENDING_VALUE, value.ending_value)

                analyticData.add(analyticDataValueParameter)
            }

            val detailsParameter = JsonObject()
            detailsParameter.addProperty(KEY_ANALYTICS_DATA_KEY, details.analytics_data_key)
            detailsParameter.addProperty(KEY_ANALYTICS_DATA_TYPE, details.analytics_data_type)
            detailsParameter.add(KEY_ANALYTICS_DATA_VALUE, analyticData)
            parameters.add(detailsParameter)

        }

        return parameters
    }

    /**
     * Serialises and commits the full array on every call, so the stored text always matches the
     * array in memory.
     */
    fun add(widget_analyticsdata: JsonObject) {

        formFillingAnalytics.add(widget_analyticsdata)

        val json = formFillingAnalytics.toString()
        saveData(json)
    }

    override fun toString(): String {
        return formFillingAnalytics.toString()
    }

    fun reset() {
        formFillingAnalytics = JsonArray()
        saveData("")
    }

    companion object {

        val WIDGET_EDITTEXT = 0
        val WIDGET_RADIOGROUP = 1
        val WIDGET_SEEKBAR = 2

        private val INSTANCE = FormFillingAnalytics()

        /**
         * Set even when nothing was saved, so later getInstance calls never read the preferences
         * again.
         */
        private var initialized = false
        private var appContext: Context? = null

        val PREFKEY_FORMFILLING = "pref_formfilling"

        val KEY_ANALYTICS_DATA_KEY = "analytics_data_key"
        val KEY_ANALYTICS_DATA_TYPE = "analytics_data_type"
        val KEY_ANALYTICS_DATA_VALUE = "analytics_data_value"

        // Keys inside Analytics Data
        val KEY_BEGINNING_VALUE = "beginning_value"
        val KEY_TIMESTAMP = "timestamp"
        val KEY_ENDING_VALUE = "ending_value"


        private fun loadSavedData(): String? {
            return appContext!!
                .getSharedPreferences(PREFKEY_FORMFILLING, Context.MODE_PRIVATE)
                .getString(PREFKEY_FORMFILLING, null)
        }

        private fun saveData(data: String) {
            val editor = appContext!!.getSharedPreferences(PREFKEY_FORMFILLING, Context.MODE_PRIVATE).edit()
            editor.putString(PREFKEY_FORMFILLING, data)
            editor.commit()
        }

        fun getInstance(context: Context): FormFillingAnalytics {

            // Overwritten on every call, and always with the application context.
            appContext = context.applicationContext

            if (!initialized) {

                val savedData = loadSavedData()
                if (savedData != null) {

                    val type = object : TypeToken<List<FormFillingAnalyticsModel.Details>>() {

                    }.type
                    val list = Gson().fromJson<List<FormFillingAnalyticsModel.Details>>(savedData, type)
                    if (list != null && !list.isEmpty()) {
                        INSTANCE.formFillingAnalytics = INSTANCE.toJsonArray(list)
                    }
                }
                initialized = true
            }

            return INSTANCE
        }
    }
}
