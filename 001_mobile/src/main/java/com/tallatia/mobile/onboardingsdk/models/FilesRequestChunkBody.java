/*
 * Request body for a chunked file upload. It has the same metadata shape as FilesRequestBody plus
 * a list of Chunk objects and the source, encoding, algorithm and file format names. meta, chunks
 * and geoLocation are created up front, and chunks starts empty.
 */
package com.tallatia.mobile.onboardingsdk.models;

import java.util.ArrayList;

public class FilesRequestChunkBody {

    public Metadata meta;
    public ArrayList<Chunk> chunks;
    public String upload_token;
    public String search_key;
    public String source;
    public String encoding;
    public String algorithm;
    public String file_format;

    public FilesRequestChunkBody() {
        meta = new Metadata();
        chunks = new ArrayList<>();
    }



    /**
     * A separate copy of FilesRequestBody.Metadata, so changes to one type do not carry over to
     * the other.
     */
    public static class Metadata {
        public String application_code;
        public String application_id;
        public String partner_script_id;
        public String document_type_id;
        public String filetype;
        public String filename;
        public String upload_time;
        public String lenddosdk_version;
        public int file_count;
        public boolean is_id = false;
        public boolean is_video = false;
        public Location geoLocation;
        public String signatureData;

        public Metadata() {
            geoLocation = new Location();
        }

    }

    public static class Location {
        public String latitude = "";
        public String longitude = "";
    }

}
