package com.tallatia.mobile.datasdk.listeners;

/**
 * Same three-way outcome as OnPartnerTokenRegistrationComplete, but success yields an application
 * id instead of a partner reference token.
 */
public interface OnRegistrationCompleteListener {

    /**
     * Called after a successful registration with Tallatia Analytics services
     *
     * @param applicationId Reference id for the user to be retrieved along with score from the partner backend services.
     */
    void onSuccess(String applicationId);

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
