/*
 * Receives a string result, an error code and body, or a failure.
 */
package com.tallatia.mobile.datasdk.listeners;

public interface StringResultListener {

    void onSuccess(String result);

    void onError(int code, String response);

    void onFailure(Throwable throwable);
}
