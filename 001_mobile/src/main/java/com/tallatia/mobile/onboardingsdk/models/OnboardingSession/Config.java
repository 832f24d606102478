/*
 * Gson model for two optional flags read from "feedback_disabled" and "supervised_journey". Boxed
 * Booleans stay null when the JSON omits a key.
 */
package com.tallatia.mobile.onboardingsdk.models.OnboardingSession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Config {

    @SerializedName("feedback_disabled")
    @Expose
    public Boolean feedbackDisabled;
    @SerializedName("supervised_journey")
    @Expose
    public Boolean supervisedJourney;

}
