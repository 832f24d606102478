/*
 * Callbacks for an autocomplete request: success with a string list, an error with a status code
 * and raw response, or a thrown failure.
 */
package com.tallatia.mobile.onboardingsdk.listeners;

import java.util.ArrayList;

public interface OnAutoCompleteSuccessListener {

    void onAutoCompleteSuccess(ArrayList<String> documentsToDelete);

    void onAutoCompleteError(int statusCode, String rawResponse);

    void onAutoCompleteFailure(Throwable t);
}
