/*
 * Builds the Authorization header from a VerifiMeService token and posts the given body to the
 * VerifiMe base URL plus "/files", with results going to the caller's listener.
 */
package com.tallatia.mobile.core.http;

import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener;
import com.tallatia.mobile.onboardingsdk.client.TallatiaConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the document uploader's files to the VerifiMe API, with the VerifiMe service token that
 * VerifiMeService holds.
 */
public class VerifiMeApiClient {

    public static void postVerifiMeFiles(String body, OnTallatiaQueryCompleteListener listener) {
        VerifiMeService service = new VerifiMeService(null);
        Map<String, String> headers = new HashMap<>();
        // A new VerifiMeService is built on every call, and its token goes into the header in the
        // form method=token&token=<token>.
        headers.put("Authorization", "X-QUERY-DIGEST method=token&token=" + service.getToken().token);
        TallatiaOkHttp.getInstance().query(service.buildUrl(TallatiaConstants.VERIFIME_BASEURL) + "/files",
                headers, null, body, TallatiaOkHttp.HTTP_POST, null, listener);
    }
}
