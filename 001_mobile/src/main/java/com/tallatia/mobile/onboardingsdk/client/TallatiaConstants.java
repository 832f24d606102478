/*
 * Holds the SDK version string and the base addresses of the remote services as static fields
 * shared across the process.
 */
package com.tallatia.mobile.onboardingsdk.client;

public class TallatiaConstants {
    public static final String ONBOARDING_SDK_VERSION = "3.0.0-alpha01";  // Onboarding SDK version
    /**
     * Three of these addresses carry a %s placeholder that must be filled, for example with
     * String.format, before use. These fields are not final, so they can be reassigned at runtime.
     */
    public static String AUTHORIZE_DATA_ENDPOINT = "https://authorize-api%s.sdk-host.example";
    public static String BINARY_BASEURL = "https://bin-api%s.sdk-host.example";
    public static String VERIFIME_BASEURL= "https://verifime-api%s.sdk-host.example";
    public static String PSYCHOMETRICS_DATA_ENDPOINT= "https://psychometrics.sdk-host.example";  // Psychometrics Data Endpoint
    public static String OPENFAAS_BASEURL = "https://functions.staging.example";
    public static String AUTOCOMPLETE_BASEURL = "https://suggest.api.example";
    public static String TRANSLATIONS_BASEURL = "https://files.example/";
}
