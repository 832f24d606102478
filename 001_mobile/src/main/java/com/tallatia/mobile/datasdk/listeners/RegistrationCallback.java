package com.tallatia.mobile.datasdk.listeners;

/**
 * Like OnRegistrationCompleteListener, but onSuccess passes nothing, so no application id reaches
 * the caller.
 */
public interface RegistrationCallback {
    /**
     * Called after a successful registration with Tallatia Analytics services
     */
    void onSuccess();

    /**
     * Called whenever Tallatia services Returns 'response' after Tallatia Mobile Analytics Registration
     *
     * @param statusCode Status returned by the service
     * @param message    Error message from the service
     */
    void onError(int statusCode, String message);

    /**
     * Called whenever the data can't be sent to  Tallatia Backend services
     *
     * @param throwable Error object with details about the failure
     */
    void onFailure(Throwable throwable);
}
