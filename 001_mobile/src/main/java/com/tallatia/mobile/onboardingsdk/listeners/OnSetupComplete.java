/*
 * Callback for setup: a response string on success, else a status code or throwable.
 */
package com.tallatia.mobile.onboardingsdk.listeners;

public interface OnSetupComplete
{
    void onSuccess(String response);

    void onError(int statusCode, String errorMessage);

    void onFailure(Throwable t);
}
