package com.tallatia.mobile.onboardingsdk.client

import com.tallatia.mobile.onboardingsdk.models.FormDataCollector

/**
 * This listener interface contains callbacks for user and application events.
 */
interface TallatiaEventListener {
    /**
     * Called when the button is clicked.
     *
     * @param collector the form input data
     */
    fun onButtonClicked(collector: FormDataCollector): Boolean

    /**
     * Called when authorization starts.
     * @param collector input data from form
     */
    fun onAuthorizeStarted(collector: FormDataCollector)

    /**
     * Called when authorization completes.
     * @param collector input data from form
     */
    fun onAuthorizeComplete(collector: FormDataCollector)

    /**
     * Called when authorization is canceled.
     * @param collector input data from form
     */
    fun onAuthorizeCanceled(collector: FormDataCollector)

    /**
     * Called when there is an error in authorization workflow.
     * @param statusCode status code
     * @param rawResponse raw string response.
     */
    fun onAuthorizeError(statusCode: Int, rawResponse: String)

    /**
     * Called when there is an error in authorization workflow.
     *
     * @param throwable Throwable error
     */
    fun onAuthorizeFailure(throwable: Throwable)
}
