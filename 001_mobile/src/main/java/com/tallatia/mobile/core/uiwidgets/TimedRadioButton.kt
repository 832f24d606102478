/*
 * Adds form-filling analytics and validation to a radio button. When analytics is enabled, a
 * TimedOnCheckedChangeListener records every checked-state change as a timestamped entry through
 * add. getFormFillingAnalyticsDataValue packages those entries with the key title and the widget
 * type into one JSON object. validate delegates entirely to a ValidationRuleSet that must be
 * configured first.
 */
package com.tallatia.mobile.core.uiwidgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tallatia.mobile.R
import com.tallatia.mobile.datasdk.core.analytics.FormFillingAnalytics

class TimedRadioButton : AppCompatRadioButton, TimedWidgets {

    companion object {
        const private val widget_type : String = "RadioButton"
    }

    /**
     * Entries gathered by add; cleared whenever setAnalyticsKeyTitle runs.
     */
    private var formFillingAnalyticsData = JsonArray()
    private var analyticsKeyTitle: String? = "title_not_set"
    private var enableFormFillingAnalytics = false
    private var enableValidation = false
    private var isMandatory = false
    private var validationRuleSet : ValidationRuleSet? = null
    private var timedOnCheckedChangeListener: TimedOnCheckedChangeListener? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The layout constructor is the only way to create this button; the typed array is
        // released after its three values are read.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimedWidgets, 0, 0)

        // A missing attribute makes getString return null, overwriting the "title_not_set"
        // default.
        this.analyticsKeyTitle =
            typedArray.getString(R.styleable.TimedWidgets_analyticsKeyTitle)
        this.enableFormFillingAnalytics = typedArray.getBoolean(R.styleable.TimedWidgets_enableFormFillingAnalytics, false)
        this.enableValidation = typedArray.getBoolean(R.styleable.TimedWidgets_enableValidation, false)

        typedArray.recycle()

        // Turns the flag read from XML into an installed listener; the assignment above does not
        // do that on its own.
        setEnableFormFillingAnalytics(enableFormFillingAnalytics)
    }

    override fun setAnalyticsKeyTitle(analyticsKeyTitle: String) {
        this.analyticsKeyTitle = analyticsKeyTitle
        // Entries recorded under the old title are discarded.
        formFillingAnalyticsData = JsonArray()
    }

    override fun setEnableFormFillingAnalytics(isEnableFormFillingAnalytics: Boolean) {
        this.enableFormFillingAnalytics = isEnableFormFillingAnalytics
        if (enableFormFillingAnalytics) {
            // The null check keeps repeated enabling from creating a new listener each time.
            if (timedOnCheckedChangeListener == null) {
                timedOnCheckedChangeListener = TimedOnCheckedChangeListener(this)
                // CompoundButton holds a single checked-change listener, so this replaces any
                // listener set earlier.
                setOnCheckedChangeListener(timedOnCheckedChangeListener)
            }
        } else {
            if (timedOnCheckedChangeListener != null) {
                // Clears the listener slot entirely rather than restoring whatever listener was
                // there before analytics was enabled.
                setOnCheckedChangeListener(null)
                timedOnCheckedChangeListener = null
            }
        }
    }

    override fun add(analyticsDataItem: JsonObject) {
        // While analytics is off, entries are dropped.
        if (enableFormFillingAnalytics) {
            formFillingAnalyticsData.add(analyticsDataItem)
        }
    }

    override fun getFormFillingAnalyticsDataValue(): JsonObject {
        val analyticsData = JsonObject()
        analyticsData.addProperty(FormFillingAnalytics.KEY_ANALYTICS_DATA_KEY, this.analyticsKeyTitle)
        analyticsData.addProperty(FormFillingAnalytics.KEY_ANALYTICS_DATA_TYPE, widget_type)
        analyticsData.add(FormFillingAnalytics.KEY_ANALYTICS_DATA_VALUE, formFillingAnalyticsData)

        return analyticsData
    }

    override fun setupValidationRuleSet(validationRule: ValidationRuleSet) {
        this.validationRuleSet = validationRule
    }

    override fun validate(): Boolean {
        // Validation goes straight to the rule set, which must have been supplied through
        // setupValidationRuleSet; otherwise the non-null assertion throws.
        if (enableValidation) {
            return validationRuleSet!!.validate()
        }

        // With validation disabled, every call throws UnsupportedOperationException.
        throw java.lang.UnsupportedOperationException(context.getString(R.string.validation_msg_unsupported_exception))
    }

    override fun setMandatory(isMandatory: Boolean) {
        this.isMandatory = isMandatory
    }

}
