package com.tallatia.mobile.datasdk.listeners;

import org.json.JSONObject;

/**
 * onError carries a status the service returned, while onFailure means no usable reply and gives
 * only a Throwable. Both error callbacks also report how many tries were made.
 */
public interface AndroidDataResponseListener {

    /**
     * Called after a successful request to submit Device Status to Tallatia Services
     */
    void onSuccess(String url, JSONObject response, int statusCode);

    /**
     * Called whenever Tallatia services Returns 'response' after a request to submit Device Status
     *
     * @param url        URL where the response came from
     * @param statusCode Status returned by the service
     * @param error      Error message from the service
     * @param tries      Number of tries the SDK made to onboarding services before it returns this callback
     */
    void onError(String url, int statusCode, String error, int tries);

    /**
     * Called whenever the data can't be sent to  Tallatia Backend services
     *
     * @param throwable Error object with details about the failure
     * @param tries     Number of tries the SDK made to onboarding services before it returns this callback
     */
    void onFailure(Throwable throwable, int tries);
}
