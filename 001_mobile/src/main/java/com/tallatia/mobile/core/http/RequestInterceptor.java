/*
 * Logs each request's method, URL and response status after it completes, and passes the response
 * on unchanged.
 */
package com.tallatia.mobile.core.http;

import com.tallatia.mobile.core.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every request of TallatiaOkHttp passes through here: it is logged with the status it got back.
 */
public class RequestInterceptor implements Interceptor {

    private static final String TAG = "RequestInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // The log line is written only after proceed returns, so a request that throws an
        // IOException leaves no log line.
        Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code());
        return response;
    }
}
