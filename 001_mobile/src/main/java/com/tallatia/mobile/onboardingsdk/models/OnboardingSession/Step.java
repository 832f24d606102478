/*
 * Gson model of one onboarding step: its name, its options, and boxed flags for whether it can be
 * skipped, is forced, was completed or was skipped.
 */
package com.tallatia.mobile.onboardingsdk.models.OnboardingSession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Step {

    /**
     * Boxed Booleans are null when the JSON omits the key, so unboxing them straight into a
     * boolean throws NullPointerException.
     */
    @SerializedName("can_skip")
    @Expose
    public Boolean canSkip;
    @SerializedName("completed")
    @Expose
    public Boolean completed;
    @SerializedName("forced_step")
    @Expose
    public Boolean forcedStep;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("options")
    @Expose
    public Options options;
    @SerializedName("skipped")
    @Expose
    public Boolean skipped;

}
