/*
 * Reads the API level, a fixed SDK version string, and the app's package name and label. It
 * returns them as an org.json object or as a Gson tree.
 */
package com.tallatia.mobile.datasdk.core.analytics;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App and device details are read once at construction and returned as one JSON object.
 */
class AppInfo {
    /**
     * Both the API level and the SDK version are captured when an AppInfo is constructed and are
     * not refreshed afterwards.
     */
    private String ANDROID_APILEVEL = String.valueOf(Build.VERSION.SDK_INT);
    private String ANDROID_DATASDKVERSION = "2.23.2_modular";
    private String ANDROID_APPNAME;
    private String ANDROID_APPPACKAGENAME;

    protected AppInfo(Context context) {
        ANDROID_APPNAME = getApplicationName(context);
        ANDROID_APPPACKAGENAME = getApplicationPackage(context);
    }

    /**
     * labelRes is zero when the manifest label is plain text rather than a string resource.
     */
    protected static String getApplicationName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        // A manifest with no label gives a null nonLocalizedLabel, which String.valueOf turns into
        // the text "null".
        return stringId == 0 ? String.valueOf(context.getApplicationInfo().nonLocalizedLabel) : context.getString(stringId);
    }

    protected static String getApplicationPackage(Context context) {
        return context.getApplicationInfo().packageName;
    }

    /**
     * All values are strings, api_level included. A JSONException leaves the object partly filled.
     */
    protected JSONObject getAndroidDataJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("api_level", ANDROID_APILEVEL);
            json.put("sdk_version", ANDROID_DATASDKVERSION);
            json.put("package_name", ANDROID_APPPACKAGENAME);
            json.put("app_name", ANDROID_APPNAME);
        } catch (JSONException e) {
            // The exception is only printed, so callers receive whatever keys were set before the
            // failure.
            e.printStackTrace();
        }
        return json;
    }

    JsonElement toJson() {
        // Converts the org.json object to a Gson tree by serialising it to a string and parsing it
        // back.
        return JsonParser.parseString(getAndroidDataJSON().toString());
    }
}
