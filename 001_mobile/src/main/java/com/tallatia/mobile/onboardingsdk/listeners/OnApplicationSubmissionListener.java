/*
 * Callback for an application submission: success carries the response and advertiser_ref,
 * otherwise a status code or a throwable.
 */
package com.tallatia.mobile.onboardingsdk.listeners;

public interface OnApplicationSubmissionListener
{
    void onSuccess(String response, String advertiser_ref);

    void onError(int statusCode, String errorMessage);

    void onFailure(Throwable t);
}
