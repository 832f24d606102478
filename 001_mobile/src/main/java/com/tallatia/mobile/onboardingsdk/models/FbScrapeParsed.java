/*
 * Pairs a parsed string with a profile type that maps to the JSON key type.
 */
package com.tallatia.mobile.onboardingsdk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FbScrapeParsed {
    @SerializedName("type")
    @Expose
    public String typeProfile;
    public String parsed;
}
