/*
 * A contract for form widgets that gather analytics JSON items under a title key, report them as
 * one object, and accept validation settings.
 */
package com.tallatia.mobile.core.uiwidgets

import com.google.gson.JsonObject

interface TimedWidgets {

    fun getFormFillingAnalyticsDataValue(): JsonObject

    fun setAnalyticsKeyTitle(analyticsKeyTitle: String)

    fun setEnableFormFillingAnalytics(isEnableFormFillingAnalytics: Boolean)

    fun add(analyticsDataItem: JsonObject)

    fun setupValidationRuleSet(validationRule: ValidationRuleSet)
    fun validate(): Boolean

    fun setMandatory(isMandatory: Boolean)
}
