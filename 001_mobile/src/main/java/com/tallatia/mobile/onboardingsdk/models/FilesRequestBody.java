/*
 * Request body for a single-payload file upload: file and source metadata, a content value with
 * its format, and an upload token and search key. The constructor and the Metadata constructor
 * pre-create meta, content and geoLocation, so nested access starts from non-null objects.
 */
package com.tallatia.mobile.onboardingsdk.models;

public class FilesRequestBody {

    public Metadata meta;
    public Content content;
    public String upload_token;
    public String search_key;

    public FilesRequestBody() {
        meta = new Metadata();
        content = new Content();
    }

    public static class Metadata {
        public String application_code;
        public String application_id;
        public String partner_script_id;
        public String document_type_id;
        public String filetype;
        public String filename;
        public String upload_time;
        public String lenddosdk_version;
        /**
         * Unlike in FileUploadMeta, these flags are booleans that default to false.
         */
        public boolean is_id = false;
        public boolean is_video = false;
        public Location geoLocation;
        public String signatureData;
        public int file_count;

        public Metadata() {
            geoLocation = new Location();
        }


    }

    public static class Location {
        public String latitude = "";
        public String longitude = "";
    }

    public static class Content {
        public String format;
        public String value;
    }
}
