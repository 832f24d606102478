/*
 * Two outcomes: success carrying an application id, or cancellation.
 */
package com.tallatia.mobile.verifime.callbacks;

/**
 * The host's result of the VerifiMe document uploader.
 */
public interface VerifiMeCallback {

    void onSuccess(String applicationId);

    void onCanceled();
}
