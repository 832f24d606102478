/*
 * Static helpers for the device id, chunked debug logging, Base64, SHA-256, time zone, JSON checks
 * and manifest permission lookup.
 */
package com.tallatia.mobile.datasdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.tallatia.mobile.core.Log;
import com.tallatia.mobile.core.TallatiaCoreUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device and encoding helpers of the data SDK.
 */
public class AndroidDataUtils {

    private static final String TAG = "AndroidDataUtils";

    /** Longest piece logcat shows of one line. */
    private static final int LOG_CHUNK = 4000;

    /**
     * The device's DRM id when it has one, else its ANDROID_ID.
     */
    public static String getDeviceUID(Context context) {
        // The id from DeviceIdProvider takes priority, and ANDROID_ID is read only when that id is
        // null.
        String deviceId = DeviceIdProvider.INSTANCE.getDeviceId();
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * Logs a text longer than one log line in pieces.
     */
    public static void logExtended(String tag, String longText) {
        // Example: a 9000-character text is logged as three lines covering 0–4000, 4000–8000 and
        // 8000–9000. An empty text logs nothing, and the text must not be null.
        for (int start = 0; start < longText.length(); start += LOG_CHUNK) {
            Log.d(tag, longText.substring(start, Math.min(longText.length(), start + LOG_CHUNK)));
        }
    }

    public static String base64encode(byte[] bytes) {
        return Base64Codec.encode(bytes);
    }

    /**
     * SHA-256 of the text's UTF-8 bytes, as 64 lowercase hex characters.
     */
    public static String sha256(String text) {
        try {
            // The text is encoded as UTF-8 before hashing, so the same string gives the same
            // digest on every device.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return DeviceIdProvider.INSTANCE.toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "sha256: " + e.getMessage());
            // On failure this returns null instead of throwing, so callers must check for null.
            return null;
        }
    }

    public static String getTimeZone() {
        return TallatiaCoreUtils.getTimeZone();
    }

    public static boolean isJSONValid(String string) {
        return TallatiaCoreUtils.isJSONValid(string);
    }

    /**
     * Whether the host app's manifest asks for the permission.
     */
    public static boolean hasPermissionInManifest(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the app declares no permissions, and in that case
            // the method returns false.
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    // The comparison is an exact string match against the full permission name.
                    if (requested.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and treated as the permission not being declared.
            Log.e(TAG, "hasPermissionInManifest: " + e.getMessage());
        }
        return false;
    }
}
