/*
 * Separates a refused token, reported with status code and raw response, from a token request that
 * threw.
 */
package com.tallatia.mobile.verifimelib.listeners;

/**
 * Told when the document uploader cannot start because its service token was refused or could
 * not be requested.
 */
public interface OnDocumentUploadCompleteListener {

    void onVerifiMeUploadError(int statusCode, String rawResponse);

    void onVerifiMeUploadFailure(Throwable throwable);
}
