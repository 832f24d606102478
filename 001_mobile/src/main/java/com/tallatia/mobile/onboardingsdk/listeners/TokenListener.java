package com.tallatia.mobile.onboardingsdk.listeners;

/**
 * Shares its simple name with the datasdk TokenListener, so watch imports. Here success passes a
 * status string, not a token, along with its timestamp.
 */
public interface TokenListener {

    /**
     * Called after a successful registration with Tallatia Analytics services
     *
     * @param status should only be used for support and should not be stored in any longterm way.
     */
    void onSuccess(String status, long timestamp);

    /**
     * Called whenever Tallatia services Returns 'response' after Tallatia Mobile Analytics Registration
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
