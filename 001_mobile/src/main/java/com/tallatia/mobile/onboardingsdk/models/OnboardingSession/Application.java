/*
 * Gson model carrying one value, the application identifier read from the "application_id" JSON
 * key.
 */
package com.tallatia.mobile.onboardingsdk.models.OnboardingSession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Application {

    @SerializedName("application_id")
    @Expose
    public String applicationId;

}
