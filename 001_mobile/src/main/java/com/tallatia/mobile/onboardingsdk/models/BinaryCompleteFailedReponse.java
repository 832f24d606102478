/*
 * Gson model for a failed binary-completion response, read from the upload_token and missing_index
 * JSON keys.
 */
package com.tallatia.mobile.onboardingsdk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BinaryCompleteFailedReponse {

    @SerializedName("upload_token")
    @Expose
    private String uploadToken;
    /**
     * Stays null when the key is absent from the response, so check it before iterating.
     */
    @SerializedName("missing_index")
    @Expose
    private List<Integer> missingIndex = null;

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public List<Integer> getMissingIndex() {
        return missingIndex;
    }

    public void setMissingIndex(List<Integer> missingIndex) {
        this.missingIndex = missingIndex;
    }

}
