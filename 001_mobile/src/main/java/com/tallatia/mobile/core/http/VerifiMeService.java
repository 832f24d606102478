/*
 * Calls the VerifiMe REST endpoints. Each call builds a region-specific url from VERIFIME_BASEURL,
 * sends a GET through the TallatiaOkHttp singleton, and turns the response text into a
 * ServiceToken or a Gson JsonElement for the caller's listener. requestToken must succeed, or
 * setToken must be called, before any application call, because those calls put the stored token
 * into an Authorization header. The region given to setApiRegion is cleaned by getApiRegion and
 * spliced into the base url by buildUrl. Results arrive on background threads owned by
 * TallatiaOkHttp or OkHttp.
 */
package com.tallatia.mobile.core.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.tallatia.mobile.core.Log;
import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener;
import com.tallatia.mobile.core.listeners.TokenListener;
import com.tallatia.mobile.core.models.ServiceToken;
import com.tallatia.mobile.onboardingsdk.client.TallatiaConstants;
import com.tallatia.mobile.verifime.listeners.OnVerifiMeQueryCompleteListener;

import java.util.HashMap;

/**
 * Calls the VerifiMe endpoints through TallatiaOkHttp. token, apiRegion and httpClient are static,
 * so every instance shares them.
 */
public class VerifiMeService {

    private final static String TAG = "VerifiMeService";

    /**
     * Created lazily by the first request method that runs. getInstance with this instance's
     * context also builds the OkHttp client if it is still missing.
     */
    private static TallatiaOkHttp httpClient;

    /**
     * Written by requestToken's success callback and by setToken. Each application call
     * dereferences it, so it must be non-null by then.
     */
    private static ServiceToken token;

    private Context context;

    /**
     * Raw value from setApiRegion. getApiRegion cleans it on every read.
     */
    private static String apiRegion = "";

    public VerifiMeService(Context applicationContext) {
        context = applicationContext;
    }

    public ServiceToken getToken() {
        return token;
    }

    public void setToken(ServiceToken token) {
        VerifiMeService.token = token;
    }

    /**
     * listener is called without a null check here, unlike in the application calls, so it must be
     * non-null.
     */
    public void requestToken(final TokenListener listener) {
        Log.d(TAG, "call getVerifiMeServiceToken()");

        final String url = buildUrl(TallatiaConstants.VERIFIME_BASEURL) + "/service/token" + "?method=token";
        HashMap<String, String> headers = new HashMap<>();

        if (httpClient == null) {
            httpClient = TallatiaOkHttp.getInstance(context);
        }

        // No headers are added. The request carries only the url's own query.
        httpClient.query(url, headers, null, null, TallatiaOkHttp.HTTP_GET, null, new OnTallatiaQueryCompleteListener() {
            @Override
            public void onComplete(String response) {
                Log.d(TAG, "getVerifiMeServiceToken() response received");
                // Gson maps the JSON body onto ServiceToken by field name. The token is stored
                // before onSuccess runs, so application calls made from onSuccess already see it.
                ServiceToken t = new Gson().fromJson(response, ServiceToken.class);
                token = t;

                listener.onSuccess(t);
            }

            @Override
            public void onError(int statusCode, String reason) {
                Log.e(TAG, "getVerifiMeServiceToken() onError = " + reason);
                listener.onError(statusCode, reason);
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e(TAG, "getVerifiMeServiceToken() onFailure = " + e.getMessage());
                listener.onFailure(e);
            }
        });

    }

    /**
     * A null or empty region gives "". Otherwise every character outside A-Z, a-z and 0-9 is
     * removed. Example: "eu_west-1" becomes "euwest1".
     */
    public String getApiRegion() {
        String region = apiRegion;
        if (region == null || region.isEmpty()) {
            region = "";
        } else {
            region = region.replaceAll("[^A-Za-z0-9]", "");
        }
        Log.d(TAG, "API REGION: " + region);
        return region;
    }

    public void setApiRegion(String apiRegion) {
        VerifiMeService.apiRegion = apiRegion;
    }

    /**
     * An error body that is not JSON, such as a gateway's plain-text page, reaches the listener
     * as a JSON string.
     */
    static JsonElement parseReason(String reason) {
        // JSON text keeps its structure: {"error":"x"} becomes a JsonObject. "Bad Gateway" throws
        // because parsing does not consume the whole text, so it is returned as the string
        // primitive "Bad Gateway".
        try {
            return new JsonParser().parse(reason);
        } catch (JsonParseException e) {
            return new JsonPrimitive(reason);
        }
    }

    /**
     * The base constant is used as a format pattern with the region as its argument. A '-' is
     * prefixed only when the region is non-empty. Example: region "eu1" fills the pattern's first
     * specifier with "-eu1", and an empty region fills it with nothing.
     */
    public String buildUrl(String url) {
        String region = getApiRegion();
        if (!region.isEmpty()) {
            region = "-"+ region;
        }
        return String.format(url, region);
    }

    /**
     * token.token is read on the caller's thread before anything is sent, so a null token throws
     * NullPointerException here. appId is appended as it is, so a null appId becomes the text
     * "null" in the path.
     */
    public void getApplications2(String appId, final OnVerifiMeQueryCompleteListener listener) {

        final String url = buildUrl(TallatiaConstants.VERIFIME_BASEURL) + "/applications/" + appId + "?method=token";
        Log.d(TAG, "GET " + url);

        // Build headers
        HashMap<String, String> headerParams = new HashMap<>();
        // Example: token.token "abc" gives the header value "X-QUERY-DIGEST
        // method=token&token=abc".
        headerParams.put("Authorization", "X-QUERY-DIGEST method=token&token="+token.token);

        if (httpClient == null) {
            httpClient = TallatiaOkHttp.getInstance(context);
        }

        // With null options, QueryTask falls back to a default TallatiaHttpOptions.
        httpClient.query(url, headerParams, null, null, TallatiaOkHttp.HTTP_GET, null, new OnTallatiaQueryCompleteListener() {
            @Override
            public void onComplete(String response) {
                Log.d(TAG, "getApplications() response = " + response);

                if (listener != null) {
                    // The success body is parsed without parseReason's fallback, so text that is
                    // not JSON throws JsonParseException out of this callback and never reaches
                    // listener.
                    JsonElement jsonElement = new JsonParser().parse(response);
                    listener.onComplete(jsonElement);
                }
            }

            @Override
            public void onError(int statusCode, String reason) {
                Log.e(TAG, "getApplications() onError = " + reason);

                if (listener != null) {
                    // statusCode is the HTTP status of a non-2xx response.
                    JsonElement jsonElement = parseReason(reason);
                    listener.onError(statusCode, jsonElement);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e(TAG, "getApplications() onFailure = " + e.getMessage());

                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * Same flow as getApplications2. String.format places appId into the path, giving the base url
     * + "/applications/<appId>/fields?method=token".
     */
    public void getApplicationFields(String appId, final OnVerifiMeQueryCompleteListener listener) {

        final String url = buildUrl(TallatiaConstants.VERIFIME_BASEURL) + String.format("/applications/%s/fields", appId) + "?method=token";
        Log.d(TAG, "GET " + url);

        // Build headers
        HashMap<String, String> headerParams = new HashMap<>();
        // Same rule as getApplications2: token must be non-null before this runs.
        headerParams.put("Authorization", "X-QUERY-DIGEST method=token&token="+token.token);

        if (httpClient == null) {
            httpClient = TallatiaOkHttp.getInstance(context);
        }

        httpClient.query(url, headerParams, null, null, TallatiaOkHttp.HTTP_GET, null, new OnTallatiaQueryCompleteListener() {
            @Override
            public void onComplete(String response) {
                Log.d(TAG, "getApplicationsFields() response = " + response);
                if (listener != null) {
                    // Non-JSON text throws here, just as in getApplications2.
                    JsonElement jsonElement = new JsonParser().parse(response);
                    listener.onComplete(jsonElement);
                }
            }

            @Override
            public void onError(int statusCode, String reason) {
                Log.e(TAG, "getApplicationsFields() onError = " + reason);

                if (listener != null) {
                    JsonElement jsonElement = parseReason(reason);
                    listener.onError(statusCode, jsonElement);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e(TAG, "getApplicationsFields() onFailure = " + e.getMessage());

                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * Same flow as getApplicationFields, for the attachments path.
     */
    public void getApplicationAttachments(String appId, final OnVerifiMeQueryCompleteListener listener) {

        final String url = buildUrl(TallatiaConstants.VERIFIME_BASEURL) + String.format("/applications/%s/attachments", appId) + "?method=token";
        Log.d(TAG, "GET " + url);

        // Build headers
        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", "X-QUERY-DIGEST method=token&token="+token.token);

        if (httpClient == null) {
            httpClient = TallatiaOkHttp.getInstance(context);
        }

        httpClient.query(url, headerParams, null, null, TallatiaOkHttp.HTTP_GET, null, new OnTallatiaQueryCompleteListener() {
            @Override
            public void onComplete(String response) {
                Log.d(TAG, "getApplicationsAttachments() response = " + response);
                if (listener != null) {
                    // The body must be JSON, because parse failures are not caught.
                    JsonElement jsonElement = new JsonParser().parse(response);
                    listener.onComplete(jsonElement);
                }
            }

            @Override
            public void onError(int statusCode, String reason) {
                Log.e(TAG, "getApplicationsAttachments() onError = " + reason);
                if (listener != null) {
                    JsonElement jsonElement = parseReason(reason);
                    listener.onError(statusCode, jsonElement);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e(TAG, "getApplicationsAttachments() onFailure = " + e.getMessage());
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * Same flow as getApplicationFields, for the themes path.
     */
    public void getApplicationThemes(String appId, final OnVerifiMeQueryCompleteListener listener) {

        final String url = buildUrl(TallatiaConstants.VERIFIME_BASEURL) + String.format("/applications/%s/themes", appId) + "?method=token";
        Log.d(TAG, "GET " + url);

        // Build headers
        HashMap<String, String> headerParams = new HashMap<>();
        // token must already be set, or this line throws NullPointerException.
        headerParams.put("Authorization", "X-QUERY-DIGEST method=token&token="+token.token);

        if (httpClient == null) {
            httpClient = TallatiaOkHttp.getInstance(context);
        }

        httpClient.query(url, headerParams, null, null, TallatiaOkHttp.HTTP_GET, null, new OnTallatiaQueryCompleteListener() {
            @Override
            public void onComplete(String response) {
                Log.d(TAG, "getApplicationsThemes() response = " + response);
                if (listener != null) {
                    JsonElement jsonElement = new JsonParser().parse(response);
                    listener.onComplete(jsonElement);
                }
            }

            @Override
            public void onError(int statusCode, String reason) {
                Log.e(TAG, "getApplicationsThemes() onError = " + reason);
                if (listener != null) {
                    // A plain-text error body arrives at the listener as a JSON string primitive.
                    JsonElement jsonElement = parseReason(reason);
                    listener.onError(statusCode, jsonElement);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e(TAG, "getApplicationsThemes() onFailure = " + e.getMessage());
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }
}
