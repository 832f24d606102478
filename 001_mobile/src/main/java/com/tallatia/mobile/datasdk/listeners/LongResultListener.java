/*
 * Receives a long value, an error code and message, or a failure.
 */
package com.tallatia.mobile.datasdk.listeners;

public interface LongResultListener {

    void onProgress(long value);

    void onError(int code, String message);

    void onFailure(Throwable throwable);
}
