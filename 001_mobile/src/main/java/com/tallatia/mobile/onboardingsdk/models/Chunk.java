/*
 * Holds one chunk's index and data and serialises them to JSON under the names "index" and "data".
 */
package com.tallatia.mobile.onboardingsdk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One piece of a chunked upload: its index in the file and its Base64 slice.
 */
public class Chunk {

    /**
     * The index is kept as a String, so it is serialised as a JSON string rather than a number.
     */
    @SerializedName("index")
    @Expose
    private String chunkIndex;

    @SerializedName("data")
    @Expose
    private String chunkData;

    public void setChunkIndex(String chunkIndex) {
        this.chunkIndex = chunkIndex;
    }

    public void setChunkData(String chunkData) {
        this.chunkData = chunkData;
    }
}
