/*
 * Callback contract for a VerifiMe query, whose results arrive as Gson JSON elements rather than
 * typed models.
 */
package com.tallatia.mobile.verifime.listeners;

import com.google.gson.JsonElement;

/**
 * onComplete receives the parsed response body; onError the status code with the parsed error
 * body; onFailure the thrown exception instead.
 */
public interface OnVerifiMeQueryCompleteListener {

    void onComplete(JsonElement output);

    void onError(int status, JsonElement result);

    void onFailure(Throwable e);
}
