/*
 * A widget's validity check, supplied by the host app, which returns true when the input passes.
 */
package com.tallatia.mobile.core.uiwidgets

/**
 * The host app's validation rule for a form widget.
 */
interface ValidationRuleSet {
    fun validate(): Boolean
}
