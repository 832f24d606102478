/*
 * Mutable set of options passed with a single HTTP request. A fresh instance has every flag false
 * and no content type, and BinaryApiClient's uploads set only hideRawPostData and isEventTracking.
 */
package com.tallatia.mobile.core.http;

/**
 * Object for sending quick configuration to the client.
 */
public class TallatiaHttpOptions {

    /**
     * Set to True if we want the request to be asynchronous
     */
    public boolean isAsyncCall = false;

    /**
     * Set to True to send data in POST data instead of HTTP headers.
     */
    public boolean usePostData;

    /**
     * If set to true it will allow events to be tracked on the client side if there is a error in the call
     */
    public boolean isEventTracking = false;

    /**
     * If set to true, data posted with this called will not be logged
     */
    public boolean hideRawPostData;

    /**
     * If set to true, enable following redirects for this call.
     */
    public boolean followRedirects;

    /**
     * Set the protocol Content Type in the HTTP request
     */
    private String protocolContentType;
    /**
     * Stores the value as given; null matches the state of a fresh instance.
     */
    public void setProtocolContentType(String string){protocolContentType =string;}
    public String getProtocolContentType(){return protocolContentType;}
}
