/*
 * Gson model for a sync token: a sync id, a source, upload metadata, a part index, encoding and
 * algorithm names, the full hash, the file size and one hash per part. Its shape matches what
 * ChunkItem produces, which is a full-text hash, a byte length and an ordered list of part hashes.
 */
package com.tallatia.mobile.onboardingsdk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataSyncToken {
    @SerializedName("sync_id")
    @Expose
    private String syncId;

    @SerializedName("source")
    @Expose
    private String source;

    @SerializedName("meta")
    @Expose
    private FileUploadMeta meta;

    /**
     * Boxed Integer, so it stays null when not set, unlike fileSize, which defaults to 0.
     */
    @SerializedName("part_index")
    @Expose
    private Integer partIndex;

    @SerializedName("encoding")
    @Expose
    private String encoding;

    @SerializedName("algorithm")
    @Expose
    private String algorithm;

    @SerializedName("full_hash")
    @Expose
    private String fullHash;

    /**
     * An int, so an absent key reads as 0.
     */
    @SerializedName("file_size")
    @Expose
    private int fileSize;

    /**
     * Null until set or present in the JSON.
     */
    @SerializedName("part_hashes")
    @Expose
    private List<String> partHashes = null;

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public FileUploadMeta getMeta() {
        return meta;
    }

    public void setMeta(FileUploadMeta meta) {
        this.meta = meta;
    }

    public Integer getPartIndex() {
        return partIndex;
    }

    public void setPartIndex(Integer partIndex) {
        this.partIndex = partIndex;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getFullHash() {
        return fullHash;
    }

    public void setFullHash(String fullHash) {
        this.fullHash = fullHash;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public List<String> getPartHashes() {
        return partHashes;
    }

    public void setPartHashes(List<String> partHashes) {
        this.partHashes = partHashes;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
