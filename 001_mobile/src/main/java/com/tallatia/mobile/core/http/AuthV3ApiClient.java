/*
 * Wraps the onboarding REST endpoints as asynchronous calls, each of which builds a URL, headers
 * and an optional body and hands them to a shared TallatiaOkHttp client together with a callback.
 * Most paths start from getUrlWithRegion, which fills the configured API region into a host format
 * taken from TallatiaConstants. Most calls authenticate with the stored ServiceToken, so that
 * token must be in place first, either from getOnboardingServiceToken on success or from
 * setServiceToken. getAuthorizeUrl and getPartnerScriptInfo also record the base_url they receive,
 * which getBaseUrl then returns. Responses reach the caller either as raw strings, as parsed Gson
 * trees or as mapped model objects, depending on the listener type each method takes.
 */
package com.tallatia.mobile.core.http;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tallatia.mobile.core.Log;
import com.tallatia.mobile.core.listeners.GenericTallatiaQueryCompleteListener;
import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener;
import com.tallatia.mobile.core.listeners.TokenListener;
import com.tallatia.mobile.core.models.ServiceToken;
import com.tallatia.mobile.onboardingsdk.client.TallatiaConstants;
import com.tallatia.mobile.onboardingsdk.listeners.OnAutoCompleteSuccessListener;
import com.tallatia.mobile.onboardingsdk.listeners.OnGetLivenessInstructionListener;
import com.tallatia.mobile.onboardingsdk.listeners.OnUrlObtainedListener;
import com.tallatia.mobile.onboardingsdk.models.AutoCompleteQuery;
import com.tallatia.mobile.onboardingsdk.models.LivenessTestInstructions;
import com.tallatia.mobile.verifime.listeners.OnVerifiMeQueryCompleteListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthV3ApiClient {

    private static final String TAG = "AuthV3ApiClient";

    /**
     * Holds the base_url from the last successful getAuthorizeUrl or getPartnerScriptInfo
     * response; it stays null until one of them completes.
     */
    private String baseUrl;

    /**
     * Holds the token that most request builders read as serviceToken.token for the Authorization
     * header. getOnboardingServiceToken overwrites it, and so does setServiceToken.
     */
    private ServiceToken serviceToken;

    /**
     * Each request method fills this lazily from TallatiaOkHttp.getInstance(context) when it is
     * null. A client passed to setStaticclient beforehand is used instead.
     */
    private TallatiaOkHttp httpClient;

    /**
     * This class reads the context only when it fetches the TallatiaOkHttp instance.
     */
    private Context context;

    /**
     * Starts empty, so until setApiRegion is called URLs carry no region suffix. It can hold any
     * string, because getApiRegion cleans it before use.
     */
    private String apiRegion = "";

    public AuthV3ApiClient(Context context) {
        this.context = context;
    }


    /**
     * Posts JSON to an absolute base URL taken as given, with no region substitution and no
     * Authorization header. Because only a Content-Type header is set, a target reached this way
     * needs no service token.
     */
    private void postJsonWithOptions(@NonNull String apiBaseUrl, @NonNull String endpoint,
                                     String callName, String postData, TallatiaHttpOptions options,
                                     OnTallatiaQueryCompleteListener listener) {



        // Concatenated as is, so endpoint must begin with a slash, as "/function/fb-scraper" does
        // in postOpenFaasFbScraper.
        final String url = apiBaseUrl + endpoint;

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        // Unlike queryWithToken, this path logs the body even when options ask for
        // hideRawPostData.
        Log.d(TAG, "call " + callName);
        Log.d(TAG, "Request: " + postData);

        // The same null check and lazy fetch appear before every query in this class; if the fetch
        // is skipped, the query call below dereferences null.
        if(httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);

        // The response is not handled inline; the caller's listener is passed wrapped in a
        // GenericTallatiaQueryCompleteListener together with the tag and the call name.
        httpClient.query(
                url,
                headers,
                null,
                postData,
                TallatiaOkHttp.HTTP_POST,
                options,
                new GenericTallatiaQueryCompleteListener(TAG, callName, listener)
        );

    }

    /**
     * Shared POST helper for token-authenticated endpoints. It prefixes the regional authorize
     * host to the endpoint, so callers pass only the path, which may carry its own query string,
     * as "/onboarding/upload_complete?dac=true" does. serviceToken must be set before the call,
     * because the header reads its token field.
     */
    private void queryWithToken(@NonNull String endpoint, String callName, String postData,
                                TallatiaHttpOptions options, OnTallatiaQueryCompleteListener listener) {

        final String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) + endpoint;

        Map<String, String> headers = new HashMap<>();
        // Every token-authenticated call in this class uses this same header scheme,
        // X-QUERY-DIGEST with method=token and the raw token appended.
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + serviceToken.token);

        Log.d(TAG, "call " + callName + " using ST");
        // When options are supplied with hideRawPostData set, the log shows "<hidden>" in place of
        // the body. postProfilesClientToken relies on this.
        Log.d(TAG, "Request: " + (options != null && options.hideRawPostData ? "<hidden>" : postData));

        if(httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);

        httpClient.query(
                url,
                headers,
                null,
                postData,
                TallatiaOkHttp.HTTP_POST,
                options,
                new GenericTallatiaQueryCompleteListener(TAG, callName, listener)
        );

    }

    /**
     * Returns null until a partner script or authorize URL response has supplied base_url.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Lets a preconfigured client be injected; it only takes effect if set before the first
     * request, since the lazy fetch runs only while the field is null.
     */
    public void setStaticclient(TallatiaOkHttp staticclient) {
        this.httpClient = staticclient;
    }

    public ServiceToken getServiceToken() {
        return serviceToken;
    }

    /**
     * Lets a caller reuse a token from elsewhere instead of calling getOnboardingServiceToken;
     * every method that builds an Authorization header from serviceToken needs one of the two.
     */
    public void setServiceToken(ServiceToken serviceToken) {
        this.serviceToken = serviceToken;
    }

    /**
     * Fetches the partner script with a caller-supplied token instead of the stored service token,
     * so it can run before any service token exists. On success it stores base_url in the field
     * and passes it on.
     */
    public void getAuthorizeUrl(String partnerId, String sourceToken,
                                final OnUrlObtainedListener listener) {


        // The partner id goes into the path through String.format without URL encoding.
        final String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) + String.format("/partnerscripts/%s", partnerId);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + sourceToken);


        if(httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);

        httpClient.query(
                url,
                headers,
                null,
                null,
                TallatiaOkHttp.HTTP_GET,
                null,
                new OnTallatiaQueryCompleteListener() {
                    @Override
                    public void onComplete(String response) {
                        Log.d(TAG, "response = " + response);
                        try {
                            // Any parse problem, such as a body that is not a JSON object or one
                            // with no base_url key, throws here and is caught below.
                            baseUrl = new JsonParser().parse(response).getAsJsonObject().get("base_url").getAsString();
                            listener.onUrlObtained(baseUrl);
                        } catch (Exception e) {
                            // Parse failures are reported as a status code of 99 with the
                            // exception message, so the listener cannot tell them apart from an
                            // HTTP error by callback alone.
                            listener.onError(99,e.getMessage());
                        }
                    }

                    @Override
                    public void onError(int statusCode, String errorResponse) {
                        Log.e(TAG, "getAuthorizeUrl() onError = " + errorResponse);
                        listener.onError(statusCode, errorResponse);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "getAuthorizeUrl() onFailure = " + throwable.getMessage());
                        listener.onFailure(throwable);
                    }

                }
        );
    }

    /**
     * Returns the partner script as a parsed JSON tree to a VerifiMe listener, and as a side
     * effect stores its base_url, as getAuthorizeUrl does.
     */
    public void getPartnerScriptInfo(String scriptId, final OnVerifiMeQueryCompleteListener listener) {

        // Same partnerscripts path as getAuthorizeUrl, with "?method=token" appended, and
        // authenticated with the stored service token.
        final String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) + String.format("/partnerscripts/%s", scriptId) + "?method=token";

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + serviceToken.token);

        if(httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);

        httpClient.query(
                url,
                headers,
                null,
                null,
                TallatiaOkHttp.HTTP_GET,
                null,
                new OnTallatiaQueryCompleteListener() {
                    @Override
                    public void onComplete(String response) {
                        Log.d(TAG, "getPartnerScriptInfo onComplete = " + response);
                        // Parsing happens before the listener call, so baseUrl is already updated
                        // when the listener runs.
                        baseUrl = new JsonParser().parse(response).getAsJsonObject().get("base_url").getAsString();
                        listener.onComplete(new JsonParser().parse(response));
                    }

                    @Override
                    public void onError(int statusCode, String errorResponse) {
                        Log.e(TAG, "getPartnerScriptInfo() onError = " + errorResponse);
                        // The error body goes to listener as parsed JSON; a body that is not JSON
                        // goes as a JSON string.
                        listener.onError(statusCode, VerifiMeService.parseReason(errorResponse));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "getPartnerScriptInfo() onFailure = " + throwable.getMessage());
                        listener.onFailure(throwable);
                    }

                }
        );

    }


    /**
     * Fetches the workflow for a partner script as a parsed JSON tree. Unlike
     * getPartnerScriptInfo, it leaves baseUrl untouched.
     */
    public void getPartnerScriptsWorkflow(String scriptId, final OnVerifiMeQueryCompleteListener listener) {

        final String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) +
                String.format("/partnerscripts/workflow/%s", scriptId) + "?method=token";

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + serviceToken.token);

        if(httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);

        httpClient.query(
                url,
                headers,
                null,
                null,
                TallatiaOkHttp.HTTP_GET,
                null,
                new OnTallatiaQueryCompleteListener() {
                    @Override
                    public void onComplete(String response) {
                        Log.d(TAG, "getPartnerScriptInfo onComplete = " + response);
                        // JsonParser.parse turns the raw body into a JsonElement; an error body
                        // takes the parseReason path below.
                        listener.onComplete(new JsonParser().parse(response));
                    }

                    @Override
                    public void onError(int statusCode, String errorResponse) {
                        Log.e(TAG, "getPartnerScriptInfo() onError = " + errorResponse);
                        listener.onError(statusCode, VerifiMeService.parseReason(errorResponse));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "getPartnerScriptInfo() onFailure = " + throwable.getMessage());
                        listener.onFailure(throwable);
                    }

                }
        );

    }

    /**
     * Obtains a service token and stores it for the token-authenticated calls. This request
     * carries no Authorization header, so it can run first.
     */
    public void getOnboardingServiceToken(final TokenListener listener) {

        Log.d(TAG, "call getOnboardingServiceToken()");
        final String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) + "/service/token" + "?method=token";
        // The header map is left empty, because this is the call that produces the token.
        Map<String, String> headers = new HashMap<>();

        if(httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);

        httpClient.query(
                url,
                headers,
                null,
                null,
                TallatiaOkHttp.HTTP_GET,
                null,
                new OnTallatiaQueryCompleteListener() {
                    @Override
                    public void onComplete(String response) {
                        Log.d(TAG, "getOnboardingServiceToken() response received");
                        Gson gson = new Gson();
                        // Gson maps the body onto ServiceToken by field name. The result is stored
                        // before the listener fires, so a listener that goes straight on to
                        // another call already finds the new token in place.
                        ServiceToken serviceToken = gson.fromJson(response, ServiceToken.class);
                        AuthV3ApiClient.this.serviceToken = serviceToken;
                        listener.onSuccess(serviceToken);

                    }

                    @Override
                    public void onError(int statusCode, String errorResponse) {
                        Log.e(TAG, "getOnboardingServiceToken() onError = " + errorResponse);
                        listener.onError(statusCode, errorResponse);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "getOnboardingServiceToken() onFailure = " + throwable.getMessage());
                        listener.onFailure(throwable);
                    }

                }
        );

    }

    /**
     * Fetches the session steps as a raw string. A null listener is allowed here: each callback
     * checks for it and then only logs.
     */
    public void getOnboardingSessionSteps(final OnTallatiaQueryCompleteListener listener) {

        Log.d(TAG, "call getOnboardingSessionSteps()");

        // Path and "?method=token" are appended to the regional host, as in the other GET calls of
        // this class.
        final String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) + "/onboarding/session/steps" + "?method=token";

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + serviceToken.token);

        if(httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);

        httpClient.query(
                url,
                headers,
                null,
                null,
                TallatiaOkHttp.HTTP_GET,
                null,
                new OnTallatiaQueryCompleteListener() {
                    @Override
                    public void onComplete(String response) {
                        Log.d(TAG, "getOnboardingSessionSteps() response = " + response);
                        if(listener != null)
                            listener.onComplete(response);
                    }

                    @Override
                    public void onError(int statusCode, String errorResponse) {
                        Log.e(TAG, "getOnboardingSessionSteps() onError = " + errorResponse);
                        if(listener != null)
                            listener.onError(statusCode,errorResponse);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "getOnboardingSessionSteps() onFailure = " + throwable.getMessage());
                        if(listener != null)
                            listener.onFailure(throwable);
                    }

                }
        );

    }

    /**
     * Fetches one onboarding workflow by id as a raw string. The id is inserted into the path
     * unencoded, and a null listener is tolerated.
     */
    public void getOnboardingWorkflows(String workflowId, final OnTallatiaQueryCompleteListener listener) {

        Log.d(TAG, "call getOnboardingWorkflows()");
        final String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) +
                String.format("/onboarding/workflows/%s", workflowId) + "?method=token";

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + serviceToken.token);

        if(httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);

        httpClient.query(
                url,
                headers,
                null,
                null,
                TallatiaOkHttp.HTTP_GET,
                null,
                new OnTallatiaQueryCompleteListener() {
                    @Override
                    public void onComplete(String response) {
                        Log.d(TAG, "getOnboardingWorkflows() response = " + response);
                        if(listener != null)
                            listener.onComplete(response);
                    }

                    @Override
                    public void onError(int statusCode, String errorResponse) {
                        Log.e(TAG, "getOnboardingWorkflows() onError = " + errorResponse);
                        if(listener != null)
                            listener.onError(statusCode,errorResponse);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "getOnboardingWorkflows() onFailure = " + throwable.getMessage());
                        if(listener != null)
                            listener.onFailure(throwable);
                    }

                }
        );

    }

    /**
     * Fetches the same partnerscripts resource as getPartnerScriptInfo, but hands back the raw
     * string to a plain listener. It does not touch baseUrl, and it tolerates a null listener.
     */
    public void getPartnerscripts(String scriptId, final OnTallatiaQueryCompleteListener listener) {

        Log.d(TAG, "call getPartnerscripts()");
        final String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) +
                String.format("/partnerscripts/%s", scriptId) + "?method=token";

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + serviceToken.token);

        if(httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);

        httpClient.query(
                url,
                headers,
                null,
                null,
                TallatiaOkHttp.HTTP_GET,
                null,
                new OnTallatiaQueryCompleteListener() {
                    @Override
                    public void onComplete(String response) {
                        Log.d(TAG, "getPartnerscripts() response = " + response);
                        if(listener != null)
                            listener.onComplete(response);
                    }

                    @Override
                    public void onError(int statusCode, String errorResponse) {
                        Log.e(TAG, "getPartnerscripts() onError = " + errorResponse);
                        if(listener != null)
                            listener.onError(statusCode,errorResponse);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "getPartnerscripts() onFailure = " + throwable.getMessage());
                        if(listener != null)
                            listener.onFailure(throwable);
                    }

                }
        );

    }

    /**
     * Requests an upload token for one part of a document type. The three values go to the client
     * as the params map, not as a body. The listener is required here, since no callback checks it
     * for null.
     */
    public void getServiceUploadToken(String documentTypeId, int partIndex, String meta, final OnTallatiaQueryCompleteListener listener) {

        Log.d(TAG, "call getServiceUploadToken()");
        final String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) + "/service/upload_token";
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + serviceToken.token);

        Map<String, String> params = new HashMap<>();

        params.put("document_type_id", documentTypeId);
        // part_index is sent as its decimal text, for example 2 becomes "2".
        params.put("part_index", String.valueOf(partIndex));
        // meta is put in as given; a null meta becomes a null map value, and how the client treats
        // it is up to the client.
        params.put("meta", meta);

        if(httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);

        httpClient.query(
                url,
                headers,
                params,
                null,
                TallatiaOkHttp.HTTP_GET,
                null,
                new OnTallatiaQueryCompleteListener() {
                    @Override
                    public void onComplete(String response) {
                        Log.d(TAG, "getServiceUploadToken() response = " + response);
                        listener.onComplete(response);
                    }

                    @Override
                    public void onError(int statusCode, String errorResponse) {
                        Log.e(TAG, "getServiceUploadToken() onError = " + errorResponse);
                        listener.onError(statusCode,errorResponse);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "getServiceUploadToken() onFailure = " + throwable.getMessage());
                        listener.onFailure(throwable);
                    }

                }
        );

    }

    /**
     * Posts a caller-built JSON body to the same upload_token path that getServiceUploadToken
     * reads with GET. Its log lines reuse the getServiceUploadToken name.
     */
    public void postServiceUploadToken(String jsonData, final OnTallatiaQueryCompleteListener listener) {

        Log.d(TAG, "call postServiceUploadToken()");
        final String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) + "/service/upload_token";

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + serviceToken.token);


        if(httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);

        httpClient.query(
                url,
                headers,
                null,
                jsonData,
                TallatiaOkHttp.HTTP_POST,
                null,
                new OnTallatiaQueryCompleteListener() {
                    @Override
                    public void onComplete(String response) {
                        Log.d(TAG, "getServiceUploadToken() response = " + response);
                        listener.onComplete(response);
                    }

                    @Override
                    public void onError(int statusCode, String errorResponse) {
                        Log.e(TAG, "getServiceUploadToken() onError = " + errorResponse);
                        listener.onError(statusCode,errorResponse);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "getServiceUploadToken() onFailure = " + throwable.getMessage());
                        listener.onFailure(throwable);
                    }

                }
        );

    }

    /**
     * Posts to the data_sync_token path without any headers, so no service token is needed. The
     * body is passed through untouched.
     */
    public void postDataSyncToken(String jsonData, final OnTallatiaQueryCompleteListener listener) {

        Log.d(TAG, "call postDataSyncToken()");
        final String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) + "/service/data_sync_token" ;

        if (httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);

        httpClient.query(
                url,
                null,
                null,
                jsonData,
                TallatiaOkHttp.HTTP_POST,
                null,
                new OnTallatiaQueryCompleteListener() {
                    @Override
                    public void onComplete(String response) {
                        Log.d(TAG, "postDataSyncToken() response = " + response);
                        listener.onComplete(response);
                    }

                    @Override
                    public void onError(int statusCode, String errorResponse) {
                        Log.e(TAG, "postDataSyncToken() onError = " + errorResponse);
                        listener.onError(statusCode, errorResponse);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "postDataSyncToken() onFailure = " + throwable.getMessage());
                        listener.onFailure(throwable);
                    }

                }
        );

    }

    /**
     * Fetches liveness test instructions and maps them with Gson onto LivenessTestInstructions
     * before handing them to the listener.
     */
    public void getOnboardingLivenessTestInstructions(final OnGetLivenessInstructionListener listener) {

        Log.d(TAG, "call getOnboardingLivenessTestInstructions()");
        final String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) + "/onboarding/liveness_test_instructions" + "?method=token";

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + serviceToken.token);

        if(httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);

        httpClient.query(
                url,
                headers,
                null,
                null,
                TallatiaOkHttp.HTTP_GET,
                null,
                new OnTallatiaQueryCompleteListener() {
                    @Override
                    public void onComplete(String response) {
                        Log.d(TAG, "getOnboardingLivenessTestInstructions() response = " + response);
                        Gson gson = new Gson();
                        // Field names in the JSON must match the model for values to be filled;
                        // keys that do not match are skipped and leave the model fields at their
                        // defaults.
                        LivenessTestInstructions testInstructions = gson.fromJson(response, LivenessTestInstructions.class);
                        listener.onComplete(testInstructions);
                    }

                    @Override
                    public void onError(int statusCode, String errorResponse) {
                        Log.e(TAG, "getOnboardingLivenessTestInstructions() onError = " + errorResponse);
                        listener.onError(statusCode,errorResponse);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "getOnboardingLivenessTestInstructions() onFailure = " + throwable.getMessage());
                        listener.onFailure(throwable);
                    }

                }
        );

    }

    /**
     * Asks whether an app id is already in use for a partner. Both ids become path segments
     * through String.format, unencoded, and the raw answer string goes to the listener.
     */
    public void getCheckDuplicateAppId(@NonNull String appId, @NonNull String partnerId, final @NonNull OnTallatiaQueryCompleteListener listener) {

        Log.d(TAG, "call getCheckDuplicateAppId()");
        final String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) +
                String.format("/service/checkDuplicateAppId/%s/%s", appId, partnerId) + "?method=token";

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + serviceToken.token);

        if(httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);

        httpClient.query(
                url,
                headers,
                null,
                null,
                TallatiaOkHttp.HTTP_GET,
                null,
                new OnTallatiaQueryCompleteListener() {
                    @Override
                    public void onComplete(String response) {
                        Log.d(TAG, "getCheckDuplicateAppId() response = " + response);
                        listener.onComplete(response);
                    }

                    @Override
                    public void onError(int statusCode, String errorResponse) {
                        Log.e(TAG, "getCheckDuplicateAppId() onError = " + errorResponse);
                        listener.onError(statusCode,errorResponse);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "getCheckDuplicateAppId() onFailure = " + throwable.getMessage());
                        listener.onFailure(throwable);
                    }

                }
        );

    }

    /**
     * Fetches one application as a parsed JSON tree. No "?method=token" is appended here, unlike
     * most other GET calls.
     */
    public void getApplications(@NonNull String appId, final @NonNull OnVerifiMeQueryCompleteListener listener) {

        Log.d(TAG, "call getApplications()");
        final String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) +
                String.format("/applications/%s", appId);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + serviceToken.token);

        if(httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);

        httpClient.query(
                url,
                headers,
                null,
                null,
                TallatiaOkHttp.HTTP_GET,
                null,
                new OnTallatiaQueryCompleteListener() {
                    @Override
                    public void onComplete(String response) {
                        Log.d(TAG, "getApplications() response = " + response);
                        listener.onComplete(new JsonParser().parse(response));
                    }

                    @Override
                    public void onError(int statusCode, String errorResponse) {
                        Log.e(TAG, "getApplications() onError = " + errorResponse);
                        listener.onError(statusCode, VerifiMeService.parseReason(errorResponse));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "getApplications() onFailure = " + throwable.getMessage());
                        listener.onFailure(throwable);
                    }

                }
        );

    }

    /**
     * Same application path as getApplications, narrowed by a "q" parameter passed in the params
     * map. The query text is also written into each log line.
     */
    public void getApplicationsWithQuery(@NonNull String appId,
                                         @NonNull final String query, final @NonNull OnVerifiMeQueryCompleteListener listener) {

        Log.d(TAG, "call getApplicationsWithQuery()");
        String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) +
                String.format("/applications/%s", appId);

        Map<String, String> params = new HashMap<>();
        params.put("q", query);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + serviceToken.token);

        if(httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);

        httpClient.query(
                url,
                headers,
                params,
                null,
                TallatiaOkHttp.HTTP_GET,
                null,
                new OnTallatiaQueryCompleteListener() {
                    @Override
                    public void onComplete(String response) {
                        Log.d(TAG, "getApplicationsWithQuery(" + query + ") response = " + response);
                        listener.onComplete(new JsonParser().parse(response));
                    }

                    @Override
                    public void onError(int statusCode, String errorResponse) {
                        Log.e(TAG, "getApplicationsWithQuery(" + query + ") onError = " + errorResponse);
                        listener.onError(statusCode, VerifiMeService.parseReason(errorResponse));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "getApplicationsWithQuery(" + query + ") onFailure = " + throwable.getMessage());

                        listener.onFailure(throwable);
                    }

                }
        );

    }

    /**
     * Kept for older callers; languageCode is dropped and the call goes to the two-argument
     * overload.
     */
    @Deprecated
    public void postOnboardingSession(String jsonData, String languageCode, final OnTallatiaQueryCompleteListener listener) {
        postOnboardingSession(jsonData, listener);
    }

    /**
     * Creates an onboarding session by posting the caller's JSON through queryWithToken, so it
     * needs the stored service token.
     */
    public void postOnboardingSession(String jsonData, final OnTallatiaQueryCompleteListener listener) {

        String queryDigestUrl = "/onboarding/session";
        queryWithToken(queryDigestUrl, "postOnboardingSession()", jsonData, null, listener);

    }

    /**
     * Marks the session completed; like the other queryWithToken wrappers it passes null options,
     * so the body is logged in full.
     */
    public void postOnboardingSessionCompleted(String jsonData, final OnTallatiaQueryCompleteListener listener) {
        String queryDigestUrl = "/onboarding/session/completed";
        queryWithToken(queryDigestUrl, "postOnboardingSessionCompleted()", jsonData, null, listener);
    }

    public void postOnboardingUploadComplete(String jsonData, final OnTallatiaQueryCompleteListener listener) {

        // The dac=true query parameter is part of the path string, so queryWithToken's
        // concatenation keeps it.
        String queryDigestUrl = "/onboarding/upload_complete?dac=true";
        queryWithToken(queryDigestUrl, "postOnboardingUploadComplete()", jsonData, null, listener);

    }

    /**
     * Posts a JSON body to upload_step_complete; compare the one-argument overload below, which
     * posts an empty body.
     */
    public void postOnboardingUploadStepComplete(String jsonData, final OnTallatiaQueryCompleteListener listener) {

        String queryDigestUrl = "/onboarding/upload_step_complete";
        queryWithToken(queryDigestUrl, "postOnboardingUploadStepComplete()", jsonData, null, listener);

    }

    /**
     * Posts to upload_step_complete with an empty string body and its own callbacks, which check
     * for a null listener, instead of going through queryWithToken.
     */
    public void postOnboardingUploadStepComplete(final OnTallatiaQueryCompleteListener listener) {

        final String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) + "/onboarding/upload_step_complete";

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + serviceToken.token);

        if(httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);
        // Only the prefix is logged, since the body is always empty here.
        Log.d(TAG, "Request: " );
        httpClient.query(
                url,
                headers,
                null,
                "",
                TallatiaOkHttp.HTTP_POST,
                null,
                new OnTallatiaQueryCompleteListener() {
                    @Override
                    public void onComplete(String response) {
                        Log.d(TAG, "postOnboardingUploadStepCompletefinal() response = " + response);
                        if(listener != null)
                            listener.onComplete(response);
                    }

                    @Override
                    public void onError(int statusCode, String errorResponse) {
                        Log.e(TAG, "postOnboardingUploadStepCompletefinal() onError = " + errorResponse);
                        if(listener != null)
                            listener.onError(statusCode, errorResponse);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "postOnboardingUploadStepCompletefinal() onFailure = " + throwable.getMessage());
                        if(listener != null)
                            listener.onFailure(throwable);
                    }

                }
        );

    }

    /**
     * Posts a profile with the client token placed in the path and the body kept out of the log;
     * the service token still goes in the Authorization header.
     */
    public void postProfilesClientToken(String clientToken, String jsonData, final OnTallatiaQueryCompleteListener listener) {

        TallatiaHttpOptions options = new TallatiaHttpOptions();

        // queryWithToken reads this flag and logs "<hidden>" in place of jsonData.
        options.hideRawPostData = true;

        queryWithToken(String.format("/profiles/client_token/%s", clientToken), "postProfilesClientToken()", jsonData, options, listener);

    }

    /**
     * Goes to the OPENFAAS_BASEURL host with no region and no Authorization header, so it needs no service
     * token.
     */
    public void postOpenFaasFbScraper(String postData, final OnTallatiaQueryCompleteListener listener) {

        postJsonWithOptions(TallatiaConstants.OPENFAAS_BASEURL, "/function/fb-scraper",
                "postOpenFaasFbScraper()", postData, null, listener);

    }

    /**
     * Returns the region with every character outside A–Z, a–z and 0–9 removed, or "" when none is
     * set. For example "eu_2" becomes "eu2" and "--" becomes "".
     */
    public String getApiRegion() {

        String region = "";

        // Both null and empty fall through to "", so getUrlWithRegion then adds no suffix.
        if(apiRegion != null && !apiRegion.isEmpty())
            region = apiRegion.replaceAll("[^A-Za-z0-9]", "");

        Log.d(TAG, "API REGION: " + region);

        return region;
    }


    /**
     * Takes effect on the next URL built. The value is stored raw and cleaned only when read.
     */
    public void setApiRegion(String apiRegion) {
        this.apiRegion = apiRegion;
    }

    /**
     * Fills the format's first %s with "-" plus the cleaned region, or with "" when there is none.
     * For example, with region "eu_2" and a format "a%sb", the region becomes "eu2" and the result
     * is "a-eu2b"; with no region it is "ab".
     */
    public String getUrlWithRegion(String format) {
        String region = getApiRegion();
        // The hyphen is added only for a non-empty region, so an unset region leaves no stray "-"
        // in the host.
        if(!region.isEmpty()) {
            region = "-" + region;
        }
        return String.format(format, region);
    }


    /**
     * Uses the AUTOCOMPLETE_BASEURL host with no region, token or headers.
     */
    public void getAutoComplete(AutoCompleteQuery autoCompleteQuery,
                                final OnAutoCompleteSuccessListener listener) {

        // Only the query text is percent-encoded with Uri.encode; region, collection and version
        // are inserted as they are.
        final String url = TallatiaConstants.AUTOCOMPLETE_BASEURL + "/autocomplete/" +
                autoCompleteQuery.getRegion() + "/" +
                autoCompleteQuery.getCollection() + "/" +
                autoCompleteQuery.getVersion() + "?q=" +
                Uri.encode(autoCompleteQuery.getQuery());


        Map<String, String> headers = new HashMap<>();


        if(httpClient == null) {
            httpClient = TallatiaOkHttp.getInstance(context);
        }

        httpClient.query(
                url,
                headers,
                null,
                null,
                TallatiaOkHttp.HTTP_GET,
                null,
                new OnTallatiaQueryCompleteListener() {
                    @Override
                    public void onComplete(String response) {
                        Log.d(TAG, "response = " + response);
                        // Starts as an empty list, so a null or empty body reaches the listener as
                        // an empty list and not as null.
                        ArrayList<String> dataList = new ArrayList<>();

                        if(response != null && !response.isEmpty()) {
                            Gson gson = new Gson();

                            // The anonymous TypeToken subclass keeps the generic List<String>
                            // type, so Gson yields strings and not untyped elements.
                            Type type = new TypeToken<List<String>>() {
                            }.getType();

                            // Gson returns null for a body of just "null", so dataList can still
                            // be null when it reaches the listener.
                            dataList = gson.fromJson(response, type);
                        }

                        listener.onAutoCompleteSuccess(dataList);

                    }

                    @Override
                    public void onError(int statusCode, String errorResponse) {
                        Log.e(TAG, "getAutoComplete() onError = " + errorResponse);
                        listener.onAutoCompleteError(statusCode, errorResponse);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "getAutoComplete() onFailure = " + throwable.getMessage());
                        listener.onAutoCompleteFailure(throwable);
                    }
                }
        );

    }

    /**
     * Posts attachment JSON through queryWithToken with the stored service token; the call is made
     * with jsonData alone.
     */
    public void postOnboardingAttachments(String jsonData , String jobId,
                                          final OnTallatiaQueryCompleteListener listener) {

        String queryDigestUrl = "/onboarding/attachments";

        queryWithToken(queryDigestUrl, "postOnboardingAttachments()", jsonData, null, listener);

    }


    /**
     * Sends the caller's JSON to the application id validation path; the outcome arrives on the
     * listener as with any queryWithToken call.
     */
    public void postValidateApplicationId(String jsonData,
                                          final OnTallatiaQueryCompleteListener listener) {

        String queryDigestUrl = "/validate/application_id";
        queryWithToken(queryDigestUrl, "postValidateApplicationId()", jsonData, null, listener);


    }

    /**
     * Posts verified phone data for the current session using the stored service token.
     */
    public void postOnboardingSessionVerifiedphones(String jsonData,
                                                 final OnTallatiaQueryCompleteListener listener) {

        String queryDigestUrl = "/onboarding/session/verifiedphones";
        queryWithToken(queryDigestUrl, "postOnboardingSessionVerifiedphones()", jsonData, null, listener);

    }

    /**
     * Posts to the phone verification path; putVerificationsPhone below sends to the same path
     * with PUT.
     */
    public void postVerificationsPhone(String jsonData,
                                       final OnTallatiaQueryCompleteListener listener) {

        String queryDigestUrl = "/verifications/phone";
        queryWithToken(queryDigestUrl, "postVerificationsPhone()", jsonData, null, listener);

    }

    /**
     * Builds its request inline rather than through queryWithToken, because that helper always
     * uses POST and this call needs HTTP_PUT. The response is still wrapped in
     * GenericTallatiaQueryCompleteListener.
     */
    public void putVerificationsPhone(String jsonData,
                                      final OnTallatiaQueryCompleteListener listener) {

        final String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) + "/verifications/phone";

        Map<String, String> headers = new HashMap<>();

        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + serviceToken.token);

        if(httpClient == null) {
            httpClient = TallatiaOkHttp.getInstance(context);
        }
        // The body is logged in full, since no hide option applies on this path.
        Log.d(TAG, "Request: " + jsonData);
        httpClient.query(
                url,
                headers,
                null,
                jsonData,
                TallatiaOkHttp.HTTP_PUT,
                null,
                new GenericTallatiaQueryCompleteListener(TAG, "putVerificationsPhone()", listener)
        );

    }

    /**
     * Posts to data_sync with null headers, so no service token is needed.
     */
    public void postDataSync(String jsonData, final OnTallatiaQueryCompleteListener listener) {

        final String url = getUrlWithRegion(TallatiaConstants.AUTHORIZE_DATA_ENDPOINT) + "/service/data_sync";

        if(httpClient == null)
            httpClient = TallatiaOkHttp.getInstance(context);
        Log.d(TAG, "Request: " + jsonData);
        // The caller's listener is passed straight through, with no wrapper, so responses from
        // this call are not logged in this class.
        httpClient.query(
                url,
                null,
                null,
                jsonData,
                TallatiaOkHttp.HTTP_POST,
                null,
                listener
        );

    }


}
