/*
 * Mutable phone verification result whose nested OtpResponse is never null, since it is created
 * eagerly with zero counts, false flags and null strings. Numeric fields default to 0, so an
 * absent value cannot be told apart from a real zero.
 */
package com.tallatia.mobile.onboardingsdk.models

class VerificationsPhoneResponse {
    var phone_number: String? = null

    var mobile_device_id: String? = null

    var phone_verification_id: String? = null

    var otp_response: OtpResponse = OtpResponse()

    class OtpResponse {
        var verify_attempts: Int = 0

        var expires_in_seconds: Int = 0

        var is_mobile: Boolean = false

        var is_sent: Boolean = false

        var locale: String? = null

        var message: String? = null

        var otp_source: String? = null

        var phone_number: String? = null

        var request_count: Int = 0

        var token: String? = null

        var expires_in_time: Long = 0
    }
}
