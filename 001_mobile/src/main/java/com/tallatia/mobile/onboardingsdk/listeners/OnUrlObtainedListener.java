/*
 * Three-way callback for a URL request: the URL string, an error with a status code and raw
 * response, or a thrown failure.
 */
package com.tallatia.mobile.onboardingsdk.listeners;

/**
 * Callback listener based on requesting process once the url is obtained.
 */

public interface OnUrlObtainedListener {
    void onUrlObtained(String url);
    void onError(int statusCode, String rawResponse);
    void onFailure(Throwable t);
}
