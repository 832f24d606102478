package com.tallatia.mobile.datasdk.listeners;

import org.json.JSONObject;

/**
 * Outcome of a battery charge submission. No URL or try count is passed; onError holds the
 * returned status and message.
 */
public interface OnBatteryChargeSubmittedListener {
    /**
     * Called after a successful request to submit Device Battery Charge to  Tallatia Services
     */
    void onSuccess(JSONObject response);

    /**
     * Called whenever  Tallatia services returns 'response' after a request to submit Battery Charge
     *
     * @param statusCode Status returned by the service
     * @param error      Error message from the service
     */
    void onError(int statusCode, String error);

    /**
     * Called whenever the data can't be sent to  Tallatia Backend services
     *
     * @param throwable Error object with details about the failure
     */
    void onFailure(Throwable throwable);
}
