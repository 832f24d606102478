/*
 * Routes the app's calls to its onboarding and binary upload services through one shared object
 * that holds an auth client and a binary client. A service token comes first:
 * requestAuthorizeV3ServiceToken fetches it, moves its expiry onto the device clock, keeps it in
 * the auth client and saves it to the core-info store; isTokenExpired can reload it from that
 * store. The binary upload and complete calls then read the token's string from the auth client,
 * so a token must be in place before they run. Most other methods just forward to a client, some
 * after turning a model into a JSON string, and several wrap the caller's listener to log each
 * outcome before passing it on.
 */
package com.tallatia.mobile.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.tallatia.mobile.core.http.AuthV3ApiClient;
import com.tallatia.mobile.core.http.BinaryApiClient;
import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener;
import com.tallatia.mobile.core.listeners.TokenListener;
import com.tallatia.mobile.core.models.ServiceToken;
import com.tallatia.mobile.onboardingsdk.listeners.OnAutoCompleteSuccessListener;
import com.tallatia.mobile.onboardingsdk.listeners.OnGetLivenessInstructionListener;
import com.tallatia.mobile.onboardingsdk.listeners.OnUrlObtainedListener;
import com.tallatia.mobile.onboardingsdk.models.AutoCompleteQuery;
import com.tallatia.mobile.onboardingsdk.models.Chunk;
import com.tallatia.mobile.onboardingsdk.models.DataSync;
import com.tallatia.mobile.onboardingsdk.models.DataSyncToken;
import com.tallatia.mobile.onboardingsdk.models.OnboardingSessionVerifiedPhones;
import com.tallatia.mobile.onboardingsdk.models.ServiceUploadToken;
import com.tallatia.mobile.onboardingsdk.models.ValidateApplicationId;
import com.tallatia.mobile.onboardingsdk.models.VerificationPhone;
import com.tallatia.mobile.onboardingsdk.models.VerificationsPhone;
import com.tallatia.mobile.onboardingsdk.utils.FileUtils;
import com.tallatia.mobile.onboardingsdk.utils.OnboardingConfiguration;
import com.tallatia.mobile.verifime.listeners.OnVerifiMeQueryCompleteListener;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Process-wide singleton; every caller shares the same two clients and the token held in the auth
 * client.
 */
public class AuthV3ApiManager {
    private static final String TAG = "AuthV3ApiManager";

    /**
     * Client for the token, onboarding, lookup and phone verification calls; it also holds the
     * current service token that the binary calls read.
     */
    private AuthV3ApiClient authClient;
    /**
     * Client for file, chunk and upload-complete requests; it gets the token string as an argument
     * instead of holding it.
     */
    private BinaryApiClient binaryClient;

    /**
     * Created lazily by getInstance and then reused, so the clients built on the first call stay
     * in use unless a setter replaces them.
     */
    private static AuthV3ApiManager instance;

    /**
     * Private, so instances only come from getInstance.
     */
    private AuthV3ApiManager() {
    }

    /**
     * Locks on the class so that two threads calling at once cannot build two instances. Only the
     * first call's context is used, and only its application context, so an Activity passed here
     * is not kept. Later calls ignore their context and return the existing instance.
     */
    public static AuthV3ApiManager getInstance(Context context) {
        synchronized (AuthV3ApiManager.class) {
            if (instance == null) {
                instance = new AuthV3ApiManager();
                instance.authClient = new AuthV3ApiClient(context.getApplicationContext());
                instance.binaryClient = new BinaryApiClient(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Replaces the auth client for every holder of the singleton. The token held by the old client
     * is not carried over, so isTokenExpired reports true until a token is fetched or reloaded
     * from the store.
     */
    public void setAuthClient(AuthV3ApiClient authClient) {
        this.authClient = authClient;
    }

    /**
     * Replaces the binary client for every later upload call; the region is not copied to it, so
     * call setApiRegion again if it must match.
     */
    public void setBinaryApiClient(BinaryApiClient binaryClient) {
        this.binaryClient = binaryClient;
    }

    //============================================================================================================//
    // Service Token
    public void requestAuthorizeV3ServiceToken(final TokenListener tokenListener) {
        // Fetches a new token through a wrapping listener. On success the token is changed in
        // place, kept in the client and saved before the caller is told. On error or failure
        // nothing is stored and any earlier token stays.
        authClient.getOnboardingServiceToken(new TokenListener() {
            @Override
            public void onSuccess(@NonNull ServiceToken serviceToken) {
                // Re-base the expiration on the local clock, five minutes early
                long validityPeriod = (serviceToken.expiration_time - serviceToken.timestamp);
                // Both server fields are in seconds. Example: timestamp 1000 and expiration_time
                // 4600 give a 3600 s lifetime; minus 300 that is 3300, so with a device clock of
                // 2000000 s the stored expiry is 2003300. This makes the token independent of any
                // server/device clock skew. A lifetime under 300 s gives an expiry already in the
                // past, so isTokenExpired reports true at once.
                serviceToken.expiration_time = (System.currentTimeMillis() / 1000) + (validityPeriod - 5*60);
                // Later binary uploads read the token string from the client, so this must happen
                // before the caller's onSuccess starts any upload.
                authClient.setServiceToken(serviceToken);

                // Saved so that isTokenExpired can restore the token once the client no longer
                // holds one.
                TallatiaCoreInfo.setCoreInfo(TallatiaCoreInfo.COREINFO_AUTHV3_SERVICETOKEN, serviceToken.token);
                // Stored as a decimal string of epoch seconds, already adjusted.
                TallatiaCoreInfo.setCoreInfo(TallatiaCoreInfo.COREINFO_AUTHV3_SERVICETOKEN_EXPIRATION, String.valueOf(serviceToken.expiration_time));

                // The caller gets the same object, with the adjusted expiry, not the server's
                // original value.
                if (tokenListener != null) { tokenListener.onSuccess(serviceToken); }
            }
            @Override
            public void onError(int errorCode, String errorResponse) {
                // Errors and failures are forwarded unchanged after logging; a null listener is
                // allowed in every branch.
                Log.e(TAG, "requestAuthorizeV3ServiceToken() Error! code:" + errorCode + " response:" + errorResponse);
                if (tokenListener != null) { tokenListener.onError(errorCode , errorResponse); }
            }
            @Override
            public void onFailure(@NonNull Throwable t) {
                Log.e(TAG, "requestAuthorizeV3ServiceToken() Failure! message:" + t.getMessage());
                if (tokenListener != null) { tokenListener.onFailure(t); }
            }
        });
    }

    /**
     * Returns true when no usable token can be found. Reading is not its only effect: a token
     * found only in the store is put into the auth client, so a false result means later binary
     * calls have a token to send.
     */
    public boolean isTokenExpired() {
        // Starts as expired, so a missing token, or one whose string is null, counts as expired.
        boolean result = true;
        ServiceToken serviceToken = authClient.getServiceToken();
        // The saved copy is consulted only when the client holds nothing.
        if (serviceToken == null) {
            // Fall back to the stored token
            serviceToken = TallatiaCoreInfo.getStoredAuthv3Token();
        }
        // A token object with a null string is treated as no token, and the client is left
        // unchanged.
        if (serviceToken != null && serviceToken.token != null) {
            Log.d(TAG, "Stored expiration time: " + serviceToken.expiration_time);
            Log.d(TAG, "Current timestamp:      " + System.currentTimeMillis()/1000);
            // Even a token the client already held is set again; for a stored one this is the step
            // that restores it.
            authClient.setServiceToken(serviceToken);
            // Compares epoch seconds; a token whose expiry equals the current second already
            // counts as expired.
            result = (serviceToken.expiration_time <= System.currentTimeMillis() / 1000);
        }
        return result;
    }

    /**
     * Forwards the API name, token string and listener to the auth client; the consent status
     * argument is not part of that call.
     */
    public void postProfilesClientToken(String apiName, String clientTokenString, String consentStatus, OnTallatiaQueryCompleteListener queryCompleteListener) {
        authClient.postProfilesClientToken(apiName, clientTokenString, queryCompleteListener);
    }


    //============================================================================================================//
    // Miscellaneous
    public ServiceToken getServiceToken() {
        // May return null before any token has been fetched or restored.
        return authClient.getServiceToken();
    }

    public String getBaseUrl() {
        // Both of these come from the auth client's current settings.
        return authClient.getBaseUrl();
    }

    public String getApiRegion() {
        return authClient.getApiRegion();
    }

    /**
     * Sets the region on both clients so that uploads and onboarding calls target the same region.
     */
    public void setApiRegion(String apiRegion) {
        authClient.setApiRegion(apiRegion);
        binaryClient.setApiRegion(apiRegion);
    }

    public void getAuthorizeUrl(String url, String component, OnUrlObtainedListener urlListener) {
        // Pass-through; the listener gets whatever URL the auth client builds from the URL and
        // component.
        authClient.getAuthorizeUrl(url, component, urlListener);
    }

    public String getUrlWithRegion(String baseUrl) {
        // Delegates the region rewrite of a base URL to the auth client.
        return authClient.getUrlWithRegion(baseUrl);
    }

    public void getAutoComplete(AutoCompleteQuery autoCompleteQuery, OnAutoCompleteSuccessListener autoCompleteSuccessListener) {
        // Pass-through; result and errors go straight to the given listener.
        authClient.getAutoComplete(autoCompleteQuery, autoCompleteSuccessListener);
    }

    //============================================================================================================//
    // GET calls
    public void getCheckDuplicateAppId(Context context, @NonNull String appId, @NonNull String email, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        // Wraps the listener to log each outcome, then forwards the same values. The same
        // log-then-forward wrapper is used by the GET and POST methods below; it adds no retry,
        // parsing or token handling.
        authClient.getCheckDuplicateAppId(appId, email, new OnTallatiaQueryCompleteListener() {
            @Override
            public void onComplete(String response) {
                Log.d(TAG, "getCheckDuplicateAppId() Complete! response: " + response);
                if (queryCompleteListener != null) { queryCompleteListener.onComplete(response); }
            }
            @Override
            public void onError(int errorCode, String errorResponse) {
                Log.e(TAG, "getCheckDuplicateAppId() Error! code:" + errorCode + " response:" + errorResponse);
                if (queryCompleteListener != null) { queryCompleteListener.onError(errorCode, errorResponse); }
            }
            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "getCheckDuplicateAppId() Failure! message:" + t.getMessage());
                if (queryCompleteListener != null) { queryCompleteListener.onFailure(t); }
            }
        });
    }

    public void getOnboardingLivenessTestInstructions(OnGetLivenessInstructionListener livenessInstructionListener) {
        // Forwarded directly, so outcomes are not logged here.
        authClient.getOnboardingLivenessTestInstructions(livenessInstructionListener);
    }

    public void getServiceUploadToken(String documentTypeId, int partIndex, String meta, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        // The document type, part index and meta text go to the auth client as given.
        authClient.getServiceUploadToken(documentTypeId, partIndex, meta, new OnTallatiaQueryCompleteListener() {
            @Override
            public void onComplete(String response) {
                Log.d(TAG, "getServiceUploadToken() Complete! response: " + response);
                if (queryCompleteListener != null) { queryCompleteListener.onComplete(response); }
            }
            @Override
            public void onError(int errorCode, String errorResponse) {
                Log.e(TAG, "getServiceUploadToken() Error! code:" + errorCode + " response:" + errorResponse);
                if (queryCompleteListener != null) { queryCompleteListener.onError(errorCode, errorResponse); }
            }
            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "getServiceUploadToken() Failure! message:" + t.getMessage());
                if (queryCompleteListener != null) { queryCompleteListener.onFailure(t); }
            }
        });
    }

    //============================================================================================================//
    // POST calls
    public void postServiceUploadToken(ServiceUploadToken serviceUploadToken, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        // The request body comes from FileUtils, built from the model; this class sends that
        // string without checking it.
        String body = FileUtils.getInstance().generateServiceUploadTokenBody(serviceUploadToken);
        // Outcomes are logged and then passed to the caller's listener if one was given.
        authClient.postServiceUploadToken(body, new OnTallatiaQueryCompleteListener() {
            @Override
            public void onComplete(String response) {
                Log.d(TAG, "postServiceUploadToken() Complete! response: " + response);
                if (queryCompleteListener != null) { queryCompleteListener.onComplete(response); }
            }
            @Override
            public void onError(int errorCode, String errorResponse) {
                Log.e(TAG, "postServiceUploadToken() Error! code:" + errorCode + " response:" + errorResponse);
                if (queryCompleteListener != null) { queryCompleteListener.onError(errorCode, errorResponse); }
            }
            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "postServiceUploadToken() Failure! message:" + t.getMessage());
                if (queryCompleteListener != null) { queryCompleteListener.onFailure(t); }
            }
        });
    }

    public void postDataSyncToken(DataSyncToken dataSyncToken, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        // As with the service upload token, FileUtils builds the body and the auth client posts
        // it.
        String body = FileUtils.getInstance().generateDataSyncTokenBody(dataSyncToken);
        authClient.postDataSyncToken(body, new OnTallatiaQueryCompleteListener() {
            @Override
            public void onComplete(String response) {
                Log.d(TAG, "postDataSyncToken() Complete! response: " + response);
                if (queryCompleteListener != null) { queryCompleteListener.onComplete(response); }
            }
            @Override
            public void onError(int errorCode, String errorResponse) {
                Log.e(TAG, "postDataSyncToken() Error! code:" + errorCode + " response:" + errorResponse);
                if (queryCompleteListener != null) { queryCompleteListener.onError(errorCode, errorResponse); }
            }
            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "postDataSyncToken() Failure! message:" + t.getMessage());
                if (queryCompleteListener != null) { queryCompleteListener.onFailure(t); }
            }
        });
    }

    public void getApplications(Context context, @NonNull String appId, final OnVerifiMeQueryCompleteListener queryCompleteListener) {
        // Responses here are JsonElements, not strings; the wrapper forwards them unchanged.
        authClient.getApplications(appId, new OnVerifiMeQueryCompleteListener() {
            @Override
            public void onComplete(JsonElement response) {
                Log.d(TAG, "getApplications() Complete! response: " + response);
                if (queryCompleteListener != null) { queryCompleteListener.onComplete(response); }
            }
            @Override
            public void onError(int errorCode, JsonElement errorResponse) {
                Log.e(TAG, "getApplications() Error! code:" + errorCode + " response:" + errorResponse);
                if (queryCompleteListener != null) { queryCompleteListener.onError(errorCode, errorResponse); }
            }
            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "getApplications() Failure! message:" + t.getMessage());
                if (queryCompleteListener != null) { queryCompleteListener.onFailure(t); }
            }
        });
    }
    
    public void getPartnerScriptInfo(@NonNull String partnerScriptId, final OnVerifiMeQueryCompleteListener queryCompleteListener) {
        // Looks up one partner script by ID and forwards the parsed JSON to the caller.
        authClient.getPartnerScriptInfo(partnerScriptId, new OnVerifiMeQueryCompleteListener() {
            @Override
            public void onComplete(JsonElement response) {
                Log.d(TAG, "getPartnerScriptInfo() Complete! response: " + response);
                if (queryCompleteListener != null) { queryCompleteListener.onComplete(response); }
            }
            @Override
            public void onError(int errorCode, JsonElement errorResponse) {
                Log.e(TAG, "getPartnerScriptInfo() Error! code:" + errorCode + " response:" + errorResponse);
                if (queryCompleteListener != null) { queryCompleteListener.onError(errorCode, errorResponse); }
            }
            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "getPartnerScriptInfo() Failure! message:" + t.getMessage());
                if (queryCompleteListener != null) { queryCompleteListener.onFailure(t); }
            }
        });
    }
    
    public void getPartnerScriptsWorkflow(@NonNull String partnerScriptId, final OnVerifiMeQueryCompleteListener queryCompleteListener) {
        // Forwards the workflow lookup; the log lines are labelled with the script-info method's
        // name.
        authClient.getPartnerScriptsWorkflow(partnerScriptId, new OnVerifiMeQueryCompleteListener() {
            @Override
            public void onComplete(JsonElement response) {
                Log.d(TAG, "getPartnerScriptInfo() Complete! response: " + response);
                if (queryCompleteListener != null) { queryCompleteListener.onComplete(response); }
            }
            @Override
            public void onError(int errorCode, JsonElement errorResponse) {
                Log.e(TAG, "getPartnerScriptInfo() Error! code:" + errorCode + " response:" + errorResponse);
                if (queryCompleteListener != null) { queryCompleteListener.onError(errorCode, errorResponse); }
            }
            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "getPartnerScriptInfo() Failure! message:" + t.getMessage());
                if (queryCompleteListener != null) { queryCompleteListener.onFailure(t); }
            }
        });
    }

    public void getApplicationsWithQuery(Context context, @NonNull String appId, @NonNull String query, final OnVerifiMeQueryCompleteListener queryCompleteListener) {
        // Both the app ID and the query string go to the auth client; the response is logged
        // through its toString.
        authClient.getApplicationsWithQuery(appId, query, new OnVerifiMeQueryCompleteListener() {
            @Override
            public void onComplete(JsonElement response) {
                Log.d(TAG, "getApplicationsWithQuery() Complete! response: " + response.toString());
                if (queryCompleteListener != null) { queryCompleteListener.onComplete(response); }
            }
            @Override
            public void onError(int errorCode, JsonElement errorResponse) {
                Log.e(TAG, "getApplicationsWithQuery() Error! code:" + errorCode + " response:" + errorResponse);
                if (queryCompleteListener != null) { queryCompleteListener.onError(errorCode, errorResponse); }
            }
            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "getApplicationsWithQuery() Failure! message:" + t.getMessage());
                if (queryCompleteListener != null) { queryCompleteListener.onFailure(t); }
            }
        });
    }


    //============================================================================================================//
    // UPLOAD calls - special case for onboarding-api direct upload, then complete check for file with onboarding-api
    public void postOnboardingUploadComplete(String fileUploadToken, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        // The token is placed between quotes as it stands; for a token abc the body is
        // {"upload_token":"abc"}. The listener is passed through without logging.
        String body = "{\"upload_token\":\"" + fileUploadToken + "\"}";
        authClient.postOnboardingUploadComplete(body, queryCompleteListener);
    }

    //============================================================================================================//
    // UPLOAD/DATASYNC calls - special case for binary-api complete file upload
    public void postBinaryUploadComplete(String fileUploadToken, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        // Asks the binary service to check the upload when it completes.
        String body = "{\"upload_token\":\"" + fileUploadToken + "\",\"require_upload_check\": true}";
        // Needs a token already held by the auth client, from requestAuthorizeV3ServiceToken or a
        // successful isTokenExpired.
        binaryClient.postComplete(authClient.getServiceToken().token, body, queryCompleteListener);
    }

    // UPLOAD/DATASYNC calls - special case for binary-api complete data sync file in case require_upload_check is false
    public void postBinaryDataSyncComplete(String fileUploadToken, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        // Marks the upload as data-sync only and turns the upload check off.
        String body = "{\"upload_token\":\"" + fileUploadToken + "\", \"require_upload_check\": false, \"data_sync_only\": true}";
        // Sent with a null token, unlike the upload complete above, so no service token is needed
        // first.
        binaryClient.postComplete(null, body, queryCompleteListener);
    }

    //============================================================================================================//
    // UPLOAD/DATASYNC calls
    public void postBinaryApiFiles(String documentTypeId, String fileType, String filePath, String uploadToken, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        // Shortest form: latitude, longitude and signature path are sent as empty strings.
        postBinaryApiFiles(documentTypeId, fileType, filePath, uploadToken, "", "", "", queryCompleteListener);
    }

    /**
     * Adds a signature file path; latitude and longitude go on as empty strings.
     */
    public void postBinaryApiFiles(String documentTypeId, String fileType, String filePath, String uploadToken, String signatureFilePath, final OnTallatiaQueryCompleteListener queryCompleteListener)  {
        // The signature path is sent with empty latitude and longitude.
        postBinaryApiFiles(documentTypeId, fileType, filePath, uploadToken, "", "", signatureFilePath, queryCompleteListener);
    }

    /**
     * Fills any missing application code, partner script ID or application ID before the body is
     * built, then posts the whole file with the current service token.
     */
    public void postBinaryApiFiles(String documentTypeId, String fileType, String filePath, String uploadToken, String latitude, String longitude, String signatureFilePath, final OnTallatiaQueryCompleteListener queryCompleteListener)  {
        // The configuration object is shared, so values set on it below remain for later calls.
        OnboardingConfiguration.VerifiMeInfo verifiMeInfo = OnboardingConfiguration.Companion.getInstance().getVerifiMeInfo();
        // A null application code becomes an empty string and stays that way.
        if(verifiMeInfo.getApplicationCode() == null){ verifiMeInfo.setApplicationCode("");}
        if(verifiMeInfo.getPartnerScriptId() == null){
            // Restored from the core-info store; this may still be null if nothing was saved under
            // that key.
            verifiMeInfo.setPartnerScriptId(TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_ONBOARDING_PARTNER_SCRIPT_ID));
        }
        if(verifiMeInfo.getApplicationId() == null){
            // Likewise restored from the store, only when the configuration has no value.
            verifiMeInfo.setApplicationId(TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_APPLICATION_ID));
        }

        // Milliseconds since the epoch as text, unlike the token times, which are seconds.
        String timestamp = Long.toString(System.currentTimeMillis());
        String body;
        try {
            // Reads the file at filePath (and the signature file, if given) while building the
            // body, which is why this step can throw.
            body = FileUtils.getInstance().generateBinaryFilesBody(verifiMeInfo.getApplicationCode(), verifiMeInfo.getPartnerScriptId(), verifiMeInfo.getApplicationId(),
                    documentTypeId, fileType, filePath, uploadToken, timestamp, latitude, longitude, signatureFilePath);
        } catch (IOException e) {
            // The file to upload is missing or unreadable.
            queryCompleteListener.onFailure(e);
            // Returns after reporting the failure, so no request is sent for a file that could not
            // be read.
            return;
        }
        // Sent with the auth client's current token string.
        binaryClient.postBinaryFiles(authClient.getServiceToken().token, body, queryCompleteListener);
    }

    public void postBinaryApiFilesChunk(String documentTypeId, String fileType, String filePath, String uploadToken, String encoding, String algorithm, String fileFormat, ArrayList<Chunk> chunkList, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        // Chunked upload with no signature, latitude or longitude; all three go on as empty
        // strings.
        postBinaryApiFilesChunk(documentTypeId, fileType, filePath, uploadToken, "", "", "", encoding, algorithm, fileFormat, chunkList, queryCompleteListener);
    }

    /**
     * Keeps the signature path and sends the chunk details through unchanged.
     */
    public void postBinaryApiFilesChunk(String documentTypeId, String fileType, String filePath, String uploadToken, String signatureFilePath, String encoding, String algorithm, String fileFormat, ArrayList<Chunk> chunkList, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        // Forwards with empty latitude and longitude. All other arguments keep their positions.
        postBinaryApiFilesChunk(documentTypeId, fileType, filePath, uploadToken, "", "", signatureFilePath, encoding, algorithm, fileFormat, chunkList, queryCompleteListener);
    }

    /**
     * Same configuration filling as the whole-file upload, then builds a body that also carries
     * encoding, algorithm, file format and the chunk list.
     */
    public void postBinaryApiFilesChunk(String documentTypeId, String fileType, String filePath, String uploadToken, String latitude, String longitude, String signatureFilePath, String encoding, String algorithm, String fileFormat, ArrayList<Chunk> chunkList, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        OnboardingConfiguration.VerifiMeInfo verifiMeInfo = OnboardingConfiguration.Companion.getInstance().getVerifiMeInfo();
        // Same defaulting as in the whole-file upload; it changes the shared configuration.
        if(verifiMeInfo.getApplicationCode() == null){ verifiMeInfo.setApplicationCode("");}
        if(verifiMeInfo.getPartnerScriptId() == null){
            verifiMeInfo.setPartnerScriptId(TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_ONBOARDING_PARTNER_SCRIPT_ID));
        }
        if(verifiMeInfo.getApplicationId() == null){
            verifiMeInfo.setApplicationId(TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_APPLICATION_ID));
        }

        // Millisecond timestamp, taken again for each chunk request.
        String timestamp = Long.toString(System.currentTimeMillis());
        // The chunk list goes to the body builder, which decides how it is laid out in the
        // request.
        String body = FileUtils.getInstance().generateBinaryFilesChunkBody(verifiMeInfo.getApplicationCode(), verifiMeInfo.getPartnerScriptId(), verifiMeInfo.getApplicationId(),
                documentTypeId, fileType, filePath, uploadToken, timestamp, latitude, longitude, signatureFilePath, encoding, algorithm, fileFormat, chunkList);
        // Chunk uploads also use the token held by the auth client.
        binaryClient.postBinaryFilesChunk(authClient.getServiceToken().token, body, queryCompleteListener);
    }

    // POST data sync method
    public void postBinaryApiDataSyncChunk(String documentTypeId, String fileType, String filePath, String uploadToken, String appId, String partnerScriptId, String signatureFilePath, String encoding, String algorithm, String fileFormat, ArrayList<Chunk> chunkList, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        // Fills the shared configuration the same way as the upload methods, but the request goes
        // out without a token.
        OnboardingConfiguration.VerifiMeInfo verifiMeInfo = OnboardingConfiguration.Companion.getInstance().getVerifiMeInfo();
        if(verifiMeInfo.getApplicationCode() == null){ verifiMeInfo.setApplicationCode("");}
        if(verifiMeInfo.getPartnerScriptId() == null){
            verifiMeInfo.setPartnerScriptId(TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_ONBOARDING_PARTNER_SCRIPT_ID));
        }
        if(verifiMeInfo.getApplicationId() == null){
            verifiMeInfo.setApplicationId(TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_APPLICATION_ID));
        }

        String timestamp = Long.toString(System.currentTimeMillis());
        // The app ID and partner script ID arguments go to the builder in its eleventh and twelfth
        // places, after the timestamp.
        String body = FileUtils.getInstance().generateBinaryFilesChunkBody(verifiMeInfo.getApplicationCode(), verifiMeInfo.getPartnerScriptId(), verifiMeInfo.getApplicationId(),
                documentTypeId, fileType, filePath, uploadToken, timestamp, appId, partnerScriptId, signatureFilePath, encoding, algorithm, fileFormat, chunkList);
        // Uses the data-sync chunk endpoint and passes a null token.
        binaryClient.postBinaryDataSyncChunk(null, body, queryCompleteListener);
    }

    //============================================================================================================//
    // POST calls - onboarding
    public void postValidateApplicationId(ValidateApplicationId validateApplicationId, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        // A new Gson turns the model's fields into the JSON string; the auth client sends that
        // string.
        Gson gson = new Gson();
        String jsonString = gson.toJson(validateApplicationId);
        authClient.postValidateApplicationId(jsonString, queryCompleteListener);
    }

    public void postOnboardingSession(String applicationId, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        // Only the application ID is passed on.
        authClient.postOnboardingSession(applicationId, queryCompleteListener);
    }

    public void postOnboardingSessionVerifiedphones(OnboardingSessionVerifiedPhones onboardingSessionVerifiedPhones, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(onboardingSessionVerifiedPhones);
        // Serialized with a new Gson, as for application ID validation.
        authClient.postOnboardingSessionVerifiedphones(jsonString, queryCompleteListener);
    }

    public void postVerificationsPhone(VerificationsPhone verificationsPhone, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(verificationsPhone);
        // Starts a phone verification from the serialized model.
        authClient.postVerificationsPhone(jsonString, queryCompleteListener);
    }

    public void putVerificationsPhone(VerificationPhone verificationPhone, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(verificationPhone);
        // Sent as a PUT with the single-phone model, unlike the POST above.
        authClient.putVerificationsPhone(jsonString, queryCompleteListener);
    }

    public void postOnboardingUploadStepComplete(final OnTallatiaQueryCompleteListener queryCompleteListener) {
        // Takes no payload and sends a null body.
        authClient.postOnboardingUploadStepComplete(null, queryCompleteListener);
    }

    //============================================================================================================//
    // POST calls - onboarding
    public void postDataSync(DataSync dataSync, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(dataSync);
        // Serialized the same way as the other onboarding models.
        authClient.postDataSync(jsonString, queryCompleteListener);
    }

    //============================================================================================================//
    // POST calls - onboarding
    public void postOpenFaasFbScraper(String facebookUrl, final OnTallatiaQueryCompleteListener queryCompleteListener) {
        // The URL goes to the auth client as given; outcomes go straight to the listener.
        authClient.postOpenFaasFbScraper(facebookUrl, queryCompleteListener);
    }
}
