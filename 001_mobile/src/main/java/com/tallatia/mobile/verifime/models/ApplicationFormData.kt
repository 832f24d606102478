/*
 * Holds an applicant's name parts and birth date as mutable strings; both open conversions return
 * empty objects unless a subclass overrides them.
 */
package com.tallatia.mobile.verifime.models

import com.google.gson.JsonObject
import com.tallatia.mobile.core.models.VerificationData

open class ApplicationFormData {
    var nameFirst: String = ""
    var nameMiddle: String = ""
    var nameLast: String = ""
    var dateOfBirth: String = ""

    open fun getAsVerificationData(): VerificationData {
        return VerificationData()
    }

    open fun getPartnerData(): JsonObject {
        return JsonObject()
    }

}
