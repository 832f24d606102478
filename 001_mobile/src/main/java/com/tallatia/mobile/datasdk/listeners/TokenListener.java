package com.tallatia.mobile.datasdk.listeners;

/**
 * Same error callbacks as StatusListener; success adds a support token next to the timestamp. Not
 * the onboardingsdk TokenListener of the same simple name.
 */
public interface TokenListener {

    /**
     * Called after a successful registration with Tallatia Analytics services
     *
     * @param token unique token for the data been submitted. This should only be used for support and should not be stored in any longterm way.
     */
    void onSuccess(String token, long timestamp);

    /**
     * Called whenever Tallatia services Returns 'response' after Tallatia Mobile Analytics Registration
     *
     * @param statusCode Status returned by the service
     * @param error    Error message from the service
     */
    void onError(int statusCode, String error);

    /**
     * Called whenever the data can't be sent to  Tallatia Backend services
     *
     * @param throwable Error object with details about the failure
     */
    void onFailure(Throwable throwable);

}
