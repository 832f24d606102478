/*
 * A seek bar that collects form-filling analytics items in a JSON array and reports them in one
 * JSON object, together with a title key and the type "SeekBar". At construction it reads the
 * title, the analytics flag and the validation flag from XML attributes. It then calls
 * setEnableFormFillingAnalytics, which attaches a TimedOnSeekBarChangeListener built with this
 * widget, or removes it. Items passed to add are kept only while analytics is enabled, and setting
 * a new title clears them.
 */
package com.tallatia.mobile.core.uiwidgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tallatia.mobile.R
import com.tallatia.mobile.datasdk.core.analytics.FormFillingAnalytics

class TimedSeekbar(context: Context, attrs: AttributeSet): AppCompatSeekBar(context, attrs),
    TimedWidgets {

    companion object {
        private const val widget_type = "SeekBar"
    }

    /**
     * The constructor always replaces this value with the XML attribute, which is null when the
     * attribute is absent.
     */
    private var analyticsKeyTitle: String? = "title_not_set"

    private var formFillingAnalyticsData = JsonArray()

    private var enableFormFillingAnalytics: Boolean = false

    override fun setAnalyticsKeyTitle(analyticsKeyTitle: String) {
        this.analyticsKeyTitle = analyticsKeyTitle
        // Starts a new array, so items gathered under the previous title are dropped.
        formFillingAnalyticsData = JsonArray()
    }

    override fun setEnableFormFillingAnalytics(isEnableFormFillingAnalytics: Boolean) {
        enableFormFillingAnalytics = isEnableFormFillingAnalytics

        // The null checks make repeated calls harmless, so at most one listener exists at any
        // time.
        if (enableFormFillingAnalytics) {
            if (timedOnSeekBarChangeListener == null) {
                timedOnSeekBarChangeListener = TimedOnSeekBarChangeListener(this)
                setOnSeekBarChangeListener(timedOnSeekBarChangeListener)
            }

        } else {
            if (timedOnSeekBarChangeListener != null) {
                setOnSeekBarChangeListener(null)
                timedOnSeekBarChangeListener = null
            }

        }
    }

    override fun getFormFillingAnalyticsDataValue(): JsonObject {
        val analyticsData = JsonObject()
        analyticsData.addProperty(FormFillingAnalytics.KEY_ANALYTICS_DATA_KEY, analyticsKeyTitle)
        analyticsData.addProperty(FormFillingAnalytics.KEY_ANALYTICS_DATA_TYPE, widget_type)
        // The live array goes in uncopied, so later add calls also change an object that was
        // already returned.
        analyticsData.add(FormFillingAnalytics.KEY_ANALYTICS_DATA_VALUE, formFillingAnalyticsData)

        return analyticsData
    }

    private var enableValidation = false
    private var validationRuleSet: ValidationRuleSet? = null
    private var isMandatory = false

    /**
     * Declared above init so this null initializer runs before init attaches the listener and
     * cannot wipe it out afterwards.
     */
    private var timedOnSeekBarChangeListener: TimedOnSeekBarChangeListener? = null

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TimedWidgets, 0, 0)

        analyticsKeyTitle = a.getString(R.styleable.TimedWidgets_analyticsKeyTitle)
        enableFormFillingAnalytics = a.getBoolean(R.styleable.TimedWidgets_enableFormFillingAnalytics, false)
        enableValidation = a.getBoolean(R.styleable.TimedWidgets_enableValidation, false)

        // Returns the typed array to the system, so the attributes must be read before this call.
        a.recycle()

        // Attaches or detaches the seek bar listener according to the attribute value
        setEnableFormFillingAnalytics(enableFormFillingAnalytics)
    }

    override fun add(analyticsDataItem: JsonObject) {

        // When analytics is disabled, items are silently discarded.
        if (enableFormFillingAnalytics) {
            formFillingAnalyticsData.add(analyticsDataItem)
        }

    }

    override fun setupValidationRuleSet(validationRule: ValidationRuleSet) {
        this.validationRuleSet = validationRule
    }

    /**
     * Returns only the enableValidation attribute value.
     */
    override fun validate() = enableValidation

    override fun setMandatory(isMandatory: Boolean) {
        this.isMandatory = isMandatory
    }
}
