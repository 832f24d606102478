/*
 * Callback contract that reports an initiated authorization URL or a cancellation.
 */
package com.tallatia.mobile.onboardingsdk.dialogs

interface AuthorizeCallbackCollector {
    fun onCallbackInitiated(url: String)
    fun onCancel()
}
