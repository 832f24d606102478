/*
 * Network call callback: success gives the URL and parsed JSON, error gives the status and raw
 * response.
 */
package com.tallatia.mobile.datasdk.listeners;

import org.json.JSONObject;

public interface NetworkCallResponseListener {
    void onSuccess(String url, JSONObject response);
    void onError(String url, int statusCode, String response);
    void onFailure(Throwable throwable);
}
