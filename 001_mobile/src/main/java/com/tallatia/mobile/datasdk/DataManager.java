/*
 * Process-wide singleton that owns the data SDK's ClientOptions and ServiceClient. Callers reach
 * both through getInstance.
 */
package com.tallatia.mobile.datasdk;

import android.content.Context;

import com.tallatia.mobile.datasdk.listeners.LongResultListener;
import com.tallatia.mobile.datasdk.network.ServiceClient;

/**
 * Entry point of the data SDK: one per process, holding its options and its service client.
 */
public class DataManager {

    /** True while an upload is in progress. */
    public static boolean sending = false;

    private static DataManager instance;

    private final ServiceClient serviceClient;
    private final ClientOptions clientOptions = new ClientOptions();

    private DataManager(Context context) {
        // Only the application context is passed to ServiceClient, and the singleton keeps no
        // reference to the Context it was given.
        serviceClient = new ServiceClient(context.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls build exactly one instance. The context of every
     * later call is ignored.
     */
    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context);
        }
        return instance;
    }

    public ClientOptions getClientOptions() {
        return clientOptions;
    }

    public ServiceClient getServiceClient() {
        return serviceClient;
    }

    public boolean isWifiOnly() {
        return clientOptions.isWifiOnly();
    }

    /**
     * Asks the data API for its status; the handler gets the server's time, or the error.
     */
    public void setResponseHandler(LongResultListener handler) {
        // Despite its name, this method starts a status fetch rather than storing the handler.
        serviceClient.fetchStatus(handler);
    }
}
