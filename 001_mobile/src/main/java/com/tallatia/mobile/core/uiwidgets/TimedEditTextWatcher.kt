/*
 * Turns every change in a TimedWidgets text field into a JSON entry holding the text before the
 * change, the time in milliseconds and the text after it, then passes the entry to the widget's
 * add method. Android calls beforeTextChanged ahead of onTextChanged for each edit, which is how
 * the saved starting text pairs with the new text. Typing "a" then "b" into an empty field yields
 * "" to "a", then "a" to "ab".
 */
package com.tallatia.mobile.core.uiwidgets

import android.text.Editable
import android.text.TextWatcher
import com.google.gson.JsonObject
import com.tallatia.mobile.datasdk.core.analytics.FormFillingAnalytics

class TimedEditTextWatcher internal constructor(private val parentView: TimedWidgets) : TextWatcher {

    private var beginning_value : CharSequence? = null

    private fun getEditTextAnalyticsDataItem(
        beginning_value: String,
        timestamp: Long,
        ending_value: String): JsonObject {

        val analyticsData = JsonObject()
        analyticsData.addProperty(FormFillingAnalytics.KEY_BEGINNING_VALUE, beginning_value)
        analyticsData.addProperty(FormFillingAnalytics.KEY_TIMESTAMP, timestamp)
        analyticsData.addProperty(FormFillingAnalytics.KEY_ENDING_VALUE, ending_value)

        return analyticsData
    }

    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Keeps the pre-edit text for onTextChanged, whose non-null assertion depends on this
        // callback running first.
        beginning_value = s.toString()
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val editTextAnalyticsDataItem = getEditTextAnalyticsDataItem(
            beginning_value!!.toString(),
            System.currentTimeMillis(),
            s.toString()
        )
        parentView.add(editTextAnalyticsDataItem)
    }
}
