/*
 * Parcelable holder for four nullable strings, so instances can travel in Intent extras or
 * Bundles. The secondary constructor reads the strings in exactly the order writeToParcel writes
 * them, and reordering either side would mix up the fields. The CREATOR companion lets Android
 * rebuild instances. describeContents returns 0 because no file descriptors are written.
 */
package com.tallatia.mobile.onboardingsdk.models

import android.os.Parcel
import android.os.Parcelable

class ValidateApplicationId() :  Parcelable{
    var partner_script_id: String? = null

    var app_code: String? = null

    var application_id: String? = null

    var pattern: String? = null

    constructor(parcel: Parcel) : this() {
        partner_script_id = parcel.readString()
        app_code = parcel.readString()
        application_id = parcel.readString()
        pattern = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(partner_script_id)
        parcel.writeString(app_code)
        parcel.writeString(application_id)
        parcel.writeString(pattern)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ValidateApplicationId> {
        override fun createFromParcel(parcel: Parcel): ValidateApplicationId {
            return ValidateApplicationId(parcel)
        }

        override fun newArray(size: Int): Array<ValidateApplicationId?> {
            return arrayOfNulls(size)
        }
    }
}
