package com.tallatia.mobile.datasdk;

/**
 * Constants specific to Tallatia Mobile Data Sdk
 *
 */
public class Constants {

    // Data keys - Metadata
    public static final String ANDROID_DATA_VERSION = "datasdk_version";

    /**
     * These names must stay unique, since equal strings would collide as keys.
     */
    public static final String SMS_SENT = "sms_sent";
    public static final String PHONE_MODEL_SENT = "phone_model_sent";

}
