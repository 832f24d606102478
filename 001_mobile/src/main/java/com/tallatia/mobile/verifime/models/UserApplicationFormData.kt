package com.tallatia.mobile.verifime.models

import com.google.gson.JsonObject
import com.tallatia.mobile.core.models.GovernmentId
import com.tallatia.mobile.core.models.VerificationData

/**
 * Represents the information from the Application Form
 * where the user may fill in details like:
 *  - his full name
 *  - his email address
 */
class UserApplicationFormData : ApplicationFormData() {

    /// <summary>
    /// The mobile number of the user
    /// </summary>
    var mobileNumber: String = ""
    /// <summary>
    /// The country code of the user's mobile number
    /// </summary>
    var mobileNumberCountryCode: Int = 0
    /// <summary>
    /// The user's email address
    /// </summary>
    var emailAddress: String = ""
    /// <summary>
    /// The user's work email address
    /// </summary>
    var workemailAddress: String = ""
    /// <summary>
    /// The user's university
    /// </summary>
    var university: String = ""
    /// <summary>
    /// The user's employer
    /// </summary>
    var employer: String = ""
    /// <summary>
    /// The user's national ID
    /// </summary>
    var nationalId: String = ""

    /// <summary>
    /// Determines if the user has a Home address
    /// </summary>
    var hasHomeAddress: Boolean = false
    /// <summary>
    /// The address line 1 of the user's home address
    /// </summary>
    var homeAddressLine1: String = ""
    /// <summary>
    /// The address line 2 of the user's home address
    /// </summary>
    var homeAddressLine2: String = ""
    /// <summary>
    /// The city of the user's home address
    /// </summary>
    var homeAddressCity: String = ""
    /// <summary>
    /// The administrative_division of the user's home address
    /// </summary>
    var homeAddressAdministrativeDivision: String = ""
    /// <summary>
    /// The country code of the user's home address
    /// </summary>
    var homeAddressCountryCode: String = ""
    /// <summary>
    /// The postal code of the user's home address
    /// </summary>
    var homeAddressPostalCode: String = ""


    /// <summary>
    /// Determines if the user has a Work address
    /// </summary>
    var hasWorkAddress: Boolean = false
    /// <summary>
    /// The address line 1 of the user's Work address
    /// </summary>
    var workAddressLine1: String = ""
    /// <summary>
    /// The address line 2 of the user's Work address
    /// </summary>
    var workAddressLine2: String = ""
    /// <summary>
    /// The city of the user's Work address
    /// </summary>
    var workAddressCity: String = ""
    /// <summary>
    /// The administrative_division of the user's Work address
    /// </summary>
    var workAddressAdministrativeDivision: String = ""
    /// <summary>
    /// The country code of the user's Work address
    /// </summary>
    var workAddressCountryCode: String = ""
    /// <summary>
    /// The postal code of the user's Work address
    /// </summary>
    var workAddressPostalCode: String = ""



    /**
     * Builds the partner payload. Unlike getAsVerificationData, empty strings are written as they
     * are rather than skipped, and the email fields are not included.
     */
    override fun getPartnerData(): JsonObject {
        val jsonObject = JsonObject()

        val jsonName = JsonObject()

        jsonName.addProperty("first", nameFirst)
        jsonName.addProperty("last", nameLast)
        jsonName.addProperty("middle", nameMiddle)

        jsonObject.add("name", jsonName)
        jsonObject.addProperty("date_of_birth", dateOfBirth)



        val phone = JsonObject()
        // Country code and number are joined without a "+", e.g. 63 and "9171234567" give
        // "639171234567". This key is always present; with the defaults it holds "0".
        phone.addProperty("mobile", "" + mobileNumberCountryCode + mobileNumber)
        jsonObject.add("phone", phone)


        // Each address object appears only when its flag is set. The work address goes under
        // "work_address", not "address".
        if(hasHomeAddress){
            val jsonAddress = JsonObject()
            jsonAddress.addProperty("line_1", homeAddressLine1)
            jsonAddress.addProperty("line_2", homeAddressLine2)
            jsonAddress.addProperty("city", homeAddressCity)
            jsonAddress.addProperty("administrative_division", homeAddressAdministrativeDivision)
            jsonAddress.addProperty("country_code", homeAddressCountryCode)
            jsonAddress.addProperty("postal_code", homeAddressPostalCode)
            jsonObject.add("address", jsonAddress)
        }
        if(hasWorkAddress){
            val jsonWorkAddress = JsonObject()
            jsonWorkAddress.addProperty("line_1", workAddressLine1)
            jsonWorkAddress.addProperty("line_2", workAddressLine2)
            jsonWorkAddress.addProperty("city", workAddressCity)
            jsonWorkAddress.addProperty("administrative_division", workAddressAdministrativeDivision)
            jsonWorkAddress.addProperty("country_code", workAddressCountryCode)
            jsonWorkAddress.addProperty("postal_code", workAddressPostalCode)
            jsonObject.add("work_address", jsonWorkAddress)
        }
        // University and employer are written even when empty.
        jsonObject.addProperty("university", university)
        jsonObject.addProperty("employer", employer)


        // This is a single object, not a list, and it is written even when nationalId is empty.
        val jsonGovIDs = JsonObject()
        jsonGovIDs.addProperty("type", "nationalId")
        jsonGovIDs.addProperty("value", nationalId)
        jsonObject.add("governmentIds", jsonGovIDs)

        return jsonObject
    }

    /**
     * Only non-blank values are copied, so empty or whitespace-only input leaves the
     * VerificationData default in place.
     */
    override fun getAsVerificationData(): VerificationData {
        val verificationData = VerificationData()

        if(!nameLast.isBlank()) verificationData.name.last = nameLast
        if(!nameFirst.isBlank()) verificationData.name.first = nameFirst
        if(!nameMiddle.isBlank()) verificationData.name.middle = nameMiddle
        if(!dateOfBirth.isBlank()) verificationData.date_of_birth = dateOfBirth
        // Here the number gets a "+" prefix, e.g. "+639171234567". The country code is added even
        // when it is 0.
        if(!mobileNumber.isBlank()) verificationData.phone.mobile = "+" + mobileNumberCountryCode + mobileNumber
        if(!emailAddress.isBlank()) verificationData.email = emailAddress
        if(!workemailAddress.isBlank()) verificationData.work_email = workemailAddress
        if(!university.isBlank()) verificationData.university = university
        if(!employer.isBlank()) verificationData.employer = employer
        // The ID is added only when non-blank, with the same "nationalId" type string that
        // getPartnerData writes.
        if(!nationalId.isBlank()) {
            verificationData.government_ids.add(GovernmentId(type = "nationalId", value = nationalId) )
        }


        if(hasHomeAddress){
            // A fresh Address is assigned before filling it, so home fields are set only when
            // hasHomeAddress is true. Blank fields keep the Address defaults.
            verificationData.address = VerificationData.Address()

            if(!homeAddressLine1.isBlank()) verificationData.address.line_1 = homeAddressLine1
            if(!homeAddressLine2.isBlank()) verificationData.address.line_2 = homeAddressLine2
            if(!homeAddressCity.isBlank()) verificationData.address.city = homeAddressCity
            if(!homeAddressAdministrativeDivision.isBlank()) verificationData.address.administrative_division = homeAddressAdministrativeDivision
            if(!homeAddressCountryCode.isBlank()) verificationData.address.country_code = homeAddressCountryCode

            if(!homeAddressPostalCode.isBlank()) verificationData.address.postal_code = homeAddressPostalCode
        }

        // The work address follows the same rule, gated by hasWorkAddress. Blank fields are
        // skipped.
        if(hasWorkAddress){
            verificationData.work_address = VerificationData.Address()

            if(!workAddressLine1.isBlank()) verificationData.work_address.line_1 = workAddressLine1
            if(!workAddressLine2.isBlank()) verificationData.work_address.line_2 = workAddressLine2
            if(!workAddressCity.isBlank()) verificationData.work_address.city = workAddressCity
            if(!workAddressAdministrativeDivision.isBlank()) verificationData.work_address.administrative_division = workAddressAdministrativeDivision
            if(!workAddressCountryCode.isBlank()) verificationData.work_address.country_code = workAddressCountryCode

            if(!workAddressPostalCode.isBlank()) verificationData.work_address.postal_code = workAddressPostalCode

        }



        return verificationData
    }


}
