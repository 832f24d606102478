/*
 * Wraps an autocomplete text field so that, when form-filling analytics is on, each text edit is
 * logged as a timestamped before/after entry, and the whole log can be exported as one JSON
 * object. Layout attributes supply the analytics key title and the two enable flags. The
 * constructor then attaches a TimedEditTextWatcher, which calls back into add for every change.
 * getFormFillingAnalyticsDataValue bundles the title, the widget type and the collected entries,
 * while validate applies the mandatory rule before handing off to a ValidationRuleSet.
 */
package com.tallatia.mobile.core.uiwidgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tallatia.mobile.R
import com.tallatia.mobile.datasdk.core.analytics.FormFillingAnalytics

class TimedAutoCompleteTextView : AppCompatAutoCompleteTextView, TimedWidgets {

    companion object {
        const private val widget_type : String = "AutoCompleteTextView"
    }

    /**
     * Entries collected by add; replaced with an empty array whenever the title changes.
     */
    private var formFillingAnalyticsData = JsonArray()
    private var analyticsKeyTitle: String? = "title_not_set"
    private var enableFormFillingAnalytics = false
    private var enableValidation = false
    private var isMandatory = false
    private var validationRuleSet : ValidationRuleSet? = null
    private var timedEditTextWatcher: TimedEditTextWatcher? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // This layout constructor is the only one, so all settings come from XML attributes; the
        // typed array is recycled as soon as the three values are read.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimedWidgets, 0, 0)

        // getString returns null when the attribute is absent, so the "title_not_set" default is
        // replaced by null in that case.
        this.analyticsKeyTitle =
            typedArray.getString(R.styleable.TimedWidgets_analyticsKeyTitle)
        this.enableFormFillingAnalytics = typedArray.getBoolean(R.styleable.TimedWidgets_enableFormFillingAnalytics, false)
        this.enableValidation = typedArray.getBoolean(R.styleable.TimedWidgets_enableValidation, false)

        typedArray.recycle()

        // Assigning the flag alone attaches nothing; this call installs the watcher when the
        // attribute turned analytics on.
        setEnableFormFillingAnalytics(enableFormFillingAnalytics)
    }

    override fun setAnalyticsKeyTitle(analyticsKeyTitle: String) {
        this.analyticsKeyTitle = analyticsKeyTitle
        // Entries logged under the previous title are discarded so they are not reported under the
        // new one.
        formFillingAnalyticsData = JsonArray()
    }

    override fun setEnableFormFillingAnalytics(isEnableFormFillingAnalytics: Boolean) {
        this.enableFormFillingAnalytics = isEnableFormFillingAnalytics
        if (enableFormFillingAnalytics) {
            // The null check stops a repeated call from adding a second watcher, which would log
            // every edit twice.
            if (timedEditTextWatcher == null) {
                timedEditTextWatcher = TimedEditTextWatcher(this)
                addTextChangedListener(timedEditTextWatcher)
            }
        } else {
            timedEditTextWatcher?.let {
                removeTextChangedListener(it)
                timedEditTextWatcher = null
            }
        }
    }

    override fun add(analyticsDataItem: JsonObject) {
        // With analytics off, incoming items are dropped rather than queued for later.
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
        // This check runs before the rule set, so an empty mandatory field fails and shows the
        // error even when enableValidation is false.
        if (isMandatory &&
            this.text.isEmpty())
        {
            error = context.getString(R.string.validation_msg_mandatory_field)
            return false
        }

        if (enableValidation) {
            // setupValidationRuleSet must have been called first; otherwise the non-null assertion
            // throws.
            return validationRuleSet!!.validate()
        }

        // Reached when the field passes the mandatory check but validation is not enabled.
        throw java.lang.UnsupportedOperationException(context.getString(R.string.validation_msg_unsupported_exception))
    }

    override fun setMandatory(isMandatory: Boolean) {
        this.isMandatory = isMandatory
    }
}
