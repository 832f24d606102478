/*
 * Keeps one process-wide gateway to the VerifiMe service: getInstance builds a VerifiMeService
 * from the application context, and every other method forwards to that shared client. Token
 * handling is the stateful part. requestVerifiMeServiceToken rewrites the server's expiry against
 * the device clock, installs the token on the client and persists it through TallatiaCoreInfo.
 * isTokenExpired reads the client's token, or falls back to the persisted one and reinstalls it.
 * The four application queries first run isTokenExpired, which only logs, then send the request
 * and pass each outcome to an optional listener.
 */
package com.tallatia.mobile.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.tallatia.mobile.core.http.VerifiMeService;
import com.tallatia.mobile.core.listeners.TokenListener;
import com.tallatia.mobile.core.models.ServiceToken;
import com.tallatia.mobile.verifime.listeners.OnVerifiMeQueryCompleteListener;
import com.tallatia.mobile.verifime.models.ApplicationsResponse;

public class VerifiMeApiManager {

    private static final String TAG = "VerifiMeApiManager";

    /**
     * Created once under the class lock in getInstance. apiClient is assigned right after
     * construction and no method here replaces it, so a region or token change made by any caller
     * applies to all callers.
     */
    private static VerifiMeApiManager instance;

    private VerifiMeService apiClient;

    private VerifiMeApiManager() {

    }

    /**
     * Only the first call's context matters: its application context goes to the service, so no
     * Activity is held, and later contexts are ignored. The whole check-and-create runs inside the
     * lock, so concurrent first calls still build one instance.
     */
    public static VerifiMeApiManager getInstance(Context context) {
        synchronized (VerifiMeApiManager.class) {
            if (instance == null) {
                instance = new VerifiMeApiManager();
                instance.apiClient = new VerifiMeService(context.getApplicationContext());
            }
        }
        return instance;
    }


    public void setApiRegion(String apiRegion) {
        apiClient.setApiRegion(apiRegion);
    }

    public void setServiceToken(ServiceToken token) {
        apiClient.setToken(token);
    }

    /**
     * The context argument is not read, and the callback may be null. The server's absolute expiry
     * is replaced by one measured from the device clock, so the token's lifetime holds even when
     * device and server clocks disagree.
     */
    public void requestVerifiMeServiceToken(Context context, final TokenListener callback) {
        apiClient.requestToken(new TokenListener() {
            @Override
            public void onSuccess(@NonNull ServiceToken token) {
                // Recompute the expiration time locally, keeping a safety margin
                long apiExpTimeoutInSeconds = 300;

                // Example: timestamp 1000 and expiration_time 4600 give a duration of 3600. With
                // now at 2000, the new expiration_time is 2000 + 3600 - 300 = 5300, all in
                // seconds.
                long duration = token.expiration_time - token.timestamp;
                long now = System.currentTimeMillis() / 1000L;
                // Because of the 300-second margin, a token the server issues for under 300
                // seconds is stored with an expiry already in the past, and isTokenExpired reports
                // it expired at once.
                token.expiration_time = now + duration - apiExpTimeoutInSeconds;
                // We update the token here to ensure that the client has an up-to-date token.
                apiClient.setToken(token);
                // Token and expiry are saved as strings before the callback runs, so code inside
                // onSuccess already sees the persisted values.
                TallatiaCoreInfo.setCoreInfo(TallatiaCoreInfo.COREINFO_VERIFIME_SERVICETOKEN, token.token);
                TallatiaCoreInfo.setCoreInfo(TallatiaCoreInfo.COREINFO_VERIFIME_SERVICETOKEN_EXPIRATION, String.valueOf(token.expiration_time));
                if (callback != null) {
                    callback.onSuccess(token);
                }
                Log.d(TAG, "requestVerifiMeServiceToken() Success!");
            }

            @Override
            public void onError(int code, String response) {
                Log.e(TAG, "requestVerifiMeServiceToken() Error! code:"+code+" response:"+response);
                if (callback != null) {
                    callback.onError(code, response);
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                Log.e(TAG, "requestVerifiMeServiceToken() Failure! message:"+ t.getMessage());
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });
    }

    /**
     * Prefers the token held by the client and falls back to the one stored in TallatiaCoreInfo. A
     * missing token or a null token string counts as expired. Times are Unix seconds, and an
     * expiry equal to now already counts as expired.
     */
    public boolean isTokenExpired() {
        ServiceToken token = apiClient.getToken();
        if (token == null) {
            token = TallatiaCoreInfo.getStoredVerifiMeToken();
        }
        if (token == null || token.token == null) {
            return true;
        }
        Log.d(TAG,"Stored expiration time: "+token.expiration_time);
        Log.d(TAG,"Current timestamp:      "+System.currentTimeMillis()/1000L);

        // Installing the found token is a side effect of this check, so afterwards the client
        // carries the stored token even when it has expired.
        apiClient.setToken(token);
        return token.expiration_time <= System.currentTimeMillis()/1000L;
    }

    public void getApplications(Context context, String appId, final OnVerifiMeQueryCompleteListener callback) {
        // The result only produces a log line; the request below is sent anyway, with whatever
        // token the check installed.
        if (isTokenExpired()) {
            Log.e(TAG, "VerifiMe service token not valid!");
        }
        apiClient.getApplications2(appId, new OnVerifiMeQueryCompleteListener() {
            @Override
            public void onComplete(JsonElement response) {
                Log.d(TAG, "getApplications() Success! "+ response);
                if (callback != null) {
                    callback.onComplete(response);
                }
                // The caller's onComplete runs before partner_script_id is stored, so it cannot
                // yet read that value from TallatiaCoreInfo. A JSON null parses to null and stores
                // nothing.
                if (response != null) {
                    Gson gson = new Gson();
                    ApplicationsResponse applicationsResponse = gson.fromJson(response, ApplicationsResponse.class);
                    if (applicationsResponse != null && applicationsResponse.partner_script_id != null) {
                        TallatiaCoreInfo.setCoreInfo(TallatiaCoreInfo.COREINFO_VERIFIME_PARTNER_SCRIPT_ID, applicationsResponse.partner_script_id);
                    }
                }
            }

            @Override
            public void onError(int code, JsonElement response) {
                Log.e(TAG, "getApplications() Error! code:"+code+" response:"+response);
                if (callback != null) {
                    callback.onError(code, response);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "getApplications() Failure! message:"+ t.getMessage());
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });
    }

    /**
     * Same flow as getApplications, but nothing from the response is parsed or stored, and the
     * context argument is not read.
     */
    public void getApplicationsThemes(Context context, String appId, final OnVerifiMeQueryCompleteListener callback) {
        if (isTokenExpired()) {
            Log.e(TAG, "VerifiMe service token not valid!");
        }
        apiClient.getApplicationThemes(appId, new OnVerifiMeQueryCompleteListener() {
            @Override
            public void onComplete(JsonElement response) {
                Log.d(TAG, "getApplicationsThemes() Success! "+response);
                if (callback != null) {
                    callback.onComplete(response);
                }
            }

            @Override
            public void onError(int code, JsonElement response) {
                Log.e(TAG, "getApplicationsThemes() Error! code:"+code+" response:"+response);
                if (callback != null) {
                    callback.onError(code, response);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "getApplicationsThemes() Failure! message:"+ t.getMessage());
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });
    }

    /**
     * Same relay for the fields query; only the service call and the log labels differ.
     */
    public void getApplicationsFields(Context context, String appId, final OnVerifiMeQueryCompleteListener callback) {
        if (isTokenExpired()) {
            Log.e(TAG, "VerifiMe service token not valid!");
        }
        apiClient.getApplicationFields(appId, new OnVerifiMeQueryCompleteListener() {
            @Override
            public void onComplete(JsonElement response) {
                Log.d(TAG, "getApplicationsFields() Success! "+response);
                if (callback != null) {
                    callback.onComplete(response);
                }
            }

            @Override
            public void onError(int code, JsonElement response) {
                Log.e(TAG, "getApplicationsFields() Error! code:"+code+" response:"+response);
                if (callback != null) {
                    callback.onError(code, response);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "getApplicationsFields() Failure! message:"+ t.getMessage());
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });
    }

    /**
     * Same relay for the attachments query; nothing from the response is stored here.
     */
    public void getApplicationsAttachments(Context context, String appId, final OnVerifiMeQueryCompleteListener callback) {
        if (isTokenExpired()) {
            Log.e(TAG, "VerifiMe service token not valid!");
        }
        apiClient.getApplicationAttachments(appId, new OnVerifiMeQueryCompleteListener() {
            @Override
            public void onComplete(JsonElement response) {
                Log.d(TAG, "getApplicationsAttachments() Success! "+response);
                if (callback != null) {
                    callback.onComplete(response);
                }
            }

            @Override
            public void onError(int code, JsonElement response) {
                Log.e(TAG, "getApplicationsAttachments() Error! code:"+code+" response:"+response);
                if (callback != null) {
                    callback.onError(code, response);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "getApplicationsAttachments() Failure! message:"+ t.getMessage());
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });
    }



}
