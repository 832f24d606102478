package com.tallatia.mobile.core.http;

import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener;

import java.util.HashMap;

/**
 * query returns nothing, so every outcome reaches the caller only through the listener; callers
 * must not wait for a return value.
 */
public interface TallatiaHttpInterface {

    /**
     * Make a query call to the Tallatia service.
     *
     * @param url       The url to call
     * @param headers   Hash map of headers to append to the request
     * @param params    Hash map of get key-value params to append to the url
     * @param postdata  Request body, or null
     * @param method    HTTP method code (e.g. 1 for GET, 2 for POST)
     * @param options   TallatiaHttpOptions instance
     * @param listener  callback instance for on complete, error, or failure
     */
    void query(final String url, HashMap<String, String> headers,
               HashMap<String, String> params, String postdata, final int method,
               final TallatiaHttpOptions options,
               final OnTallatiaQueryCompleteListener listener);

}
