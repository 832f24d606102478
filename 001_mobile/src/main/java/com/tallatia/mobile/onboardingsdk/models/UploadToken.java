/*
 * A single public token string, null until set.
 */
package com.tallatia.mobile.onboardingsdk.models;

/**
 * UploadToken API response model.
 */

public class UploadToken {

    public String token;
}
