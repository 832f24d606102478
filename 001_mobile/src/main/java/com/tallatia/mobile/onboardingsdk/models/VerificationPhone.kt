/*
 * Mutable holder of a phone verification id and code, both nullable.
 */
package com.tallatia.mobile.onboardingsdk.models

class VerificationPhone {
    var phone_verification_id: String? = null

    var verification_code: String? = null
}
