/*
 * Gson model for a step's options, holding only the "react_module_uri" string.
 */
package com.tallatia.mobile.onboardingsdk.models.OnboardingSession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Options {
    @SerializedName("react_module_uri")
    @Expose
    public String reactModuleUri;

}
