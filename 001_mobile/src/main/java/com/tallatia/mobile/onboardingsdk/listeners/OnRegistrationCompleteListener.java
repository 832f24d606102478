/*
 * Callback for registration: a response string on success, else a status code or throwable.
 */
package com.tallatia.mobile.onboardingsdk.listeners;

public interface OnRegistrationCompleteListener
{
    void onSuccess(String response);

    void onError(int statusCode, String errorMessage);

    void onFailure(Throwable t);
}
