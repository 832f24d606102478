/*
 * Holds the state of one chunked upload as a plain bean. Callers fill it through setters and read
 * it back through getters, with no checks or derived values. A field left unset stays null, or
 * zero for the int fields. The listener travels with the item, so whatever advances the upload can
 * report to it without other shared state.
 */
package com.tallatia.mobile.onboardingsdk.models;

import com.tallatia.mobile.onboardingsdk.utils.OnFileUploadListener;

/**
 * One file to upload in chunks, with where its upload stands: the upload token, the index of the
 * chunk being sent and the listener told of the outcome.
 */
public class UploadItem {

    private String filePath;
    private String format;
    private String docTypeId;
    /**
     * partIndex and uploadIndex are separate ints; nothing here ties one to the other or bounds
     * either.
     */
    private int partIndex;
    private String uploadToken;
    private int uploadIndex;
    private int totalChunkSize;
    /**
     * The chunk is held by reference, and setChunkItem replaces it without touching the index
     * fields.
     */
    private ChunkItem chunkItem;
    private OnFileUploadListener fileUploadListener;
    /**
     * Coordinates are kept as strings, stored exactly as given, with no parsing or range check.
     */
    private String latitude;
    private String longitude;
    /**
     * A path kept as a plain string, like filePath; the class never opens or checks it.
     */
    private String signatureJsonPath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getDocTypeId() {
        return docTypeId;
    }

    public void setDocTypeId(String docTypeId) {
        this.docTypeId = docTypeId;
    }

    public int getPartIndex() {
        return partIndex;
    }

    public void setPartIndex(int partIndex) {
        this.partIndex = partIndex;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public int getUploadIndex() {
        return uploadIndex;
    }

    public void setUploadIndex(int uploadIndex) {
        this.uploadIndex = uploadIndex;
    }

    public void setTotalChunkSize(int totalChunkSize) {
        this.totalChunkSize = totalChunkSize;
    }

    public ChunkItem getChunkItem() {
        return chunkItem;
    }

    public void setChunkItem(ChunkItem chunkItem) {
        this.chunkItem = chunkItem;
    }

    public OnFileUploadListener getFileUploadListener() {
        return fileUploadListener;
    }

    public void setFileUploadListener(OnFileUploadListener fileUploadListener) {
        this.fileUploadListener = fileUploadListener;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSignatureJsonPath() {
        return signatureJsonPath;
    }

    public void setSignatureJsonPath(String signatureJsonPath) {
        this.signatureJsonPath = signatureJsonPath;
    }
}
