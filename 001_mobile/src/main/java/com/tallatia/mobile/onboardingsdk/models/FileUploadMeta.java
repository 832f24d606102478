/*
 * Upload metadata whose fields, including is_id and is_video, are all strings that default to
 * empty rather than null.
 */
package com.tallatia.mobile.onboardingsdk.models;

public class FileUploadMeta {
    public String application_code = "";
    public String application_id = "";
    public String document_type_id = "";
    public String partner_script_id = "";
    public String is_id = "";
    public String is_video = "";
}
