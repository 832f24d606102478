package com.tallatia.mobile.datasdk.listeners;

import org.json.JSONObject;

/**
 * Used as callback for LocationDetector.  An instance of this listener need to be passed to
 * LocationDetector#submit method
 */
public interface OnLocationSubmittedListener {

    void onSuccess(JSONObject response);

    /**
     * Takes no arguments, so no status or message reaches the listener.
     */
    void onError();

    /**
     * Called when Tallatia Client Library doesn't get a valid location data
     */
    void onFailure(Throwable throwable);
}
