/*
 * Stores the applicant's form answers as strings on top of the name and birth date inherited from
 * ApplicationFormData, and maps them to two outputs. getPartnerData copies every field, filled or
 * not, into a flat JsonObject with snake_case keys and a nested name object. getAsVerificationData
 * instead fills a VerificationData only from non-blank fields, routing them into name, phone,
 * employer, government ID, home address and work address slots.
 */
package com.tallatia.mobile.verifime.models

import com.google.gson.JsonObject
import com.tallatia.mobile.core.models.GovernmentId
import com.tallatia.mobile.core.models.VerificationData

class TallatiaEFLApplicationFormData : ApplicationFormData() {

        // Custom fields that are sent in the Partner Data.
        var gender: String = ""
        /**
         * Sent as national_id in partner data and, when non-blank, also added to the verification
         * data as a GovernmentId of type nationalId.
         */
        var nationalId: String = ""
        var maritalStatus: String = ""
        var numberOfDependents: String = ""
        var residentialStatus: String = ""
        var timeInCurrentResidence: String = ""
        var employmentStatus: String = ""
        var workExperience: String = ""
        var loanAmount: String = ""
        var monthlyIncome: String = ""
        var educationalLevel: String = ""
        /**
         * Becomes phone.home in the verification data.
         */
        var telephoneNumber: String = ""
        var streetAndHouseNumber: String = ""
        var city: String = ""
        var nameOfEmployer: String = ""
        var employerContactNumber: String = ""
        /**
         * This field and employerCity fill work_address, not address, in the verification data.
         */
        var employerStreetAndHouseNumber: String = ""
        var employerCity: String = ""
        var nextOfKinName: String = ""
        var nextOfKinTelephoneNumber: String = ""

        override fun getPartnerData(): JsonObject {
                // Each addProperty call writes the field's current string under its key, so a
                // field that was never set still appears in the output.
                val partnerData = JsonObject()

                // The three name parts go under a single name key, so the output holds name.first,
                // name.last and name.middle rather than three top-level keys.
                val nameObject = JsonObject()
                nameObject.addProperty("first", this.nameFirst)
                nameObject.addProperty("last", this.nameLast)
                nameObject.addProperty("middle", this.nameMiddle)
                partnerData.add("name", nameObject)
                partnerData.addProperty("date_of_birth", this.dateOfBirth)
                partnerData.addProperty("gender", this.gender)
                partnerData.addProperty("national_id", this.nationalId)

                partnerData.addProperty("marital_status", this.maritalStatus)
                partnerData.addProperty("number_of_dependents", this.numberOfDependents)
                partnerData.addProperty("residential_status", this.residentialStatus)
                partnerData.addProperty("time_in_current_residence", this.timeInCurrentResidence)
                partnerData.addProperty("employment_status", this.employmentStatus)
                partnerData.addProperty("work_experience", this.workExperience)
                partnerData.addProperty("loan_amount", this.loanAmount)
                partnerData.addProperty("monthly_income", this.monthlyIncome)
                partnerData.addProperty("educational_level", this.educationalLevel)
                partnerData.addProperty("marital_status", this.maritalStatus)
                partnerData.addProperty("number_of_dependents", this.numberOfDependents)
                partnerData.addProperty("telephone_number", this.telephoneNumber)
                partnerData.addProperty("street_and_house_number", this.streetAndHouseNumber)
                partnerData.addProperty("city", this.city)
                partnerData.addProperty("name_of_employer", this.nameOfEmployer)
                partnerData.addProperty("employer_contact_number", this.employerContactNumber)
                partnerData.addProperty("employer_street_and_house_number", this.employerStreetAndHouseNumber)
                partnerData.addProperty("employer_city", this.employerCity)
                partnerData.addProperty("next_of_kin_name", this.nextOfKinName)
                partnerData.addProperty("next_of_kin_telephone_number", this.nextOfKinTelephoneNumber)

                return partnerData
        }

        override fun getAsVerificationData(): VerificationData {
                // Starts from the defaults of a fresh VerificationData. Each field below
                // overwrites a default only when isBlank is false, so a value of only spaces
                // leaves the default in place.
                val verificationData = VerificationData()
                if (!this.nameLast.isBlank()) {                                 verificationData.name.last = this.nameLast }
                if (!this.nameFirst.isBlank()) {                                verificationData.name.first = this.nameFirst }
                if (!this.nameMiddle.isBlank()) {                               verificationData.name.middle = this.nameMiddle }
                if (!this.dateOfBirth.isBlank()) {                              verificationData.date_of_birth = this.dateOfBirth }
                if (!this.telephoneNumber.isBlank()) {                          verificationData.phone.home = this.telephoneNumber }
                if (!this.nameOfEmployer.isBlank()) {                           verificationData.employer = this.nameOfEmployer }
                // Appends to government_ids, so one entry is added per call when nationalId is
                // set.
                if (!this.nationalId.isBlank()) {                               verificationData.government_ids.add(GovernmentId("nationalId", this.nationalId))}
                // The home address is replaced with a new Address before line_1 and city are set,
                // dropping whatever address the constructor created, while work_address is filled
                // in place.
                verificationData.address = VerificationData.Address()
                if (!this.streetAndHouseNumber.isBlank()) {                     verificationData.address.line_1 = this.streetAndHouseNumber }
                if (!this.city.isBlank()) {                                     verificationData.address.city = this.city }
                // Street and city are checked separately, so a set employer city with a blank
                // street still fills work_address.city alone.
                if (!this.employerStreetAndHouseNumber.isBlank()) {             verificationData.work_address.line_1 = this.employerStreetAndHouseNumber }
                if (!this.employerCity.isBlank()) {                             verificationData.work_address.city = this.employerCity }
                return verificationData
        }

}
