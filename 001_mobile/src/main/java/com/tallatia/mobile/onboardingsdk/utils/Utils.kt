/*
 * Runs the onboarding authorize flow and holds small Android helpers for brightness, images,
 * audio, resources and animation. showAuthorizeDialog makes sure core info has an installation id,
 * then setupAuthorizeDialog gets a service token, either reusing an unexpired one or requesting a
 * new one. launchAuthorizeDialog logs an init event and fetches the partner script. When the
 * script has a mobile view config, processPartnerscriptConfig sets the theme and loads
 * translations first. doPostOnboardingSession then posts the session, and
 * continueLaunchAuthorizeDialog shows a WebView fragment whose callback URLs are turned into
 * listener calls and analytics events.
 */
package com.tallatia.mobile.onboardingsdk.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.FragmentTransaction
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.tallatia.mobile.R
import com.tallatia.mobile.core.AuthV3ApiManager
import com.tallatia.mobile.core.TallatiaCoreInfo
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.core.StreamFileWriter
import com.tallatia.mobile.core.api.ApiProvider
import com.tallatia.mobile.core.api.TranslationApi
import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener
import com.tallatia.mobile.core.listeners.TokenListener
import com.tallatia.mobile.core.models.ServiceToken
import com.tallatia.mobile.datasdk.DataManager
import com.tallatia.mobile.datasdk.core.analytics.ActionData
import com.tallatia.mobile.datasdk.core.analytics.AnalyticsTracker
import com.tallatia.mobile.datasdk.utils.AndroidDataUtils
import com.tallatia.mobile.datasdk.utils.Base64Codec
import com.tallatia.mobile.onboardingsdk.client.TallatiaEventListener
import com.tallatia.mobile.onboardingsdk.dialogs.AuthorizeCallbackCollector
import com.tallatia.mobile.onboardingsdk.dialogs.WebAuthorizeFragment
import com.tallatia.mobile.onboardingsdk.models.AuthorizationStatus
import com.tallatia.mobile.onboardingsdk.models.FormDataCollector
import com.tallatia.mobile.onboardingsdk.models.LivenessDetectionAction
import com.tallatia.mobile.onboardingsdk.models.partnerscript.PartnerscriptResponse
import com.tallatia.mobile.verifime.listeners.OnVerifiMeQueryCompleteListener
import com.tallatia.mobile.verifime.util.TranslationStore
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object Utils {
    private val TAG = Utils::class.java.name

    val REQUEST_AUTHORIZE = 1234

    /**
     * Error and failure outcomes reach the listener on the UI thread, while the success path goes
     * straight on to launchAuthorizeDialog.
     */
    private fun setupAuthorizeDialog(activity: Activity, collector: FormDataCollector, listener: TallatiaEventListener) {
        // Despite its name this holds the manager, not a token; expiry is checked on the manager
        // before its serviceToken is read.
        val serviceToken = AuthV3ApiManager.getInstance(activity.applicationContext)

        if (!serviceToken.isTokenExpired) {
            val token = AuthV3ApiManager.getInstance(activity).serviceToken
            Log.d(TAG, "Auth-v3 Service token already exists. Using existing token.")
            launchAuthorizeDialog(activity, collector, listener, token.token)
        } else {
            Log.d(TAG, "Auth-v3 Service token was already expired. Requesting new service token.")
            AuthV3ApiManager.getInstance(activity).requestAuthorizeV3ServiceToken(object : TokenListener{
                override fun onSuccess(token: ServiceToken) {
                    Log.d(TAG, "New token received.")
                    launchAuthorizeDialog(activity, collector, listener, token.token)
                }

                // Both token error paths post to the UI thread so that listener code can touch
                // views.
                override fun onError(statusCode: Int, rawResponse: String) {
                    activity.runOnUiThread(Runnable {
                        Log.e(TAG, "getOnboardingServiceToken() Error code:" + statusCode + " response:" + rawResponse)
                        listener.onAuthorizeError(statusCode, rawResponse);
                    })
                }

                override fun onFailure(t: Throwable) {
                    activity.runOnUiThread(Runnable{
                        Log.e(TAG, "getOnboardingServiceToken() failure:" + t.message)
                        listener.onAuthorizeFailure(t);
                    })
                }
            })
        }
    }

    /**
     * The tracker must be initialised and given its DataManager before trackEvent, so the order of
     * these calls matters; the event is tagged with the partner script id.
     */
    private fun trackSdkInitialized(context: Context, applicationId: String, partnerScriptId: String) {
        AnalyticsTracker.getInstance().init(context, applicationId, "production")
        AnalyticsTracker.getInstance().setDataManager(DataManager.getInstance(context))
        val data = ActionData("android_onboarding_sdk_initialized")
        data.setEventProperty("partnerscript_id", partnerScriptId)
        data.setEventProperty("app_package_name", context.packageName)
        data.setEventProperty("app_title", Utils.getApplicationName(context))
        data.setEventProperty("lenddosdk_version", "3.0.0-alpha01")
        data.setEventProperty("application_id", applicationId)
        AnalyticsTracker.getInstance().trackEvent(context, data, partnerScriptId)
    }

    private fun launchAuthorizeDialog(activity: Activity, collector: FormDataCollector, listener: TallatiaEventListener?, token: String) {
        // The init event is tracked on every launch, before the partner script is fetched.
        trackSdkInitialized(activity, collector.applicationId, collector.partnerScriptId)
        AuthV3ApiManager.getInstance(activity).getPartnerScriptInfo(collector.partnerScriptId, object : OnVerifiMeQueryCompleteListener{
            override fun onComplete(rawResponse: JsonElement?) {
                // The response is read twice: as a raw JsonObject to test which keys exist, and as
                // a typed PartnerscriptResponse that is handed down the flow.
                val json = rawResponse!!.getAsJsonObject()
                val psResponse = Gson().fromJson(rawResponse, PartnerscriptResponse::class.java)
                // Only a partner script with a mobile view config needs theming and translations
                if (json.has("config")) {
                    val config = json["config"]
                    if (config.getAsJsonObject().has("mobile_view_config")) {
                        processPartnerscriptConfig(activity, collector, listener, psResponse)
                    } else {
                        doPostOnboardingSession(activity, collector, listener, psResponse)
                    }
                } else {
                    doPostOnboardingSession(activity, collector, listener, psResponse)
                }
            }

            override fun onError(statusCode: Int, rawResponse: JsonElement?) {
                activity.runOnUiThread(Runnable{
                    Log.e(TAG, "launchAuthorizeDialog() onError statusCode:" + statusCode + " rawResponse:" + rawResponse)
                    listener?.onAuthorizeError(statusCode, rawResponse.toString());
                })
            }

            override fun onFailure(throwable: Throwable?) {
                activity.runOnUiThread(Runnable{
                    Log.e(TAG, "launchAuthorizeDialog() onFailure:" + throwable!!.message)
                    listener?.onAuthorizeFailure(throwable!!);
                })
            }

        })
    }

    /**
     * The theme goes into the OnboardingConfiguration singleton before the translation download.
     * Every outcome of that download ends in exactly one doPostOnboardingSession call, so the
     * session is posted only once translations are settled.
     */
    private fun processPartnerscriptConfig(activity: Activity, collector: FormDataCollector, listener: TallatiaEventListener?, psResponse: PartnerscriptResponse) {
        val onboardingTheme = OnboardingConfiguration.OnboardingTheme()

        onboardingTheme.primary_color = psResponse.config.mobileViewConfig.primaryColor
        onboardingTheme.accent_color = psResponse.config.mobileViewConfig.accentColor
        onboardingTheme.primary_dark_color = psResponse.config.mobileViewConfig.primaryDarkColor

        OnboardingConfiguration.getInstance().theme = onboardingTheme


        // The request is queued and runs asynchronously, so this method returns before any
        // translation is loaded.
        val api = ApiProvider.getRetrofit().create(TranslationApi::class.java)
        val call = api.fetchTranslations(psResponse.config.mobileViewConfig.translationId)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Log.d(TAG, t.localizedMessage)
                // Without the download the flow goes on in the bundled English translation.
                TranslationStore.loadFromAssets(activity.applicationContext, "translations/lenddoefl_default_en.json")
                doPostOnboardingSession(activity, collector, listener, psResponse)
            }

            override fun onResponse(call: Call<ResponseBody?>?, response: Response<ResponseBody?>) {
                // A response that is not a success has no body.
                val `is` = response.body()?.byteStream()

                val fileDir = activity.applicationContext.filesDir
                // Downloads are cached under filesDir/translations, which is created on first use.
                val translationsDir = File(fileDir.absolutePath + "/translations")
                if (!translationsDir.exists()) {
                    translationsDir.mkdirs()
                }

                // For example, a translationId of abc gives the file abc.json inside that folder.
                val filename = String.format("%s.%s", psResponse.config.mobileViewConfig.translationId, "json")

                val transFile = File(translationsDir, filename)
                // Fall back to the bundled English translation if the downloaded one can't be had
                // or loaded
                if (`is` == null || !StreamFileWriter.writeStreamToFile(`is`, transFile)
                        || !TranslationStore.loadFromFile(activity.applicationContext, transFile)) {
                    TranslationStore.loadFromAssets(activity.applicationContext, "translations/lenddoefl_default_en.json")
                    Log.d(TAG, "Loading default translation... lenddoefl_default_en.json")
                } else {
                    Log.d(TAG, "Loading downloaded translation...")
                }

                doPostOnboardingSession(activity, collector, listener, psResponse)
            }

        })
    }

    private fun doPostOnboardingSession(activity: Activity, collector: FormDataCollector, listener: TallatiaEventListener?, psResponse: PartnerscriptResponse) {
        // The session body comes from buildSessionJson. Only a successful post moves on to the
        // dialog, using the base URL from the partner script.
        AuthV3ApiManager.getInstance(activity.applicationContext).postOnboardingSession(buildSessionJson(activity, collector), object: OnTallatiaQueryCompleteListener{
            override fun onComplete(rawResponse: String) {
                continueLaunchAuthorizeDialog(activity, collector, listener, psResponse.baseUrl)
            }

            override fun onError(statusCode: Int, rawResponse: String) {
                activity.runOnUiThread(Runnable{
                    Log.e(TAG, "postOnboardingSession() onError statusCode:" + statusCode + " rawResponse:" + rawResponse)
                    listener?.onAuthorizeError(statusCode, rawResponse);
                })
            }

            override fun onFailure(throwable: Throwable) {
                activity.runOnUiThread(Runnable{
                    Log.e(TAG, "postOnboardingSession() onFailure:" + throwable.message)
                    listener?.onAuthorizeFailure(throwable);
                })
            }
        })

    }

    private fun continueLaunchAuthorizeDialog(activity: Activity, collector: FormDataCollector, listener: TallatiaEventListener?, baseUrl: String) {
        // Inflation, WebView setup and the fragment transaction all happen on the UI thread,
        // because the network callbacks that lead here may arrive on other threads.
        activity.runOnUiThread(Runnable {
            Log.d(TAG, "Launching authorize dialog...")

            @SuppressLint("InflateParams") val view = activity.layoutInflater.inflate(R.layout.web_authorize, null)
            val webView = view.findViewById(R.id.webView) as WebView

            val settings = webView.settings
            // The authorize page relies on JavaScript, pop-up windows and DOM and database
            // storage, so all of these are enabled.
            settings.javaScriptEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.domStorageEnabled = true
            settings.databaseEnabled = true
            // Older WebViews need an explicit database location
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                settings.setDatabasePath(activity.filesDir.path + "/databases/")
            }

            val fm = activity.getFragmentManager()
            val ft = fm.beginTransaction()
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)

            val apiRegion = AuthV3ApiManager.getInstance(activity.applicationContext).apiRegion
            var apiParam = apiRegion
            val authorizeDialog: WebAuthorizeFragment
            // A non-empty region becomes a query suffix, for example eu gives &api=eu, while an
            // empty region adds nothing.
            if (apiParam.length > 0) {
                apiParam = "&api=" + apiParam
            }

            authorizeDialog = WebAuthorizeFragment()
            // The token is read again from the manager at this point. With baseUrl B, token T and
            // region eu the URL is B/init/T?pf=andr&api=eu.
            authorizeDialog.setUrl(
                String.format("%s/init/%s?pf=andr%s",
                    baseUrl, AuthV3ApiManager.getInstance(activity.applicationContext).serviceToken.token, apiParam), "")

            authorizeDialog.setAuthorizeCallbackCollector(object : AuthorizeCallbackCollector {
                // Success is tested before cancel, so a URL matching both patterns is treated as
                // success. A URL matching neither does nothing.
                override fun onCallbackInitiated(url: String) {
                    Log.d(TAG, "callback initiated " + url)
                    if (isSuccessUrl(url)) {
                        val authStatus = parseAuthorizationStatus(url)
                        collector.setAuthorizationStatus(authStatus)
                        // The URL that is stored is the WebView's current URL, not the callback
                        // URL passed in.
                        collector.putField("url", authorizeDialog.getCurrentUrl())
                        if (null != listener) {
                            listener.onAuthorizeComplete(collector)
                        }
                        val data = ActionData("android_onboarding_sdk_completed")
                        data.setEventProperty("application_id", authStatus.getClientId())
                        AnalyticsTracker.getInstance().trackEvent(activity.applicationContext, data, TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_ONBOARDING_PARTNER_SCRIPT_ID))
                        // The authorize-complete flag in core info is set only on success, never
                        // on cancel.
                        TallatiaCoreInfo.setAuthorizeComplete()
                    } else if (isCancelUrl(url)) {
                        val authStatus = parseAuthorizationStatus(url)
                        collector.setAuthorizationStatus(authStatus)
                        collector.putField("url", authorizeDialog.getCurrentUrl())
                        if (null != listener) {
                            listener.onAuthorizeCanceled(collector)
                        }
                        val data = ActionData("android_onboarding_sdk_cancelled")
                        data.setEventProperty("application_id", authStatus.getClientId())
                        AnalyticsTracker.getInstance().trackEvent(activity.applicationContext, data, TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_ONBOARDING_PARTNER_SCRIPT_ID))
                    }
                }

                // A cancel that has no callback URL sets no authorization status, and its
                // analytics use the collector's applicationId instead of a client_id parsed from a
                // URL.
                override fun onCancel() {
                    collector.putField("url", authorizeDialog.getCurrentUrl())
                    if (null != listener) {
                        listener.onAuthorizeCanceled(collector)
                    }
                    val data = ActionData("android_onboarding_sdk_cancelled")
                    data.setEventProperty("application_id", collector.applicationId)
                    AnalyticsTracker.getInstance().trackEvent(activity.applicationContext, data, TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_ONBOARDING_PARTNER_SCRIPT_ID))
                }
            })
            // The fragment is placed in the activity's root content view under a fixed tag.
            // onAuthorizeStarted fires right after the commit is scheduled, before the page has
            // loaded.
            ft.add(android.R.id.content, authorizeDialog, "authorizeTallatiaDialog").commit()

            if (null != listener) {
                listener.onAuthorizeStarted(collector)
            }
        })
    }

    /**
     * Partner and verification data come from the collector. Installation and device ids are added
     * only when the data SDK is enabled, and an empty or null stored device id is replaced by one
     * computed from the device.
     */
    private fun buildSessionJson(context: Context, collector: FormDataCollector): String {
        val json = JsonObject()
        json.addProperty("partner_script_id", collector.partnerScriptId)
        json.addProperty("application_id", collector.applicationId)
        json.add("partner_data", collector.toJson())

        if(TallatiaCoreInfo.isDataSDKEnabled()) {
            json.addProperty("mobile_installation_id", TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_INSTALLATION_ID))
            var deviceID = TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_DEVICE_ID)
            if(deviceID==null || deviceID.length == 0) {
                deviceID = AndroidDataUtils.getDeviceUID(context)
            }
            json.addProperty("device_id", deviceID)
        }

        json.add("verification_data", collector.toVerificationDataJson())

        return json.toString()
    }

    internal fun parseAuthorizationStatus(url: String): AuthorizationStatus {
        val uri = Uri.parse(url)
        val clientId = uri.getQueryParameter("client_id")
        val reason = uri.getQueryParameter("reason")
        val authorizationStatus = AuthorizationStatus()
        authorizationStatus.setClientId(clientId)
        authorizationStatus.setReason(reason)

        return authorizationStatus
    }

    @JvmStatic
    fun setBrightness(activity: Activity, brightnessLevel: Float) {
        val lp = activity.window.attributes
        lp.screenBrightness = brightnessLevel
        // The attributes must be assigned back to the window for the new value to take effect.
        activity.window.attributes = lp
    }

    @JvmStatic
    fun getBrightness(activity: Activity): Float {
        return activity.window.attributes.screenBrightness
    }

    fun showAuthorizeDialog(context: Activity, collector: FormDataCollector, eventListener: TallatiaEventListener) {
        // Core info is initialised lazily, the first time no installation id is stored.
        var installationId = TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_INSTALLATION_ID);
        if(installationId == null) {
            TallatiaCoreInfo.initCoreInfo(context);
            installationId = TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_INSTALLATION_ID);
        }
        Log.i(TAG, "installation_id:" + installationId!!);
        setupAuthorizeDialog(context, collector, eventListener)
    }

    /**
     * Matching is by substring anywhere in the URL, so both the custom scheme and any web URL
     * containing com/success are treated as success.
     */
    fun isSuccessUrl(callbackUrl: String): Boolean {
        return callbackUrl.contains("tallatia://success") || callbackUrl.contains("com/success")
    }

    /**
     * Uses the same substring matching as isSuccessUrl, with cancel in place of success.
     */
    fun isCancelUrl(callbackUrl: String): Boolean {
        return callbackUrl.contains("tallatia://cancel") || callbackUrl.contains("com/cancel")
    }

    fun getApplicationName(context: Context): String {
        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        // A labelRes of 0 means the app has no label resource, so the plain non-localized label is
        // used.
        return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId)
    }

    fun base64encode(data: ByteArray): String {
        return Base64Codec.encodeBytes(data)
    }

    /**
     * The buffer is sized to the file's length and filled with a single read. Read errors are
     * printed, not thrown, and whatever the buffer then holds is Base64-encoded and returned.
     */
    fun getImage(imageFile: File): String {
        val buf = ByteArray(imageFile.length().toInt())
        var inputStream: BufferedInputStream? = null
        try {
            inputStream = BufferedInputStream(FileInputStream(imageFile))
            inputStream.read(buf, 0, buf.size)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e2: Exception) {
                e2.printStackTrace()
            }

        }
        return base64encode(buf)
    }

    /**
     * Adds up duration_ms over all actions, so an empty list gives 0 and durations of 1500 and
     * 2000 give 3500.
     */
    fun getTotalDuration(list: ArrayList<LivenessDetectionAction>): Int {
        var totalDuration = 0
        for (action in list) {
            totalDuration += action.duration_ms
        }
        return totalDuration
    }

    /**
     * MediaPlayer.create prepares the raw resource, so playback starts at once, and the player
     * releases itself when playback completes.
     */
    fun playAudio(context: Context, file: Int) {
        val mediaPlayer = MediaPlayer.create(context,
                file)
        mediaPlayer.setOnCompletionListener { it.release() }
        mediaPlayer.start()
    }

    /**
     * getIdentifier returns 0 when no resource of that type and name exists in the app's package.
     */
    fun getResourceIdentifier(context: Context, resourceType: String, resourceName: String): Int {
        return context.resources.getIdentifier(resourceName, resourceType, context.packageName)
    }

    fun shake(context: Context, view: View) {
        // Runs the shake animation resource once on the given view.
        val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
        view.startAnimation(shake)
    }
}
