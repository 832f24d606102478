/*
 * Mutable pair of device and phone-verification ids, both initially null.
 */
package com.tallatia.mobile.onboardingsdk.models

class OnboardingSessionVerifiedPhones {
    var mobile_device_id: String? = null

    var phone_verification_id: String? = null
}
