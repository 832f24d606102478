/*
 * Static helpers used across the SDK. They cover access to the shared user preferences and the ids
 * and flags stored through TallatiaCoreInfo, query-string and join helpers, and color shading for
 * themed buttons. They also cover permission checks, alert and list dialogs, a network check that
 * answers through DataManager's response handler, locale switching and security provider setup
 * through Google Play services. The id getters turn a missing value into an empty string.
 * clearUserData wipes the whole preferences file and lowers TallatiaCoreInfo's initialized flag so
 * that initCoreInfo loads again. The only state kept here is the cached target SDK version used by
 * the permission check.
 */
package com.tallatia.mobile.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.LocaleList;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tallatia.mobile.R;
import com.tallatia.mobile.core.callbacks.ListItemSelectCallback;
import com.tallatia.mobile.core.models.Theme;
import com.tallatia.mobile.datasdk.DataManager;
import com.tallatia.mobile.datasdk.listeners.LongResultListener;
import com.tallatia.mobile.datasdk.listeners.NetworkStatusListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class TallatiaCoreUtils {
    private static final String TAG = "TallatiaCoreUtils";

    /**
     * Cached target SDK of the host app. -1 means not read yet; it stays -1 when the package
     * lookup fails, so the lookup is retried on the next call.
     */
    private static int targetSdkVersion = -1;
    /**
     * For storing core application info such as application_id and installation_id.
     *
     * @param context
     * @return SharedPreferences object
     */
    public static SharedPreferences getUserSharedPreferences(Context context) {
        // The mode flags are summed; MODE_PRIVATE is 0, so the result equals MODE_MULTI_PROCESS.
        // TallatiaCoreInfo binds its static preferences to this same file.
        return context.getSharedPreferences(
                Constants.USER_PREFERENCES,
                Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
    }

    public static String getApplicationId(Context context){
        String applicationId;
        // Never returns null: a missing id reads as "". The value comes from the preferences bound
        // by initCoreInfo, which must have run.
        if ((applicationId = TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_APPLICATION_ID))
                == null) {
            applicationId = "";
        }
        return applicationId;
    }

    public static String getInstallationId(Context context){
        String installationId;
        if ((installationId = TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_INSTALLATION_ID
        )) == null) {
            installationId = "";
        }
        return installationId;
    }


    /**
     * Both setters store through setCoreInfo, so the value is encoded and any plain entry under
     * the same key is removed.
     */
    public static final void setApplicationId(Context context, String applicationId) {
        TallatiaCoreInfo.setCoreInfo(TallatiaCoreInfo.COREINFO_APPLICATION_ID, applicationId);
    }

    public static final void setInstallationId(Context context, String installationId) {
        TallatiaCoreInfo.setCoreInfo(TallatiaCoreInfo.COREINFO_INSTALLATION_ID, installationId);
    }

    /**
     * Clears core application info such application_id and installation_id from shared preferences.
     *
     * @param context
     */
    public static void clearUserData(Context context){
        // clear() first wipes every entry, including the encoded ids and flags. Then the
        // installation id is written as null, the DataManager sending flag is reset, and the
        // initialized flag is lowered so that the next initCoreInfo regenerates missing ids. This
        // uses a fresh editor on the same file, separate from TallatiaCoreInfo's static editor.
        getUserSharedPreferences(context).edit().clear().commit();
        setInstallationId(context, null);
        DataManager.sending = false;
        TallatiaCoreInfo.setIsTallatiaCoreInfoInitialized(false);
    }

    /**
     * Set sending failed flag for data sdk
     *
     * @param context
     * @param required : True if sending has failed
     */
    public static void setIsDataSdkSendingFailed(Context context, boolean required) {
        // Stored as a boolean under an encoded key; getIsDataSdkSendingFailed returns false when
        // it was never set or after clearUserData.
        TallatiaCoreInfo.setCoreInfoBoolean(TallatiaCoreInfo.COREINFO_DATASDK_REQUIRE_AUTOSEND,
                required);
    }

    /**
     * Retrieve if one of the steps in the sending flow is failing.
     *
     * @param context
     * @return Whether sending has failed.
     */
    public static boolean getIsDataSdkSendingFailed(Context context) {
        return TallatiaCoreInfo.getCoreInfoBoolean(TallatiaCoreInfo.COREINFO_DATASDK_REQUIRE_AUTOSEND);
    }

    /**
     * Get the time zone in the "±hhmm" format (RFC 822)
     */
    public static String getTimeZone() {
        // A single Z gives the RFC 822 form, for example "+0800" for UTC+8, on Android as on the
        // JVM (Android renders "ZZZZ" as "GMT+08:00"). Locale.US keeps the digits ASCII.
        SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.US);

        return sdf.format(new Date());
    }


    // Builds URL-encoded "key=value" pairs, skipping null values
    public static ArrayList<String> createQueryString(
            @NonNull Map<String, String> paramsMap) {
        // Keys are appended unencoded and only values are URL-encoded as UTF-8, with spaces
        // becoming '+'. For example, {"a": "x y", "b": null} gives ["a=x+y"]. Order follows the
        // map's iteration order, and joining the pairs with '&' is left to the caller.
        ArrayList<String> queryString = new ArrayList<>();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            if (entry.getValue() != null) {
                try {
                    queryString.add(entry.getKey() + "=" + URLEncoder.encode(entry.getValue(),
                            "UTF-8"));
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
                Log.v(TAG, entry.getKey() + " = " + entry.getValue());
            }
        }
        return queryString;
    }

    /**
     * Validate JSON String
     *
     * @param string : JSON String to be validated
     * @return : return boolean depending on the validating result
     */
    public static boolean isJSONValid(String string) {
        // Any string Gson parses into an Object without a JsonSyntaxException counts as valid;
        // other runtime exceptions are not caught and propagate.
        try {
            Gson gson = new Gson();
            gson.fromJson(string, Object.class);
            Log.i(TAG, "Valid JSON String");
            return true;
        } catch (JsonSyntaxException ex) {
            Log.e(TAG, "Invalid JSON String");
            return false;
        }
    }

    public static StateListDrawable makeButtonSelector(Context context, Theme theme) {
        // The pressed color is the accent darkened by 30% per channel; an accent channel of 200
        // becomes 140.
        int currentColor = ContextCompat.getColor(context,theme.getColorAccent());
        int pressedColor = darken(currentColor, .3);
        ColorDrawable onTouch = new ColorDrawable(pressedColor);

        StateListDrawable drawable = new StateListDrawable();

        // StateListDrawable uses the first entry whose states match. The disabled entry comes
        // first so that it wins over pressed or focused, and the plain enabled entry comes last as
        // the fallback; reordering changes which color shows.
        drawable.addState(new int[]{-android.R.attr.state_enabled},
                new ColorDrawable(ContextCompat.getColor(context, R.color.button_disable)));
        drawable.addState(new int[]{android.R.attr.state_selected}, onTouch);
        drawable.addState(new int[]{android.R.attr.state_pressed}, onTouch);
        drawable.addState(new int[]{android.R.attr.state_focused}, onTouch);
        drawable.addState(new int[]{android.R.attr.state_enabled},
                new ColorDrawable(ContextCompat.getColor(context,theme.getColorAccent())));

        return drawable;
    }

    /**
     * checks whether specific permission requested is granted by the user
     *
     * @param context
     * @param permission
     * @return whether the permission is granted
     */
    @Deprecated
    public static boolean checkIfSelfPermissionGranted(Context context, String permission) {
        boolean result = true;

        if (targetSdkVersion == -1) {
            PackageInfo info;

            try {
                info =
                        context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0);
                targetSdkVersion = info.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Below API 23 the result stays true without any check, since permissions there are
        // granted at install time. A target SDK below M, including -1 after a failed lookup, uses
        // PermissionChecker instead of the Context check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                result =
                        context.checkSelfPermission(permission)
                                == PackageManager.PERMISSION_GRANTED;
            } else {
                result =
                        PermissionChecker.checkSelfPermission(context, permission)
                                == PermissionChecker.PERMISSION_GRANTED;
            }
        }

        return result;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * darken
     *
     * @param color
     * @param fraction
     * @return the darkened color
     */
    public static int darken(int color, double fraction) {

        // Each RGB channel is scaled by (1 - fraction) and truncated, while alpha is kept. With
        // fraction .3, the channels (200, 100, 50) become (140, 70, 35).
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = darkenChannel(red, fraction);
        green = darkenChannel(green, fraction);
        blue = darkenChannel(blue, fraction);
        int alpha = Color.alpha(color);

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * darkenChannel
     *
     * @param color
     * @param fraction
     * @return the darkened channel value
     */
    private static int darkenChannel(int color, double fraction) {
        // Math.max keeps the channel at 0 or above for fractions over 1; the cast truncates, so
        // 255 with .5 gives 127.
        return (int) Math.max(color - (color * fraction), 0);
    }

    /**
     * adjustAlphaChannel
     *
     * @param color
     * @param factor
     * @return the color with adjusted alpha
     */
    public static int adjustAlphaChannel(int color, double factor) {

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // darken receives the bare alpha value (0..255) as a color int, so its red, green and
        // alpha read as 0 and only blue carries the value. Color.argb(0, 0, 0, b) equals b, so the
        // result is alpha scaled by (1 - factor): 255 with .5 gives 127.
        int alpha = TallatiaCoreUtils.darken(Color.alpha(color), factor);

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * displayPopUpDialog will display PopUp dialog after user press backkey
     *
     * @param activity
     * @param title
     * @param message
     * @param btnNegative
     * @param btnPositive
     * @param btnNegativeListener
     * @param btnPositiveListener
     * @param isCancelable
     * @param btnTextColorCode
     * @return {@link AlertDialog}
     */
    public static AlertDialog displayPopUpDialog(Activity activity, String title, String message,
                                          String btnNegative, String btnPositive,
                                          DialogInterface.OnClickListener btnNegativeListener, DialogInterface.OnClickListener btnPositiveListener,
                                          Boolean isCancelable, String btnTextColorCode) {
        // Returns null instead of showing when the activity is null, finishing or destroyed, so
        // callers must handle a null dialog.
        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "Back key pressed. PopUp confirmation not displayed, activity null.");
            return null;
        }

        // Activity.isDestroyed exists from API 17, hence the version gate.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && activity.isDestroyed()) {
            Log.e(TAG, "Back key pressed. PopUp confirmation not displayed, activity already destroyed.");
            return null;
        }

        AlertDialog.Builder popup = new AlertDialog.Builder(activity);

        if (title != null) {

            // A color string is applied only when it starts with '#'; it colors the title through
            // an HTML font tag and, after show(), the buttons. Color.parseColor throws
            // IllegalArgumentException on a malformed value such as "#zz".
            if(btnTextColorCode != null && btnTextColorCode.startsWith("#")){

                String coloredTitle = "<font color='"+ btnTextColorCode +"'>"+ title +"</font>";

                popup.setTitle(Html.fromHtml(coloredTitle));
            } else {
                popup.setTitle(title);
            }

        }

        if (message != null) {
            popup.setMessage(message);
        }

        // A positive listener without a label gets an "OK" button, and a cancelable dialog without
        // a negative label gets a "Cancel" button whose listener may be null.
        if (btnPositive != null) {
            popup.setPositiveButton(btnPositive, btnPositiveListener);
        } else if (btnPositiveListener != null) {
            popup.setPositiveButton("OK", btnPositiveListener);
        }
        if (btnNegative != null) {
            popup.setNegativeButton(btnNegative, btnNegativeListener);
        } else if (isCancelable) {
            popup.setNegativeButton("Cancel", btnNegativeListener);
        }

        AlertDialog alertDialog = popup.create();
        // isCancelable is unboxed here, so a null Boolean throws NullPointerException.
        alertDialog.setCancelable(isCancelable);
        alertDialog.show();

        // Buttons exist only after show(), so coloring must come after it.
        if(btnTextColorCode != null && btnTextColorCode.startsWith("#")){
            if(btnPositive != null || btnPositiveListener != null)
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(btnTextColorCode));
            if(btnNegative != null || btnNegativeListener != null)
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor(btnTextColorCode));
        }

        return alertDialog;
    }

    /**
     * Same as the full overload with no color, so the title and buttons keep the theme defaults.
     */
    public static AlertDialog displayPopUpDialog(Activity activity, String title, String message,
                                          String btnNegative, String btnPositive,
                                          DialogInterface.OnClickListener btnNegativeListener, DialogInterface.OnClickListener btnPositiveListener,
                                          Boolean isCancelable) {
        return displayPopUpDialog(activity, title, message, btnNegative, btnPositive,
                btnNegativeListener, btnPositiveListener,
                isCancelable, null);
    }

    /**
     * Joins the elements of an array with a separator.
     *
     * @param array
     * @param separator
     * @return {@link String}
     */
    public static String join(Object[] array, char separator) {
        // A null array yields null rather than an empty string.
        if (array == null) {
            return null;
        }
        return join(array, separator, 0, array.length);
    }

    /**
     * Joins the elements of an array between two indices with a separator.
     *
     * @param array
     * @param separator
     * @param startIndex
     * @param endIndex
     * @return the joined string
     */
    public static String join(Object[] array, char separator, int startIndex, int endIndex) {
        if (array == null) {
            return null;
        }
        // An empty or reversed range gives "". Indices are not checked, so an endIndex beyond the
        // array length throws ArrayIndexOutOfBoundsException.
        int noOfItems = endIndex - startIndex;
        if (noOfItems <= 0) {
            return "";
        }
        // 16 characters per item is only the initial capacity; the builder grows as needed.
        StringBuilder builder = new StringBuilder(noOfItems * 16);
        for (int i = startIndex; i < endIndex; i++) {
            if (i > startIndex) {
                builder.append(separator);
            }
            // Null elements add nothing between separators: ["a", null, "c"] with ',' gives
            // "a,,c".
            if (array[i] != null) {
                builder.append(array[i]);
            }
        }
        return builder.toString();
    }

    /**
     * When a network is up, the listener is not answered right away: a LongResultListener is
     * handed to DataManager, and onConnected, onError or onOffline fire only when DataManager
     * calls that handler. With no matching network, or with a null context, onOffline is called at
     * once with a "Device Offline." throwable.
     */
    public static void isOnline(final Context context, final NetworkStatusListener listener) {
        if (context != null) {
            final ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Wi-Fi-only mode checks the Wi-Fi network specifically, so a connected mobile network
            // still counts as offline. Otherwise, any active network that is connected or
            // connecting passes.
            if (DataManager.getInstance(context).isWifiOnly()) {
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                    DataManager.getInstance(context).setResponseHandler(new LongResultListener() {
                        @Override
                        public void onProgress(long value) {
                            listener.onConnected();
                        }

                        @Override
                        public void onError(int code, String message) {
                            listener.onError(code, message);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            listener.onOffline(throwable);
                        }
                    });
                } else {
                    listener.onOffline(new Throwable("Device Offline."));
                }
            } else {
                if (cm.getActiveNetworkInfo() != null
                        && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
                    DataManager.getInstance(context).setResponseHandler(new LongResultListener() {
                        @Override
                        public void onProgress(long value) {
                            listener.onConnected();
                        }

                        @Override
                        public void onError(int code, String message) {
                            listener.onError(code, message);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            listener.onOffline(throwable);
                        }
                    });
                } else {
                    listener.onOffline(new Throwable("Device Offline."));
                }
            }
        } else {
            listener.onOffline(new Throwable("Device Offline."));
        }
    }

    public static void displayListDialog(Activity activity, String title, final String[] items, final ListItemSelectCallback callback) {
        // The dialog is not cancelable, so it closes only through an item tap; the callback
        // receives the tapped index into items.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);

        builder1.setTitle(title);
        builder1.setCancelable(false);
        builder1.setItems(items, (dialog, position) -> {
            Log.d(TAG, "Position: " + position + " Value: " + items[position]);
            callback.onSelect(position);
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    public static Context changeLocale(Context context, String lang) {
        Resources res = context.getResources();
        //change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        // Above API 23 the locale also becomes the process default LocaleList and the
        // configuration's list. On every level the legacy locale field is set and the resources
        // are updated in place, so the same context comes back with its resources changed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            conf.setLocale(new Locale(lang));

            LocaleList localeList = new LocaleList(new Locale(lang));
            LocaleList.setDefault(localeList);
            conf.setLocales(localeList);

            context.createConfigurationContext(conf);
        }
        conf.locale = new Locale(lang);
        res.updateConfiguration(conf, dm);
        return context;
    }

    public static void checkGooglePlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(activity);

        // The Play services error dialog is shown only for user-resolvable errors, and other
        // failures show nothing. The security provider is updated only when services are
        // available.
        if (result != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(result)) {
                apiAvailability.getErrorDialog(activity, result, 3056).show();
            }
        } else {
            updateProviderInstaller(activity);
        }
    }

    public static void updateProviderInstaller(Context context) {
        try {
            // Updates the device's security provider through Google Play services.
            // TallatiaCoreInfo.initCoreInfo calls this method on every call.
            ProviderInstaller.installIfNeeded(context);

            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            // The null arguments select the default key managers, trust managers and random source
            // for the TLSv1.2 context.
            sslContext.init(null, null, null);

            sslContext.createSSLEngine();


        } catch (GooglePlayServicesRepairableException e) {

            // Prompt the user to install/update/enable Google Play services.
            e.printStackTrace();
            GoogleApiAvailability.getInstance()
                    .showErrorNotification(context, e.getConnectionStatusCode());

        } catch (GooglePlayServicesNotAvailableException e) {
            // These failures are only printed; the caller gets no signal and carries on with the
            // existing provider.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboard(View view) {
        Log.d(TAG, "hideKeyboard()");
        // Only the view's window token is used, so any view in the window that holds the keyboard
        // works.
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
