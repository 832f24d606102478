/*
 * Receives document-send progress. sendComplete carries the application id and raw response,
 * onError an HTTP status and body, and onFailure a thrown error.
 */
package com.tallatia.mobile.verifimelib.callbacks;

/**
 * Progress of sending the documents: the count before sending, each file sent, and the outcome.
 */
public interface UploadProgressCallback {

    void beforeSend(int total);

    void onProgress(int progress);

    void sendComplete(String applicationId, String rawResponse);

    void onError(int statusCode, String rawResponse);

    void onFailure(Throwable throwable);
}
