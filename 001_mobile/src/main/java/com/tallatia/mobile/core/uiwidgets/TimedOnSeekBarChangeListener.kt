/*
 * Records how a TimedSeekbar's progress moves by logging one JSON entry per progress change. Each
 * entry holds the previous value, the time in milliseconds and the new value, and is passed to the
 * seek bar's add method.
 */
package com.tallatia.mobile.core.uiwidgets

import android.widget.SeekBar
import com.google.gson.JsonObject
import com.tallatia.mobile.datasdk.core.analytics.FormFillingAnalytics

class TimedOnSeekBarChangeListener internal constructor(private val parentView: TimedSeekbar) : SeekBar.OnSeekBarChangeListener {
    /**
     * Starts at 0, so a change made before any touch is logged as starting from 0; each touch
     * start re-reads the bar's actual progress.
     */
    private var beginning_value : Int = 0

    private fun getSeekbarAnalyticsDataItem(
        beginning_value: String,
        timestamp: Long,
        ending_value: String): JsonObject {

        val analyticsData = JsonObject()
        analyticsData.addProperty(FormFillingAnalytics.KEY_BEGINNING_VALUE, beginning_value)
        analyticsData.addProperty(FormFillingAnalytics.KEY_TIMESTAMP, timestamp)
        analyticsData.addProperty(FormFillingAnalytics.KEY_ENDING_VALUE, ending_value)

        return analyticsData
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // fromUser is not checked, so changes made in code through setProgress are logged as well.
        val seekbarAnalyticsDataItem = getSeekbarAnalyticsDataItem(
            beginning_value.toString(),
            System.currentTimeMillis(),
            seekBar.progress.toString()
        )
        parentView.add(seekbarAnalyticsDataItem)
        // Updating only after logging chains the entries: dragging from 10 through 11 to 12 logs
        // 10 to 11, then 11 to 12.
        beginning_value = progress
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        beginning_value = seekBar.progress
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }
}
