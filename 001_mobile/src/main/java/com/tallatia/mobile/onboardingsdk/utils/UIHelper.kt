/*
 * Serves as the host activity's entry point to the onboarding flow. It opens the authorize dialog,
 * turns the dialog's activity result into listener callbacks and analytics events, and routes back
 * presses to the dialog. It also writes settings into the shared OnboardingConfiguration. One
 * FormDataCollector, created in init, carries the partner script id into the dialog and, after a
 * result, the authorization status to the listener. The host activity must forward
 * onActivityResult and onBackPressed for results and back handling to reach this class.
 */
package com.tallatia.mobile.onboardingsdk.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Fragment
import android.app.FragmentManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Base64

import com.tallatia.mobile.core.AuthV3ApiManager
import com.tallatia.mobile.core.TallatiaCoreInfo
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.datasdk.core.analytics.ActionData
import com.tallatia.mobile.datasdk.core.analytics.AnalyticsTracker
import com.tallatia.mobile.onboardingsdk.client.TallatiaEventListener
import com.tallatia.mobile.onboardingsdk.dialogs.WebAuthorizeFragment
import com.tallatia.mobile.onboardingsdk.models.AuthorizationStatus
import com.tallatia.mobile.onboardingsdk.models.FormDataCollector

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

open class UIHelper(private val activity: Activity, eventListener: TallatiaEventListener) {
    /**
     * The same object is passed to the listener for every button, completion and cancel event, so
     * each new result overwrites its authorization status.
     */
    val collector: FormDataCollector
    val eventListener: TallatiaEventListener
    var isFbRedirect = false

    fun getApiRegion(): String {
        val instance: AuthV3ApiManager = AuthV3ApiManager.getInstance(activity.applicationContext)
        return instance.getApiRegion()
    }

    fun setApiRegion(api_region: String) {
        val instance: AuthV3ApiManager = AuthV3ApiManager.getInstance(activity.applicationContext)
        instance.setApiRegion(api_region)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult " + requestCode + " resultCode: " + resultCode)
        // Results with any other request code are ignored, so the host can forward all of its
        // results here.
        if (requestCode == Utils.REQUEST_AUTHORIZE) {
            // RESULT_OK with null data matches neither branch, so no callback and no analytics
            // event fires for it.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val status = AuthorizationStatus()
                status.setClientId(data.getStringExtra("client_id"))
                collector.setAuthorizationStatus(status)
                eventListener.onAuthorizeComplete(collector)
                // The event records the returned client id as application_id and is tracked under
                // the data partner script id, not the onboarding one.
                val data1 = ActionData("android_onboarding_sdk_completed")
                data1.setEventProperty("application_id", status.getClientId())
                AnalyticsTracker.getInstance().trackEvent(activity.applicationContext, data1, TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_DATA_PARTNER_SCRIPT_ID))
            } else if (resultCode == Activity.RESULT_CANCELED) {
                val status = AuthorizationStatus()
                // A cancel from the back button or the system comes without data.
                status.setClientId(data?.getStringExtra("client_id"))
                collector.setAuthorizationStatus(status)
                eventListener.onAuthorizeCanceled(collector)
                // Same event shape as completion; when data is null, application_id gets no client
                // id from the result.
                val data1 = ActionData("android_onboarding_sdk_cancelled")
                data1.setEventProperty("application_id", status.getClientId())
                AnalyticsTracker.getInstance().trackEvent(activity.applicationContext, data1, TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_DATA_PARTNER_SCRIPT_ID))
            }
        }
    }

    /**
     * Returns false once a WebAuthorizeFragment under the dialog tag has taken the back press.
     * Returns true, leaving the press to the host, when there is no fragment manager, no fragment
     * with that tag, or a fragment of another type.
     */
    fun onBackPressed(): Boolean {
        val fragmentManager: FragmentManager? = activity.getFragmentManager()
        fragmentManager?.let {
            val fragment: Fragment? = fragmentManager.findFragmentByTag("authorizeTallatiaDialog")
            fragment?.let {
                if (fragment is WebAuthorizeFragment) {
                    fragment.onBackPressed()
                    return false
                }
            }
            return true
        } ?: return true
    }

    /**
     * Runs the same steps as showAuthorize.
     */
    fun startOfflineWorkflow() {
        // A false return from onButtonClicked stops the flow with nothing changed and no dialog
        // shown.
        if (eventListener.onButtonClicked(collector)) {
            // A null or empty collector id is filled from core info, and a set one is written to
            // core info, so the two match before the dialog opens.
            if (collector.partnerScriptId.isNullOrEmpty()) {
                collector.partnerScriptId = TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_ONBOARDING_PARTNER_SCRIPT_ID)
            } else {
                TallatiaCoreInfo.setOnboardingPartnerScriptId(collector.partnerScriptId)
            }
            Utils.showAuthorizeDialog(activity, collector, eventListener)
        }
    }

    fun showAuthorize() {
        // The listener may veto by returning false; then neither the partner script id nor core
        // info is touched.
        if (eventListener.onButtonClicked(collector)) {
            if (collector.partnerScriptId.isNullOrEmpty()) {
                collector.partnerScriptId = TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_ONBOARDING_PARTNER_SCRIPT_ID)
            } else {
                TallatiaCoreInfo.setOnboardingPartnerScriptId(collector.partnerScriptId)
            }
            Utils.showAuthorizeDialog(activity, collector, eventListener)
        }
    }

    fun customizeBackPopup(title: String, message: String, yes: String, no: String) {
        OnboardingConfiguration.getInstance().backDialogTitle = title
        OnboardingConfiguration.getInstance().backDialogMessage = message
        OnboardingConfiguration.getInstance().backDialogPositiveButtonTitle = yes
        OnboardingConfiguration.getInstance().backDialogNegativeButtonTitle = no
        // Also turns shouldPassBackEventToWebWrapper on, so a call that sets it to false only
        // takes effect if made after this one.
        setShouldPassBackEventToWebWrapper(true)
    }

    fun addGoogleSignIn(gsih: SignInHelper) {
        // The flag and the helper are set together, and nothing in this class turns native Google
        // sign-in off again.
        OnboardingConfiguration.getInstance().nativeGoogle = true
        OnboardingConfiguration.getInstance().googleSignInHelper = gsih
    }

    fun addFacebookSignIn(fbsih: SignInHelper) {
        // Like addGoogleSignIn, this is one-way here: nativeFacebook is never reset to false.
        OnboardingConfiguration.getInstance().nativeFacebook = true
        OnboardingConfiguration.getInstance().fbSignInHelper = fbsih
    }

    fun setShouldPassBackEventToWebWrapper(shouldPassBackEvent: Boolean) {
        OnboardingConfiguration.getInstance().shouldPassBackEventToWebWrapper = shouldPassBackEvent
    }

    fun setOnboardingTheme(theme: OnboardingConfiguration.OnboardingTheme) {
        OnboardingConfiguration.getInstance().theme = theme
    }

    fun setVerifiMeInfo(info: OnboardingConfiguration.VerifiMeInfo) {
        OnboardingConfiguration.getInstance().verifiMeInfo = info
    }

    fun enableKioskMode() {
        // One-way: nothing in this class sets kioskModeEnable back to false.
        OnboardingConfiguration.getInstance().kioskModeEnable = true
    }

    companion object {
        private val TAG = UIHelper::class.java.name

        @Deprecated("", ReplaceWith("helper.showAuthorize()"))
        fun showAuthorize(activity: Activity, helper: UIHelper) {
            // Ignores the activity argument and uses the helper's own activity.
            helper.showAuthorize()
        }

        // Returns the hash of the last signing certificate; logs every one of them
        @SuppressLint("PackageManagerGetSignatures")
        fun getFacebookKeyHash(context: Context): String {
            // Stays empty if the package lookup or the digest algorithm fails, so callers get an
            // empty string instead of an exception.
            var keyHash = ""
            try {
                val info: PackageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_SIGNATURES)
                for (signature in info.signatures) {
                    // A fresh digest for each signature keeps each hash to that one certificate's
                    // bytes.
                    val md: MessageDigest = MessageDigest.getInstance("SHA")
                    md.update(signature.toByteArray())
                    // Base64.DEFAULT ends the output with a newline, and that newline stays in the
                    // returned string.
                    keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT)
                    Log.d("FB KeyHash:", keyHash)
                }
            } catch (exception: PackageManager.NameNotFoundException) {
                exception.printStackTrace()
            } catch (exception: NoSuchAlgorithmException) {
                exception.printStackTrace()
            }
            return keyHash
        }
    }

    /**
     * Assigns both vals declared without initializers. The collector starts with the onboarding
     * partner script id from core info, which showAuthorize or startOfflineWorkflow refill if it
     * is empty.
     */
    init {
        this.eventListener = eventListener
        Log.i(TAG, "Onboarding SDK UIHelper v3.0.0-alpha01 Initialized ...")
        collector = FormDataCollector()
        collector.setPartnerScriptId(TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_ONBOARDING_PARTNER_SCRIPT_ID))
    }
}
