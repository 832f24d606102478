package com.tallatia.mobile.onboardingsdk.models.OnboardingSession;

/**
 * The partner script's workflow in the session reply; nothing reads its content.
 */
public class Workflow {
}
