/*
 * Gson model of partner-level settings: identity and branding strings, country and language
 * choices with their supported lists, custom contents, a flags object, a workflow identifier and
 * object, a base URL and a session-management flag. Every field is public and filled directly by
 * Gson from its snake_case key.
 */
package com.tallatia.mobile.onboardingsdk.models.OnboardingSession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PartnerScript {

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("application_name")
    @Expose
    public String applicationName;
    @SerializedName("brand")
    @Expose
    public String brand;
    @SerializedName("image")
    @Expose
    public String image;
    @SerializedName("country")
    @Expose
    public String country;
    /**
     * Starts null and stays null when the JSON lacks the key, so callers must check before
     * iterating; the same holds for the other lists here.
     */
    @SerializedName("supported_countries")
    @Expose
    public List<String> supportedCountries = null;
    @SerializedName("language")
    @Expose
    public String language;
    @SerializedName("languages")
    @Expose
    public List<String> languages = null;
    @SerializedName("custom_contents")
    @Expose
    public List<Object> customContents = null;
    /**
     * Resolves to the Config of this same package, the one with the feedback and
     * supervised-journey flags, not the partnerscript Config, since nothing imports the latter.
     */
    @SerializedName("config")
    @Expose
    public Config config;
    @SerializedName("workflow_id")
    @Expose
    public String workflowId;
    @SerializedName("base_url")
    @Expose
    public String baseUrl;
    @SerializedName("session_management_extension")
    @Expose
    public Boolean sessionManagementExtension;
    @SerializedName("workflow")
    @Expose
    public Workflow workflow;
}
