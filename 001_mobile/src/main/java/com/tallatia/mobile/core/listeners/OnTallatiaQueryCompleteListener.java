/*
 * Receives a query's outcome: response text, error status with body, or a throwable.
 */
package com.tallatia.mobile.core.listeners;

public interface OnTallatiaQueryCompleteListener {

    public void onComplete (String output);
    public void onError(int status, String result);
    public void onFailure(Throwable e);

}
