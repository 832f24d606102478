/*
 * Holds the text a user enters in an application form and turns it into a VerificationData.
 * Callers set the string fields, which all start empty, and then call getAsVerificationData, which
 * copies only the filled-in values.
 */
package com.tallatia.mobile.verifimelib.models

import com.tallatia.mobile.core.models.GovernmentId
import com.tallatia.mobile.core.models.VerificationData

class UserApplicationFormData {
    var lastname = ""
    var firstname = ""
    var middlename = ""
    var dateOfBirth = ""
    var mobileNumber = ""
    var emailAddress = ""
    var workemailAddress = ""
    var university = ""
    var employer = ""
    var nationalId = ""

    var streetAndHouseNumber = ""
    var city = ""
    var stateProvinceRegion = ""
    var country = ""

    /**
     * Builds a new VerificationData on each call. A field that is empty or holds only whitespace,
     * such as "  ", is skipped, so its default in VerificationData stays in place.
     */
    fun getAsVerificationData() : VerificationData {
        val verificationData = VerificationData()
        if(!lastname.isBlank()) {
            verificationData.name.last = lastname
        }
        if(!firstname.isBlank()) {
            verificationData.name.first = firstname
        }
        if(!middlename.isBlank()) {
            verificationData.name.middle = middlename
        }
        if(!dateOfBirth.isBlank()) {
            verificationData.date_of_birth = dateOfBirth
        }
        if(!mobileNumber.isBlank()) {
            verificationData.phone.mobile = mobileNumber
        }
        if(!emailAddress.isBlank()) {
            verificationData.email = emailAddress
        }
        if(!workemailAddress.isBlank()) {
            verificationData.work_email = workemailAddress
        }
        if(!university.isBlank()) {
            verificationData.university = university
        }
        if(!employer.isBlank()) {
            verificationData.employer = employer
        }
        // Adds the national ID as a GovernmentId labelled "nationalId"; this method adds at most
        // one such entry.
        if(!nationalId.isBlank()) {
            verificationData.government_ids.add(GovernmentId("nationalId", nationalId))
        }
        if(!streetAndHouseNumber.isBlank()) {
            verificationData.address.line_1 = streetAndHouseNumber
        }
        if(!city.isBlank()) {
            verificationData.address.city = city
        }
        // The state, province or region goes into address line_2.
        if(!stateProvinceRegion.isBlank()) {
            verificationData.address.line_2 = stateProvinceRegion
        }
        // The country text is stored unchanged as the country code.
        if(!country.isBlank()) {
            verificationData.address.country_code = country
        }

        return verificationData
    }
}
