/*
 * Sign-in request body carrying id, refresh and access tokens, a client id and an OAuth version
 * string.
 */
package com.tallatia.mobile.onboardingsdk.models;

public class NetworkProfileSigninBody {
    public String id_token;
    public String refresh_token;
    public String client_id;
    public String access_token;
    public String oauth_version;
}
