/*
 * Decorates a query listener: each callback is logged under the tag and call name given at
 * construction, then forwarded to the wrapped listener.
 */
package com.tallatia.mobile.core.listeners;

import com.tallatia.mobile.core.Log;

/**
 * Logs the outcome of one call under the caller's tag and hands it on to the caller's listener,
 * which may be null.
 */
public class GenericTallatiaQueryCompleteListener implements OnTallatiaQueryCompleteListener {

    private final String tag;
    private final String callName;
    private final OnTallatiaQueryCompleteListener listener;

    public GenericTallatiaQueryCompleteListener(String tag, String callName, OnTallatiaQueryCompleteListener listener) {
        this.tag = tag;
        this.callName = callName;
        this.listener = listener;
    }

    @Override
    public void onComplete(String output) {
        Log.d(tag, callName + " response = " + output);
        // A null wrapped listener is allowed, and in that case the outcome is only logged.
        if (listener != null) {
            listener.onComplete(output);
        }
    }

    @Override
    public void onError(int status, String result) {
        Log.e(tag, callName + " onError " + status + " = " + result);
        if (listener != null) {
            listener.onError(status, result);
        }
    }

    @Override
    public void onFailure(Throwable e) {
        // If the throwable has no message, the text "null" is logged, and the throwable is still
        // forwarded.
        Log.e(tag, callName + " onFailure = " + e.getMessage());
        if (listener != null) {
            listener.onFailure(e);
        }
    }
}
