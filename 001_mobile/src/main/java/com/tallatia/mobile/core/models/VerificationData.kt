/*
 * Holds the applicant's name, phones, home and work addresses, government IDs and other personal
 * fields as one nested object.
 */
package com.tallatia.mobile.core.models

/**
 * The applicant's data to verify, sent as the onboarding session's verification_data.
 * Fields left null are not sent.
 */
class VerificationData {
    /**
     * Name, phone and both addresses start as empty objects rather than null. The nested objects
     * are therefore always present, though each of their fields may be null.
     */
    var name = Name()
    var phone = Phone()
    var address = Address()
    var work_address = Address()
    /**
     * The list starts empty and can be replaced or added to.
     */
    var government_ids: MutableList<GovernmentId> = mutableListOf()
    var date_of_birth: String? = null
    var email: String? = null
    var work_email: String? = null
    var university: String? = null
    var employer: String? = null

    class Name {
        var first: String? = null
        var middle: String? = null
        var last: String? = null
    }

    class Phone {
        var home: String? = null
        var mobile: String? = null
    }

    class Address {
        var line_1: String? = null
        var line_2: String? = null
        var city: String? = null
        var administrative_division: String? = null
        var country_code: String? = null
        var postal_code: String? = null
    }
}
