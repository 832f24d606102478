package com.tallatia.mobile.core.http;

/**
 * Marker interface with no methods, implemented by TallatiaOkHttp.
 */
public interface HttpClient {
}
