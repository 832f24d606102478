/*
 * Upload outcomes, each reported together with a count.
 */
package com.tallatia.mobile.datasdk.listeners;

import com.google.gson.JsonObject;

public interface DataUploadListener {

    void onResponse(String tag, JsonObject response, int count);

    void onUploadError(String tag, int code, String response, int count);

    void onRequestFailed(Throwable throwable, int count);
}
