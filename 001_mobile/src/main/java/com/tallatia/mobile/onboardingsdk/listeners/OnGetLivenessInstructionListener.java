/*
 * Callbacks for fetching liveness test instructions: the parsed instructions, an error with a
 * status code and raw response, or a failure carrying the throwable.
 */
package com.tallatia.mobile.onboardingsdk.listeners;

import com.tallatia.mobile.onboardingsdk.models.LivenessTestInstructions;

public interface OnGetLivenessInstructionListener {

    void onComplete(LivenessTestInstructions livenessTestInstructions);

    void onError(int statusCode, String rawResponse);

    void onFailure(Throwable t);
}
