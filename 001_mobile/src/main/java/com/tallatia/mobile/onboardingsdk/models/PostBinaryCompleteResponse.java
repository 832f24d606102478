/*
 * Holds the file value from a completed binary upload's response.
 */
package com.tallatia.mobile.onboardingsdk.models;

/**
 * The binary API's answer to a completed upload: the id of the file it made.
 */
public class PostBinaryCompleteResponse {

    public String file;
}
