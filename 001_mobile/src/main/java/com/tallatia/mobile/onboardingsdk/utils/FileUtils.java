/*
 * Turns upload data into JSON request bodies with Gson and reads the files those bodies need. The
 * whole-file path reads the named file, Base64-encodes it through getImage and base64encode, and
 * places it with metadata in a FilesRequestBody. The chunked path fills the same metadata but
 * takes ready-made chunks from the caller. Both paths read an optional signature file as text
 * through getStringFromFile and convertStreamToString. The class has no fields besides its shared
 * instance, so each call works only from its arguments.
 */
package com.tallatia.mobile.onboardingsdk.utils;

import com.google.gson.Gson;
import com.tallatia.mobile.core.Log;
import com.tallatia.mobile.datasdk.utils.Base64Codec;
import com.tallatia.mobile.onboardingsdk.models.Chunk;
import com.tallatia.mobile.onboardingsdk.models.DataSyncToken;
import com.tallatia.mobile.onboardingsdk.models.FileUploadMeta;
import com.tallatia.mobile.onboardingsdk.models.FilesRequestBody;
import com.tallatia.mobile.onboardingsdk.models.FilesRequestChunkBody;
import com.tallatia.mobile.onboardingsdk.models.ServiceUploadToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FileUtils {

    private static FileUtils instance = null;

    private FileUtils() {
        // Exists only to defeat instantiation.
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /**
     * Returns false without throwing when the file is missing or cannot be deleted; a relative
     * path is resolved against the process working directory.
     */
    public boolean deleteFile(String filename) {
        File file = new File(filename);
        return file.delete();
    }


    /**
     * Builds the JSON for a single-file upload. The filename argument is both recorded in
     * meta.filename and opened as the path to read, so it must name a readable file. The search
     * key joins the two ids: partner_script_id "12" and application_id "abc" give "12_abc".
     */
    public String generateBinaryFilesBody(String application_code, String partner_script_id,
                                          String application_id, String document_type_id, String filetype,
                                          String filename, String upload_token, String upload_time,
                                          String latitude, String longitude, String signatureFilePath) throws IOException {
        FilesRequestBody body = new FilesRequestBody();
        body.search_key = partner_script_id+"_"+application_id;
        body.meta.application_code = application_code;
        body.meta.application_id = application_id;
        body.meta.partner_script_id = partner_script_id;
        body.meta.document_type_id = document_type_id;
        body.meta.filename = filename;
        body.meta.filetype = filetype;
        body.meta.file_count = 1;
        body.meta.upload_time = upload_time;
        body.meta.geoLocation.latitude = latitude;
        body.meta.geoLocation.longitude = longitude;
        // The check is case-sensitive, so only "mp4" marks a video and "MP4" leaves is_video at
        // its default; a null filetype throws here.
        if(filetype.equals("mp4")){
            body.meta.is_video = true;
        }
        body.meta.is_id = true;
        // A signature that cannot be read is printed and skipped, which leaves signatureData unset
        // while the body is still built.
        if(signatureFilePath != null && !signatureFilePath.isEmpty()){
            try {
                body.meta.signatureData = getStringFromFile(signatureFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File file = new File(filename);
        // A file that cannot be opened or read fails the body, and so the upload.
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
        // The whole file is held in memory twice, once as bytes and once as Base64 text, which is
        // four characters for every three bytes.
        String content = getImage(bis,file);
        body.upload_token = upload_token;
        body.content.format = filetype;
        body.content.value = content;
        Gson gson = new Gson();
        return gson.toJson(body);
    }

    /**
     * Builds the JSON for a chunked upload with the same meta fields as generateBinaryFilesBody
     * but reads no file content. The chunks list is sent as given, along with the caller's
     * encoding, algorithm and file_format. Only the signature file is read, and a failure there is
     * printed and skipped, so no IOException is declared.
     */
    public String generateBinaryFilesChunkBody(String application_code, String partner_script_id,
                                          String application_id, String document_type_id, String filetype,
                                          String filename, String upload_token, String upload_time,
                                          String latitude, String longitude, String signatureFilePath,
                                          String encoding, String algorithm, String file_format,
                                          ArrayList<Chunk> chunks) {
        FilesRequestChunkBody body = new FilesRequestChunkBody();
        body.meta.application_code = application_code;
        body.meta.application_id = application_id;
        body.meta.partner_script_id = partner_script_id;
        body.meta.document_type_id = document_type_id;
        body.meta.filename = filename;
        body.meta.filetype = filetype;
        body.meta.file_count = 1;
        body.meta.upload_time = upload_time;
        body.meta.geoLocation.latitude = latitude;
        body.meta.geoLocation.longitude = longitude;
        if(filetype.equals("mp4")){
            body.meta.is_video = true;
        }
        body.meta.is_id = true;
        if(signatureFilePath != null && !signatureFilePath.isEmpty()){
            try {
                body.meta.signatureData = getStringFromFile(signatureFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        body.search_key = partner_script_id+"_"+application_id;
        // This is a fixed platform tag; generateBinaryFilesBody sets no source.
        body.source = "android";
        body.upload_token = upload_token;
        body.encoding = encoding;
        body.algorithm = algorithm;
        body.file_format = file_format;
        body.chunks = chunks;
        Gson gson = new Gson();
        return gson.toJson(body);
    }

    public String generateServiceUploadTokenBody(ServiceUploadToken serviceUploadToken) {
        Gson gson = new Gson();
        String body = gson.toJson(serviceUploadToken);
        // The complete serialized token body goes to the debug log, tagged with the method name.
        Log.d("generateServiceUploadTokenBody", body);
        return body;
    }

    public String generateDataSyncTokenBody(DataSyncToken dataSyncToken) {
        Gson gson = new Gson();
        String body = gson.toJson(dataSyncToken);
        Log.d("generateDataSyncTokenBody", body);
        return body;
    }

    public final String base64encode(byte[] bytes) {
        return Base64Codec.encode(bytes);
    }

    /**
     * Sizes the buffer from file.length() cast to int and fills it with one read call. The stream
     * is closed in finally whether or not the read succeeded. If the read throws, so does this.
     */
    public String getImage(BufferedInputStream bis, File file) throws IOException {
        // Get the size of the file
        byte[] bytes = new byte[(int)file.length()];
        try {
            bis.read(bytes, 0, bytes.length);
        }finally {
            try {
                if(bis != null){
                    bis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return base64encode(bytes);
    }

    /**
     * Reads line by line with the platform default charset and appends "\n" after each line. So
     * "a\r\nb" becomes "a\nb\n", and an empty stream gives "". Closing the reader also closes the
     * passed stream.
     */
    public String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Try-with-resources closes the file stream even when reading fails; the IOException still
     * reaches the caller.
     */
    public String getStringFromFile (String filePath) throws IOException{
        File fl = new File(filePath);
        try (FileInputStream fin = new FileInputStream(fl)) {
            return convertStreamToString(fin);
        }
    }

    /**
     * Copies the six values into a new FileUploadMeta without checks; here is_id and is_video
     * arrive as strings from the caller.
     */
    public FileUploadMeta generateFileUploadMeta(String application_code, String application_id, String document_type_id, String partner_script_id,
                                                 String is_id, String is_video) {
        FileUploadMeta meta = new FileUploadMeta();
        meta.application_code = application_code;
        meta.application_id = application_id;
        meta.document_type_id = document_type_id;
        meta.partner_script_id = partner_script_id;
        meta.is_id = is_id;
        meta.is_video = is_video;
        return meta;
    }
}
