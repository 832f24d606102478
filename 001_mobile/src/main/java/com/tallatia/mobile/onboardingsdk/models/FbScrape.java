/*
 * Mutable scrape state: a profile type read from the JSON key type, a path, a finished flag that
 * starts false and a visited list that starts empty.
 */
package com.tallatia.mobile.onboardingsdk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FbScrape {
    @SerializedName("type")
    @Expose
    public String typeProfile;
    public String path;
    public boolean finished = false;
    public ArrayList<String> visited = new ArrayList<>();
}
