/*
 * Callback interface with two no-argument hooks, onStarted and onClear, for signature events.
 */
package com.tallatia.mobile.onboardingsdk.signature;

public interface OnSignStartedListener {
    void onStarted();
    void onClear();
}
