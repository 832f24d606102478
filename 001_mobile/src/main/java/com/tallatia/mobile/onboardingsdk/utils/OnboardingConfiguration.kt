/*
 * Holds the onboarding settings for the whole process in one lazily created shared instance. These
 * are the back-dialog texts, the back-event and kiosk flags, optional native sign-in helpers,
 * theme colors and font, and VerifiMe identifiers. UIHelper writes these fields. getInstance and
 * the instance property return the same object, so a change made through either one is seen by
 * every reader.
 */
package com.tallatia.mobile.onboardingsdk.utils

/**
 * The private constructor leaves the companion's lazy value as the only way to get an instance.
 */
class OnboardingConfiguration private constructor() {
    var backDialogTitle: String? = "Confirm"
    var backDialogMessage: String? = "Are you sure you want to cancel?"
    var backDialogPositiveButtonTitle: String? = "YES"
    var backDialogNegativeButtonTitle: String? = "NO"
    /**
     * The JvmName annotations give Java callers is-prefixed getters for the Boolean flags instead
     * of get-prefixed ones.
     */
    @get:JvmName("isShouldPassBackEventToWebWrapper")
    var shouldPassBackEventToWebWrapper = true
    @get:JvmName("isNativeGoogle")
    var nativeGoogle = false
    @get:JvmName("isNativeFacebook")
    var nativeFacebook = false
    @get:JvmName("isKioskModeEnable")
    var kioskModeEnable = false
    var googleSignInHelper: SignInHelper? = null
    var fbSignInHelper: SignInHelper? = null
    /**
     * Replaced as a whole by UIHelper.setOnboardingTheme, so a theme passed there carries its own
     * defaults for any field it leaves unset.
     */
    var theme: OnboardingTheme = OnboardingTheme()
    var verifiMeInfo: VerifiMeInfo = VerifiMeInfo()

    class OnboardingTheme {
        var primary_dark_color = "#2d5a8e" // default color
        var primary_color = "#3d7ab9" // default color
        var accent_color = "#77dad4" // default color
        var font = ""
    }

    class VerifiMeInfo {
        var applicationCode: String? = null
        var applicationId: String? = null
        var partnerScriptId: String? = null
    }

    companion object {
        /**
         * Created on first use; lazy is synchronized, so concurrent first calls cannot create two
         * instances.
         */
        @get:JvmName("sharedInstance")
        val instance: OnboardingConfiguration by lazy { OnboardingConfiguration() }

        /**
         * Returns the same lazy object as instance, for callers that use a method call.
         */
        fun getInstance(): OnboardingConfiguration = instance
    }
}
