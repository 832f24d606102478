/*
 * Sends requests to the binary upload service through the shared TallatiaOkHttp client. Each
 * method fetches that client on first use unless setStaticclient supplied one. Every URL starts
 * from TallatiaConstants.BINARY_BASEURL, gets its region suffix from getBinaryUrlWithRegion, then
 * gets a path. getBinaryServiceToken fetches and caches a ServiceToken without authorization. The
 * upload and completion posts send the caller's token in an X-QUERY-DIGEST Authorization header,
 * hide their bodies from logging and turn on event tracking, then pass the result to an optional
 * listener.
 */
package com.tallatia.mobile.core.http;

import android.content.Context;

import com.google.gson.Gson;
import com.tallatia.mobile.core.Log;
import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener;
import com.tallatia.mobile.core.listeners.TokenListener;
import com.tallatia.mobile.core.models.ServiceToken;
import com.tallatia.mobile.onboardingsdk.client.TallatiaConstants;

import java.util.HashMap;
import java.util.Map;

public class BinaryApiClient {

    private static final String LOG_TAG = "BinaryApiClient";

    /**
     * Used only to get TallatiaOkHttp.getInstance while httpClient is still null.
     */
    private Context context;

    /**
     * Once set, by setStaticclient or by the first request, it is reused for every later call.
     */
    private TallatiaOkHttp httpClient;

    private String baseUrl;

    /**
     * An empty region, the default, adds no suffix to URLs; getApiRegion treats null the same way.
     */
    private String apiRegion = "";

    public BinaryApiClient(Context context) {
        this.context = context;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setStaticclient(TallatiaOkHttp httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Overwritten with the parsed result on each successful getBinaryServiceToken, even when that
     * result is null.
     */
    private ServiceToken serviceToken;
    public ServiceToken getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(ServiceToken token) {
        this.serviceToken = token;
    }

    /**
     * GETs <base>/service/token?method=token with an empty header map. The callback is called
     * without a null check in every branch, so it must be non-null.
     */
    public void getBinaryServiceToken(final TokenListener callback) {
        Log.d(LOG_TAG, "call getBinaryServiceToken()");

        String absoluteUrl = getBinaryUrlWithRegion(TallatiaConstants.BINARY_BASEURL) + "/service/token";
        absoluteUrl += "?method=token";

        Map<String, String> headers = new HashMap<String, String>();

        if (httpClient == null) {
            httpClient = TallatiaOkHttp.getInstance(context);
        }
        httpClient.query(absoluteUrl, headers, null, null, TallatiaOkHttp.HTTP_GET, null, new OnTallatiaQueryCompleteListener() {
            @Override
            public void onComplete(String response) {
                Log.d(LOG_TAG, "getBinaryServiceToken() response = " + response);
                Gson gson = new Gson();
                // Gson returns null for an empty body and throws on malformed JSON. If it throws
                // here, neither serviceToken nor the callback is updated.
                ServiceToken token = gson.fromJson(response, ServiceToken.class);
                serviceToken = token;
                callback.onSuccess(token);
            }

            @Override
            public void onError(int code, String response) {
                Log.e(LOG_TAG, "getBinaryServiceToken() onError = " + response);
                callback.onError(code, response);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(LOG_TAG, "getBinaryServiceToken() onFailure = " + t.getMessage());
                callback.onFailure(t);
            }
        });
    }

    public String getApiRegion() {
        // Strips every non-alphanumeric character, so "eu-west_1" becomes "euwest1"; null or empty
        // gives "". The cleaned value is recomputed on each call, and the field keeps the raw
        // input.
        String regionToReturn = (apiRegion != null && !apiRegion.isEmpty()) ? apiRegion.replaceAll("[^A-Za-z0-9]", "") : "";
        Log.d(LOG_TAG, "API REGION: " + regionToReturn);
        return regionToReturn;
    }

    public void setApiRegion(String region) {
        this.apiRegion = region;
    }

    public String getBinaryUrlWithRegion(String baseUrl) {
        String region = this.getApiRegion();
        if(!region.isEmpty()){
            // A char plus a String concatenates, so the dash is added only when a region remains
            // after cleaning.
            region = '-' + region;
        }
        return String.format(baseUrl,region);
    }

    /**
     * The outcome is only logged; nothing is returned or stored. The same ?method=token query is
     * appended as for the token request.
     */
    public void getHealthcheck() {

        String absoluteUrl = getBinaryUrlWithRegion(TallatiaConstants.BINARY_BASEURL) + "/healthcheck";
        absoluteUrl += "?method=token";

        Map<String, String> headers = new HashMap<String, String>();

        if (httpClient == null) {
            httpClient = TallatiaOkHttp.getInstance(context);
        }
        httpClient.query(absoluteUrl, headers, null, null, TallatiaOkHttp.HTTP_GET, null, new OnTallatiaQueryCompleteListener() {
            @Override
            public void onComplete(String response) {
                Log.d(LOG_TAG, "getHealthcheck() response = " + response);
            }

            @Override
            public void onError(int code, String response) {
                Log.e(LOG_TAG, "getHealthcheck() onError = " + response);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(LOG_TAG, "getHealthcheck() onFailure = " + t.getMessage());
            }
        });
    }

    public void postBinaryFiles(final String apiToken,
                                final String body,
                                final OnTallatiaQueryCompleteListener callback) {
        String absoluteUrl = getBinaryUrlWithRegion(TallatiaConstants.BINARY_BASEURL) + "/files";

        Map<String, String> headers = new HashMap<String, String>();
        // The token is inserted as given, with no encoding; a null apiToken yields the literal
        // text "token=null".
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + apiToken);

        if (httpClient == null) {
            httpClient = TallatiaOkHttp.getInstance(context);
        }
        // According to the option docs, hideRawPostData keeps the body out of logs and
        // isEventTracking lets the client track errors for this call.
        TallatiaHttpOptions options = new TallatiaHttpOptions();
        options.hideRawPostData = true;
        options.isEventTracking = true;
        httpClient.query(absoluteUrl, headers, null, body, TallatiaOkHttp.HTTP_POST, options, new OnTallatiaQueryCompleteListener() {
            @Override
            public void onComplete(String response) {
                Log.d(LOG_TAG, "postBinaryFiles response = " + response);
                // The callback may be null in the upload and completion methods; the response is
                // then only logged.
                if (callback != null) {
                    callback.onComplete(response);
                }
            }

            @Override
            public void onError(int code, String response) {
                Log.e(LOG_TAG, "postBinaryFiles() onError = " + response);
                if (callback != null) {
                    callback.onError(code, response);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(LOG_TAG, "postBinaryFiles() onFailure = " + t.getMessage());
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });


    }


    /**
     * Builds the same POST to <base>/files as postBinaryFiles, with the same header and options;
     * only the log labels differ.
     */
    public void postBinaryFilesChunk(final String apiToken,
                                     final String body,
                                     final OnTallatiaQueryCompleteListener callback) {
        String absoluteUrl = getBinaryUrlWithRegion(TallatiaConstants.BINARY_BASEURL) + "/files";

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + apiToken);

        if (httpClient == null) {
            httpClient = TallatiaOkHttp.getInstance(context);
        }
        TallatiaHttpOptions options = new TallatiaHttpOptions();
        options.hideRawPostData = true;
        options.isEventTracking = true;
        httpClient.query(absoluteUrl, headers, null, body, TallatiaOkHttp.HTTP_POST, options, new OnTallatiaQueryCompleteListener() {
            @Override
            public void onComplete(String response) {
                Log.d(LOG_TAG, "postBinaryFilesChunkHash response = " + response);
                if (callback != null) {
                    callback.onComplete(response);
                }
            }

            @Override
            public void onError(int code, String response) {
                Log.e(LOG_TAG, "postBinaryFilesChunkHash() onError = " + response);
                if (callback != null) {
                    callback.onError(code, response);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(LOG_TAG, "postBinaryFilesChunkHash() onFailure = " + t.getMessage());
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });
    }

    /**
     * Posts to the same <base>/files endpoint but passes null headers, so no Authorization header
     * is built here.
     */
    public void postBinaryDataSyncChunk(final String binaryToken,
                                     final String body,
                                     final OnTallatiaQueryCompleteListener callback) {
        String absoluteUrl = getBinaryUrlWithRegion(TallatiaConstants.BINARY_BASEURL) + "/files";

        if (httpClient == null) {
            httpClient = TallatiaOkHttp.getInstance(context);
        }
        TallatiaHttpOptions options = new TallatiaHttpOptions();
        options.hideRawPostData = true;
        options.isEventTracking = true;
        httpClient.query(absoluteUrl, null, null, body, TallatiaOkHttp.HTTP_POST, options, new OnTallatiaQueryCompleteListener() {
            @Override
            public void onComplete(String response) {
                Log.d(LOG_TAG, "postBinaryFilesChunkHash response = " + response);
                if (callback != null) {
                    callback.onComplete(response);
                }
            }

            @Override
            public void onError(int code, String response) {
                Log.e(LOG_TAG, "postBinaryFilesChunkHash() onError = " + response);
                if (callback != null) {
                    callback.onError(code, response);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(LOG_TAG, "postBinaryFilesChunkHash() onFailure = " + t.getMessage());
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });
    }

    /**
     * Same request shape as postBinaryFiles, sent to <base>/complete.
     */
    public void postComplete(final String apiToken,
                                final String body,
                                final OnTallatiaQueryCompleteListener callback) {
        String absoluteUrl = getBinaryUrlWithRegion(TallatiaConstants.BINARY_BASEURL) + "/complete";

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + apiToken);

        if (httpClient == null) {
            httpClient = TallatiaOkHttp.getInstance(context);
        }
        TallatiaHttpOptions options = new TallatiaHttpOptions();
        options.hideRawPostData = true;
        options.isEventTracking = true;
        httpClient.query(absoluteUrl, headers, null, body, TallatiaOkHttp.HTTP_POST, options, new OnTallatiaQueryCompleteListener() {
            @Override
            public void onComplete(String response) {
                Log.d(LOG_TAG, "postComplete response = " + response);
                if (callback != null) {
                    callback.onComplete(response);
                }
            }

            @Override
            public void onError(int code, String response) {
                Log.e(LOG_TAG, "postComplete() onError = " + response);
                if (callback != null) {
                    callback.onError(code, response);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(LOG_TAG, "postComplete() onFailure = " + t.getMessage());
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });
    }


}
