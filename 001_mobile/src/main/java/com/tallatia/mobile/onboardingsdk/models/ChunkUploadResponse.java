/*
 * Gson model for a chunk upload result, listing the ids of chunks that succeeded and the indices
 * of chunks that failed, both as strings.
 */
package com.tallatia.mobile.onboardingsdk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChunkUploadResponse {

    @SerializedName("success_chunk_ids")
    @Expose
    private List<String> successChunkIds = null;
    /**
     * Both lists stay null when their key is missing from the JSON.
     */
    @SerializedName("failed_chunk_index")
    @Expose
    private List<String> failedChunkIndex = null;

    public List<String> getSuccessChunkIds() {
        return successChunkIds;
    }

    public void setSuccessChunkIds(List<String> successChunkIds) {
        this.successChunkIds = successChunkIds;
    }

    public List<String> getFailedChunkIndex() {
        return failedChunkIndex;
    }

    public void setFailedChunkIndex(List<String> failedChunkIndex) {
        this.failedChunkIndex = failedChunkIndex;
    }

}
