package com.tallatia.mobile.core.listeners;

import com.tallatia.mobile.core.models.ServiceToken;

/**
 * Success hands over a ServiceToken, which carries the token string with its generation
 * and expiration timestamps, so expiration_time can be checked before use.
 */
public interface TokenListener {

    /**
     * Called after a successful registration with Tallatia Analytics services
     *
     * @param token unique token for the data been submitted. This should only be used for support and should not be stored in any longterm way.
     */
    void onSuccess(ServiceToken token);

    /**
     * Called whenever the Onboarding service Returns 'response' after a registration with the Tallatia Onboarding service
     *
     * @param statusCode Status returned by the service
     * @param error      Error message from the service
     */
    void onError(int statusCode, String error);

    /**
     * Called whenever the data can't be sent to  Tallatia Onboarding services
     *
     * @param throwable Error object with details about the failure
     */
    void onFailure(Throwable throwable);

}
