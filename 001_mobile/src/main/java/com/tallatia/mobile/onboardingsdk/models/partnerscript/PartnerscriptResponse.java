/*
 * Gson binds the JSON keys config and base_url to these fields. There are only getters, so the
 * values come from deserialization and stay null when a key is absent.
 */
package com.tallatia.mobile.onboardingsdk.models.partnerscript;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The partner script as the authorize API returns it: its mobile view config and the base URL
 * of its hosted pages.
 */
public class PartnerscriptResponse {

    @SerializedName("config")
    @Expose
    private Config config;

    @SerializedName("base_url")
    @Expose
    private String baseUrl;

    public Config getConfig() {
        return config;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
