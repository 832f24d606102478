/*
 * Mutable holder for a client id and a reason string, reached through camel-case accessors over
 * snake-case fields.
 */
package com.tallatia.mobile.onboardingsdk.models;

/**
 * AuthorizationStatus access model
 */

public class AuthorizationStatus {

    private String client_id;

    private String reason;

    public AuthorizationStatus() {
    }

    public void setClientId(String clientId) {
        this.client_id = clientId;
    }

    public String getClientId() {
        return this.client_id;
    }


    public String getReason() {
        return this.reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
