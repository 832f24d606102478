package com.tallatia.mobile.core;

/**
 * Shared constants for interacting with Api services
 *
 */
public class Constants {

    // User preferences
    public static final String USER_PREFERENCES = "com.tallatia.user_preferences";
    /**
     * Keys within the USER_PREFERENCES store; changing a name changes which entry is read.
     */
    public static final String INSTALLATION_ID = "installation_id";
    public static final String APPLICATION_ID = "application_id";
    public static final String CLIENT_ID = "client_id";

}
