package com.tallatia.mobile.datasdk.listeners;

/**
 * Registration outcome where success yields a partner reference token as a String. onError means
 * the service replied with an error; onFailure means no reply could be used.
 */
public interface OnPartnerTokenRegistrationComplete {
    /**
     * Called after a successful application registration with Tallatia Analytics services
     *
     * @param partnerReferenceToken Reference id for the user to be retrieved along with score from the partner backend services.
     */
    void onSuccess(String partnerReferenceToken);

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
