/*
 * Reports being connected, a coded error, or being offline.
 */
package com.tallatia.mobile.datasdk.listeners;

public interface NetworkStatusListener {

    void onConnected();

    void onError(int code, String message);

    void onOffline(Throwable throwable);
}
