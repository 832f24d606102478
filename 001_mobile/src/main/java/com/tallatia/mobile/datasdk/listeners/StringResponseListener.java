/*
 * Receives a string reply, an error code and body, or a failure.
 */
package com.tallatia.mobile.datasdk.listeners;

public interface StringResponseListener {

    void onSuccess(String response);

    void onError(int code, String response);

    void onFailure(Throwable throwable);
}
