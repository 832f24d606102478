package com.tallatia.mobile.onboardingsdk.client

import android.view.View
import com.tallatia.mobile.onboardingsdk.models.FormDataCollector

/**
 * Listener for pre-processing form fields.
 */
interface FieldPreProcessListener {
    /**
     * Process
     * @param collector the collected form data
     * @param v view that pre processed
     * @return true if passed.
     */
    fun process(collector: FormDataCollector, v: View): Boolean
}
