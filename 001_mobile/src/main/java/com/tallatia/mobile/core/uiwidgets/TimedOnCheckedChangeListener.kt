/*
 * Logs each checked-state change of a TimedRadioButton as a JSON entry holding the previous state,
 * the time in milliseconds and the new state, then passes the entry to the button's add method.
 */
package com.tallatia.mobile.core.uiwidgets

import android.widget.CompoundButton
import com.google.gson.JsonObject
import com.tallatia.mobile.datasdk.core.analytics.FormFillingAnalytics

class TimedOnCheckedChangeListener internal constructor(private val parentView: TimedRadioButton) : CompoundButton.OnCheckedChangeListener {
    private fun getEditTextAnalyticsDataItem(
        beginning_value: String,
        timestamp: Long,
        ending_value: String
    ): JsonObject {

        val analyticsData = JsonObject()
        analyticsData.addProperty(FormFillingAnalytics.KEY_BEGINNING_VALUE, beginning_value)
        analyticsData.addProperty(FormFillingAnalytics.KEY_TIMESTAMP, timestamp)
        analyticsData.addProperty(FormFillingAnalytics.KEY_ENDING_VALUE, ending_value)

        return analyticsData
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The previous state is taken as the opposite of the new one, so checking the button
        // records "false" to "true" and unchecking it records "true" to "false".
        val editTextAnalyticsDataItem = getEditTextAnalyticsDataItem(
            (!isChecked).toString(),
            System.currentTimeMillis(),
            isChecked.toString()
        )
        parentView.add(editTextAnalyticsDataItem)
    }
}
