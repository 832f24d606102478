/*
 * Mutable model tying a phone number to platform, device, installation and application ids, plus
 * nested Options naming an OTP service, where every field starts null.
 */
package com.tallatia.mobile.onboardingsdk.models

class VerificationsPhone {
    var platform: String? = null

    var hashed_id: String? = null

    var device_id: String? = null

    var mobile_installation_id: String? = null

    var partner_script_id: String? = null

    var application_id: String? = null

    var phone_number: String? = null

    var options: Options? = null

    class Options {
        var otp_service: String? = null
    }
}
