package com.tallatia.mobile.core.models;

/**
 * Plain public fields with no validation; expiration_time and timestamp default to zero.
 */
public class ServiceToken {
    /**
     * token to be used for on boarding
     */
    public String token;
    /**
     * token expiration timestamp
     */
    public long expiration_time;
    /**
     * token generation timestamp
     */
    public long timestamp;
}
