/*
 * Callback for a submission whose success delivers a partner script token, else a status code or
 * throwable.
 */
package com.tallatia.mobile.onboardingsdk.listeners;

public interface OnSubmitSuccessListener
{
    void onSuccess(String partnerScriptToken);

    void onError(int statusCode, String errorMessage);

    void onFailure(Throwable t);
}
