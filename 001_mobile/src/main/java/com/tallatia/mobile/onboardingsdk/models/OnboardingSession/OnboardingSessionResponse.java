/*
 * Top-level Gson model of a session response, grouping the onboarding state, verification data,
 * the application, the partner script and the partner name, each read from its own JSON key. Any
 * nested object missing from the JSON is left null.
 */
package com.tallatia.mobile.onboardingsdk.models.OnboardingSession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tallatia.mobile.core.models.VerificationData;

public class OnboardingSessionResponse {

    @SerializedName("onboarding")
    @Expose
    public Onboarding onboarding;

    @SerializedName("verification_data")
    @Expose
    public VerificationData verificationData;


    @SerializedName("application")
    @Expose
    public Application application;

    @SerializedName("partner_script")
    @Expose
    public PartnerScript partnerScript;
    @SerializedName("partner_name")
    @Expose
    public String partnerName;
}
