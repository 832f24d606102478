/*
 * Keeps the SDK's persistent core values (device, installation and application ids, partner script
 * ids, service tokens and flags) in the user SharedPreferences, with keys and string values passed
 * through AesStringCodec. It also holds a few in-memory settings such as theme and offline mode.
 * initCoreInfo must run first: it binds the static preferences and editor that every getter and
 * setter uses. On its first run per process it also fills missing ids and copies partner script
 * ids from manifest meta-data. Reads accept both plain and encoded keys, and each write drops a
 * plain entry of the same name, so old plain entries are replaced as they are rewritten.
 */
package com.tallatia.mobile.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tallatia.mobile.core.models.ServiceToken;
import com.tallatia.mobile.core.models.Theme;
import com.tallatia.mobile.datasdk.utils.AndroidDataUtils;

import java.util.Random;
import java.util.UUID;

/**
 * Handles sharedpreferences for tallatia application_id and installation_id
 */

public class TallatiaCoreInfo {
    public final static String TAG = "TallatiaCoreInfo";

    /**
     * Logical key names passed to getCoreInfo and setCoreInfo, which store them in encoded form.
     */
    public final static String COREINFO_IMEI = "imei";
    public final static String COREINFO_DEVICE_ID = "device_id";

    public final static String COREINFO_ONBOARDING_PARTNER_SCRIPT_ID = "partner_script_id_onboarding";
    public final static String COREINFO_DATA_PARTNER_SCRIPT_ID = "partner_script_id_data";
    public final static String COREINFO_VERIFIME_PARTNER_SCRIPT_ID = "partner_script_id_verifime";
    public final static String COREINFO_API_SECRET = "partner_api_secret";
    public final static String COREINFO_APPLICATION_ID = "application_id";
    public final static String COREINFO_INSTALLATION_ID = "installation_id";

    public final static String COREINFO_AUTHV3_SERVICETOKEN = "authv3_service_token";
    public final static String COREINFO_AUTHV3_SERVICETOKEN_EXPIRATION = "authv3_service_token_expiration";

    public final static String COREINFO_VERIFIME_SERVICETOKEN = "verifime_service_token";
    public final static String COREINFO_VERIFIME_SERVICETOKEN_EXPIRATION = "verifime_service_token_expiration";

    public final static String COREINFO_DATASDK_REQUIRE_AUTOSEND = "datasdk_require_autosend";


    public final static String DATA_SDK_VERSION = "3.0.0-alpha01";

    /**
     * Null until initCoreInfo runs; every get and set call dereferences these, so calling one
     * earlier throws NullPointerException. The single editor is shared by all writes, and each
     * setter commits synchronously.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    /**
     * Lives only in this static field and is not written to preferences, so it returns to false in
     * a new process.
     */
    private static boolean dataSdkEnabled = false;

    /**
     * Shared source for the random characters of generateApplicationId.
     */
    private static Random random = new Random();

    /**
     * Default theme until setTheme replaces it; setTheme accepts null, after which getTheme
     * returns null.
     */
    private static Theme theme = new Theme();

    /**
     * Guards the one-time load below. setIsTallatiaCoreInfoInitialized(false), called by
     * clearUserData, lets the next initCoreInfo load again.
     */
    private static boolean coreInfoInitialized = false;

    /**
     * In-memory only, like dataSdkEnabled: false again in every new process.
     */
    private static boolean offlineMode = false;

    /**
     * Same as passing a null prefix: no application id is generated, and an already stored one is
     * kept.
     */
    public static void initCoreInfo(Context context) {
        initCoreInfo(context, null);
    }

    /**
     * Loads core info found in manifest meta-data.
     *
     * @param context
     * @param applicationId prefix for a newly generated application id, or null
     */
    public static void initCoreInfo(Context context, String applicationId) {
        // Preferences and editor are rebound on every call, before the initialized check, and
        // updateProviderInstaller runs each time too; only the load below is one-time.
        TallatiaCoreUtils.updateProviderInstaller(context.getApplicationContext());
        preferences = TallatiaCoreUtils.getUserSharedPreferences(context.getApplicationContext());
        editor = preferences.edit();

        if (!coreInfoInitialized) {
            coreInfoInitialized = true;


            // Load device ID
            String deviceId = getCoreInfo(COREINFO_DEVICE_ID);

            // An empty string counts as missing, so a blank device id is regenerated and saved.
            if (deviceId == null || deviceId.isEmpty()) {
                deviceId = AndroidDataUtils.getDeviceUID(context);
                setCoreInfo(COREINFO_DEVICE_ID, deviceId);
            }

            Log.i(TAG, "Device ID: " + deviceId);

            // Load installation id (newly generated)
            String installationId = getCoreInfo(COREINFO_INSTALLATION_ID);

            // The random UUID persists until the preferences are cleared; clearUserData followed
            // by another initCoreInfo creates a new one.
            if (installationId == null || installationId.isEmpty()) {
                UUID uuid = UUID.randomUUID();
                installationId = uuid.toString();
                setCoreInfo(COREINFO_INSTALLATION_ID, installationId);
            }

            Log.i(TAG, "Installation ID: " + installationId);

            String appId = getCoreInfo(COREINFO_APPLICATION_ID);

            // An application id is generated only when a prefix is passed and none is stored;
            // prefix "app" yields "app" plus 7 random alphanumerics, 10 characters in total. A
            // stored id is never replaced here, only logged.
            if (applicationId != null) {
                if (appId == null) {
                    appId = generateApplicationId(applicationId, 7);
                    setCoreInfo(COREINFO_APPLICATION_ID, appId);
                } else {
                    Log.e(TAG, "initCoreInfo() Application ID already has a value: " + appId);
                }
            }

            Log.i(TAG, "Application ID: " + appId);

            // metaData is null when the manifest has no meta-data entries; meta.getString then
            // throws the NullPointerException caught below, and no partner script id is set.
            try {
                Bundle meta = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA)
                        .metaData;
                String psId = meta.getString("partnerScriptId");

                // A global partner script id only fills the ids not stored yet
                if (psId != null) {
                    if (getCoreInfo(COREINFO_DATA_PARTNER_SCRIPT_ID) == null) {
                        setCoreInfo(COREINFO_DATA_PARTNER_SCRIPT_ID, psId);
                    }

                    if (getCoreInfo(COREINFO_ONBOARDING_PARTNER_SCRIPT_ID) == null) {
                        setCoreInfo(COREINFO_ONBOARDING_PARTNER_SCRIPT_ID, psId);
                    }
                    if (getCoreInfo(COREINFO_VERIFIME_PARTNER_SCRIPT_ID) == null) {
                        setCoreInfo(COREINFO_VERIFIME_PARTNER_SCRIPT_ID, psId);
                    }
                } else {
                    // Without a global id, each per-product id found in the manifest overwrites
                    // the stored value, unlike the global case, which only fills gaps.
                    String onboardingPsId = meta.getString("onboardingPartnerScriptId");
                    String dataPsId = meta.getString("dataPartnerScriptId");
                    String verifimePsId = meta.getString("verifiMePartnerScriptId");

                    if (onboardingPsId != null) {
                        setCoreInfo(COREINFO_ONBOARDING_PARTNER_SCRIPT_ID, onboardingPsId);
                    }

                    if (dataPsId != null) {
                        setCoreInfo(COREINFO_DATA_PARTNER_SCRIPT_ID, dataPsId);
                    }

                    if (verifimePsId != null) {
                        setCoreInfo(COREINFO_VERIFIME_PARTNER_SCRIPT_ID, verifimePsId);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
            } catch (NullPointerException e) {
                Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
            }
            // Logged after the try, so the stored ids show even when meta-data loading failed.
            Log.i(TAG, "Data_PS_ID: " + getCoreInfo(COREINFO_DATA_PARTNER_SCRIPT_ID));
            Log.i(TAG, "Onboarding_PS_ID: " + getCoreInfo(COREINFO_ONBOARDING_PARTNER_SCRIPT_ID));
            Log.i(TAG, "VerifiMe_PS_ID: " + getCoreInfo(COREINFO_VERIFIME_PARTNER_SCRIPT_ID));
        }
    }

    /**
     * Writes the same id for all three products, overwriting stored values.
     */
    public static void setGlobalPartnerScriptId(String partnerScriptId) {
        setOnboardingPartnerScriptId(partnerScriptId);
        setDataPartnerScriptId(partnerScriptId);
        setVerifiMePartnerScriptId(partnerScriptId);
    }

    public static void setApiRegion(Context context, String apiRegion) {
        AuthV3ApiManager.getInstance(context).setApiRegion(apiRegion);
        VerifiMeApiManager.getInstance(context).setApiRegion(apiRegion);
    }

    public static void enableDebugLogs(boolean isEnabled) {
        Log.INSTANCE.setDisplayLog(isEnabled);
    }

    /**
     * The deprecated overloads ignore the context argument and forward to the context-free
     * setters.
     */
    @Deprecated
    public static void setOnboardingPartnerScriptId(Context context, String partnerScriptId) {
        setOnboardingPartnerScriptId(partnerScriptId);
    }

    @Deprecated
    public static void setDataPartnerScriptId(Context context, String partnerScriptId) {
        setDataPartnerScriptId(partnerScriptId);
    }

    @Deprecated
    public static void setVerifiMePartnerScriptId(Context context, String partnerScriptId) {
        setVerifiMePartnerScriptId(partnerScriptId);
    }

    public static void setOnboardingPartnerScriptId(String partnerScriptId) {
        setCoreInfo(COREINFO_ONBOARDING_PARTNER_SCRIPT_ID, partnerScriptId);
    }

    public static void setDataPartnerScriptId(String partnerScriptId) {
        setCoreInfo(COREINFO_DATA_PARTNER_SCRIPT_ID, partnerScriptId);
    }

    public static void setVerifiMePartnerScriptId(String partnerScriptId) {
        setCoreInfo(COREINFO_VERIFIME_PARTNER_SCRIPT_ID, partnerScriptId);
    }

    /**
     * @deprecated use {@link #setCoreInfo(String, String)}
     */
    @Deprecated
    public static void setCoreInfo(Context context, String key, String value) {
        setCoreInfo(key, value);
    }

    /**
     * @deprecated use {@link #getCoreInfo(String)}
     */
    @Deprecated
    public static String getCoreInfo(Context context, String key) {
        return getCoreInfo(key);
    }

    /**
     * Removes a plain-key entry if one exists, then stores the encoded key and value; the remove
     * and the put go through the same editor, so one commit applies both.
     */
    public static void setCoreInfo(String key, String value) {
        if (preferences.contains(key)) {
            editor.remove(key);
        }
        editor.putString(AesStringCodec.encrypt(key), AesStringCodec.encrypt(value));
        editor.commit();
    }

    /**
     * Only the key is encoded; the boolean is stored as is, and a plain entry of the same name is
     * dropped in the same commit.
     */
    public static void setCoreInfoBoolean(String key, Boolean value) {
        if (preferences.contains(key)) {
            editor.remove(key);
        }
        editor.putBoolean(AesStringCodec.encrypt(key), value);
        editor.commit();
    }

    public static String getCoreInfo(String key) {
        // Plain keys are read as they are; otherwise the encoded key is looked up
        String value = null;

        if (preferences.contains(key)) {
            value = preferences.getString(key, null);
        } else {
            String encryptedKey = AesStringCodec.encrypt(key);

            if (preferences.contains(encryptedKey)) {
                // Only the encoded-key branch decodes the value, while a plain entry is returned
                // as stored. The lookup finds the entry only if encrypt returns the same string
                // that setCoreInfo wrote as the key.
                value = AesStringCodec.decrypt(preferences.getString(encryptedKey, ""));
            }
        }

        return value;
    }

    public static Boolean getCoreInfoBoolean(String key) {
        // Returns false when neither key form is stored, so an absent flag reads as not set and
        // the Boolean is never null.
        boolean value = false;

        if (preferences.contains(key)) {
            value = preferences.getBoolean(key, false);
        } else {
            String encryptedKey = AesStringCodec.encrypt(key);
            if (preferences.contains(encryptedKey)) {
                value = preferences.getBoolean(encryptedKey, false);
            }
        }

        return value;
    }

    /**
     * Generates an ApplicationId made of a prefix and a random alphanumeric key
     *
     * @param prefix : prefix to be affixed before the random alphanumeric key
     * @param keylen : length of the random key, at least 7
     * @return : the generated application id
     */
    public static String generateApplicationId(String prefix, int keylen) {
        String alphanumericchars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder keypass = new StringBuilder();
        // Lengths below 7 are raised to 7, so a keylen of 0 or a negative one still gives 7 random
        // characters, each drawn uniformly from the 62 listed.
        if (keylen < 7) {
            keylen = 7;
        }

        keypass.append(prefix);

        for (int i = 0; i < keylen; i++) {
            keypass.append(alphanumericchars.charAt(random.nextInt(alphanumericchars.length())));
        }

        return keypass.toString();
    }


    /**
     * Stays false until setAuthorizeComplete has run, and becomes false again once clearUserData
     * wipes the preferences.
     */
    public static boolean isAuthorizeComplete() {
        return getCoreInfoBoolean("isAuthorizeComplete");
    }

    /**
     * Marks authorization as complete.
     */
    public static void setAuthorizeComplete() {
        setCoreInfoBoolean("isAuthorizeComplete", true);
    }

    /**
     * Returns if the handheld sentinel have been submitted before or not
     *
     * @return true if sentinel has been submitted
     */
    public static boolean isSentinelSubmitted() {
        return getCoreInfoBoolean("isSentinelSubmitted");
    }

    // Marks the sentinel as submitted
    public static void setSentinelSubmitted(Context context) {
        // The flag is only ever set to true here; clearing the preferences is the shown way back
        // to false.
        setCoreInfoBoolean("isSentinelSubmitted", true);
    }


    /**
     * A missing expiration reads as 0, while a stored value that is not a decimal long makes
     * Long.parseLong throw NumberFormatException to the caller. The token string is null when
     * nothing is stored.
     */
    public static ServiceToken getStoredAuthv3Token() {
        ServiceToken token = new ServiceToken();

        token.token = getCoreInfo(COREINFO_AUTHV3_SERVICETOKEN);

        String expirationStr = getCoreInfo(COREINFO_AUTHV3_SERVICETOKEN_EXPIRATION);

        if (expirationStr != null) {
            token.expiration_time = Long.parseLong(expirationStr);
        } else {
            token.expiration_time = 0;
        }

        return token;
    }


    /**
     * Same rules as getStoredAuthv3Token, using the VerifiMe keys.
     */
    public static ServiceToken getStoredVerifiMeToken() {
        ServiceToken token = new ServiceToken();

        token.token = getCoreInfo(COREINFO_VERIFIME_SERVICETOKEN);

        String expirationStr = getCoreInfo(COREINFO_VERIFIME_SERVICETOKEN_EXPIRATION);

        if (expirationStr != null) {
            token.expiration_time = Long.parseLong(expirationStr);
        } else {
            token.expiration_time = 0;
        }

        return token;
    }

    public static void setTheme(Theme theme) {
        TallatiaCoreInfo.theme = theme;
    }


    public static Theme getTheme() {
        return theme;
    }

    public static boolean isDataSDKEnabled() {
        return dataSdkEnabled;
    }

    public static void setDataSDKEnabled(boolean enabled) {
        dataSdkEnabled = enabled;
    }

    /**
     * clearUserData sets this to false so that the next initCoreInfo loads again; setting it to
     * true makes initCoreInfo skip the load.
     */
    public static void setIsTallatiaCoreInfoInitialized(boolean initialized) {
        coreInfoInitialized = initialized;
    }


    /**
     * Sets whether the offline mode is used.
     * @param mode - true: offline mode, false: normal mode.
     */
    public static void setOfflineMode(boolean mode) {
        offlineMode = mode;
    }

    /**
     * Returns whether the offline mode is used. Default value is 'false'.
     * @return true: the system is using offline mode.
     */
    public static boolean getOfflineMode() {
        return offlineMode;
    }
}
