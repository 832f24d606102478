/*
 * Gson model for the onboarding part of a session response: its state, list of steps, profile
 * identifiers and an application document identifier, each read from its own snake_case key.
 */
package com.tallatia.mobile.onboardingsdk.models.OnboardingSession;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Onboarding {

    @SerializedName("state")
    @Expose
    public String  state;
    /**
     * Kept as an untyped Gson tree, so any JSON shape under "client_data" is accepted without a
     * fixed model.
     */
    @SerializedName("client_data")
    @Expose
    public JsonElement   clientData;
    @SerializedName("steps")
    @Expose
    public List<Step> steps = null;
    @SerializedName("profile_ids")
    @Expose
    public List<Object> profileIds = null;
    @SerializedName("application_document_id")
    @Expose
    public String applicationDocumentId;

}
