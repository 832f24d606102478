/*
 * Bundles an application id with a list of FbScrapeParsed results. The profile type maps to the
 * JSON key type, and the list stays null until set.
 */
package com.tallatia.mobile.onboardingsdk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FbScrapeDocuments {
    @SerializedName("type")
    @Expose
    public String typeProfile;
    public String application_id;
    public ArrayList<FbScrapeParsed> document;
}
