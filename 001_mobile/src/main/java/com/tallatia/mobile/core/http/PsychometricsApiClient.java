/*
 * Sends two requests to the psychometrics service through a shared TallatiaOkHttp client. One is a
 * GET to the healthcheck path whose outcome is only logged. The other is a POST of a
 * caller-supplied body to the selfies path with a token authorization header, whose outcome is
 * logged and passed on to an optional listener. Both build the URL by appending a path to
 * TallatiaConstants.PSYCHOMETRICS_DATA_ENDPOINT and fetch the client again if the static field is
 * null before querying. Results arrive through one of three callbacks: onComplete, onError with a
 * status, or onFailure with a throwable.
 */
package com.tallatia.mobile.core.http;

import com.tallatia.mobile.core.Log;
import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener;
import com.tallatia.mobile.onboardingsdk.client.TallatiaConstants;

import java.util.HashMap;

/**
 * A collection of helpers designed to facilitate requests
 * to the Psychometrics API
 *
 */
public class PsychometricsApiClient {

    // =========================
    // Private constants
    // =========================
    private static final String TAG = PsychometricsApiClient.class.getName();


    private static final String PSYCHOMETRICS_HEALTHCHECK = "/healthcheck";
    private static final String PSYCHOMETRICS_SERVICE_SELFIES = "/service/selfies";

    /**
     * Shared by both methods; it is filled when the class loads and filled again on demand if it
     * is null.
     */
    private static TallatiaOkHttp staticclient = TallatiaOkHttp.getInstance();

    /**
     * Calls the psychometrics healthcheck endpoint
     * Logs the result
     */
    public static void getPsychometricsHealthcheck(){
        Log.d(TAG, "call getPsychometricsHealthcheck()");

        String url = TallatiaConstants.PSYCHOMETRICS_DATA_ENDPOINT + PSYCHOMETRICS_HEALTHCHECK;

        HashMap<String, String> headers = new HashMap<>();
        // Getting the instance again when the static field is null keeps the query call below from
        // dereferencing null.
        if(staticclient == null) {
            staticclient = TallatiaOkHttp.getInstance();
        }
        // The healthcheck sends no params, no body and null options, and its headers map stays
        // empty.
        staticclient.query(url, headers, null, null, TallatiaOkHttp.HTTP_GET, null, new OnTallatiaQueryCompleteListener() {
            @Override
            public void onComplete(String response) {
                Log.d(TAG, "getPsychometricsHealthcheck() response = " + response);
            }

            @Override
            public void onError(int status, String response) {
                Log.e(TAG, "getPsychometricsHealthcheck() onError = " + response);
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e(TAG, "getPsychometricsHealthcheck() onFailure = " + e.getMessage());
            }
        });

    }

    /**
     * Posts the request to the psychometrics selfies service
     * Logs the result and forwards it to the listener, if any
     */
    public static void postPsychometricsServiceSelfies(String request, String servicetoken,
                                                       final OnTallatiaQueryCompleteListener listener){

        String url = TallatiaConstants.PSYCHOMETRICS_DATA_ENDPOINT + PSYCHOMETRICS_SERVICE_SELFIES;

        HashMap<String, String> headers = new HashMap<>();
        // The token is concatenated unchanged into the Authorization value, so a null servicetoken
        // becomes the literal text "null".
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + servicetoken );

        if(staticclient == null) {
            staticclient = TallatiaOkHttp.getInstance();
        }
        Log.d(TAG,"Request: "+request);

        // The request string goes out as the POST body, with no query params and null options.
        staticclient.query(url, headers, null, request, TallatiaOkHttp.HTTP_POST, null, new OnTallatiaQueryCompleteListener() {
            @Override
            public void onComplete(String response) {
                Log.d(TAG, "response = " + response);
                // The listener is optional; when it is null, the response is only logged.
                if(listener != null){
                    listener.onComplete(response);
                }
            }

            @Override
            public void onError(int status, String response) {
                Log.e(TAG, "postPsychometricsServiceSelfies() onError = " + response);
                if(listener != null){
                    listener.onError(status, response);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e(TAG, "postPsychometricsServiceSelfies() onFailure = " + e.getMessage());
                if(listener != null){
                    listener.onFailure(e);
                }
            }
        });

    }
}
