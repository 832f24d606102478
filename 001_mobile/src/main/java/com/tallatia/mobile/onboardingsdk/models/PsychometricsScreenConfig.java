/*
 * Process-wide mutable configuration for a screen: title, message, button captions, a left-button
 * flag and an image resource that defaults to R.drawable.ic_selfie_snapshots.
 */
package com.tallatia.mobile.onboardingsdk.models;

import com.tallatia.mobile.R;

public class PsychometricsScreenConfig {

    private static PsychometricsScreenConfig mInstance = null;

    public String title;
    public String message;
    public String left_button_caption;
    public String right_button_caption;
    public boolean hasLeftButton = false;
    public int image_resource = R.drawable.ic_selfie_snapshots;

    private PsychometricsScreenConfig() {
    }

    /**
     * Creates the single instance on first call. The method is synchronized, so concurrent first
     * calls share one object, and every caller then reads and writes the same public fields.
     */
    public static synchronized PsychometricsScreenConfig getInstance() {
        if (null == mInstance) {
            mInstance = new PsychometricsScreenConfig();
        }
        return mInstance;
    }
}
