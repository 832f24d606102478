/*
 * Receives a tagged JSON reply, a tagged error code and body, or a request failure.
 */
package com.tallatia.mobile.datasdk.listeners;

import com.google.gson.JsonObject;

public interface AnalyticsCallback {

    void onSuccess(String tag, JsonObject response);

    void onError(String tag, int code, String response);

    void onFailure(Throwable throwable);
}
