/*
 * Callback for partner token registration: bare success, status-coded error, or throwable failure.
 */
package com.tallatia.mobile.onboardingsdk.listeners;

public interface OnPartnerTokenRegistrationComplete
{
    void onSuccess();

    void onError(int statusCode, String errorMessage);

    void onFailure(Throwable t);
}
