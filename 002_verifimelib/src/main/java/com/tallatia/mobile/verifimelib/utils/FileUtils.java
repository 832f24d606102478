package com.tallatia.mobile.verifimelib.utils;

import android.content.Context;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.tallatia.mobile.verifime.models.VerifiMeDocumentFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * <p>File utilities class.</p>
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    private static final String CONFIGURATION_FILE = "configuration.json";

    /**
     * <p>Build a timestamped JPEG file path for a document image.</p>
     *
     * @param context         {@link Context} reference.
     * @param applicationCode Application code.
     * @param applicationId   Application ID.
     * @param group           Document group.
     * @param name            File name.
     * @return The target file, or <code>null</code> if its path cannot be resolved.
     */
    public static File getImageTypeFilename(Context context, String applicationCode, String applicationId, String group, String name) {
        // getExternalFilesDir can return null when shared storage is unavailable. The checks below
        // then fall back to internal storage.
        File path = context.getExternalFilesDir("verifime" + File.separator
                + applicationCode + File.separator
                + applicationId + File.separator
                + group);
        File file;
        // When shared storage is not mounted, the internal files directory is used even if the
        // external path resolved.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (path == null) {
                path = context.getFilesDir();
            }
        } else {
            path = context.getFilesDir();
        }
        // The result of mkdirs is ignored. If creation fails, the returned File still points into
        // a missing directory.
        if (!path.exists()) {
            path.mkdirs();
        }
        try {
            // The millisecond suffix keeps repeated captures of one name apart, e.g.
            // "front_<millis>.jpg". Two calls in the same millisecond get the same path.
            file = new File(path.getCanonicalPath() + File.separator + name + "_" + System.currentTimeMillis() + ".jpg");
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * <p>Build a timestamped PNG file path for a document image.</p>
     *
     * @param context         {@link Context} reference.
     * @param applicationCode Application code.
     * @param applicationId   Application ID.
     * @param group           Document group.
     * @param name            File name.
     * @return The target file, or <code>null</code> if its path cannot be resolved.
     */
    public static File getImageTypeFilenamePng(Context context, String applicationCode, String applicationId, String group, String name) {
        // Directory resolution is the same as in getImageTypeFilename; only the ".png" extension
        // differs.
        File path = context.getExternalFilesDir("verifime" + File.separator
                + applicationCode + File.separator
                + applicationId + File.separator
                + group);
        File file;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (path == null) {
                path = context.getFilesDir();
            }
        } else {
            path = context.getFilesDir();
        }
        if (!path.exists()) {
            path.mkdirs();
        }
        try {
            file = new File(path.getCanonicalPath() + File.separator + name + "_" + System.currentTimeMillis() + ".png");
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * <p>Build a timestamped JSON file path for a document.</p>
     *
     * @param context       {@link Context} reference.
     * @param applicationCode Application code.
     * @param applicationId   Application ID.
     * @param documentGroup   Document group.
     * @param documentName    File name.
     * @return The target file, or <code>null</code> if its path cannot be resolved.
     */
    public static File getJsonTypeFilename(Context context, String applicationCode, String applicationId, String documentGroup, String documentName) {
        // Directory resolution is the same as in getImageTypeFilename; only the ".json" extension
        // differs.
        File path = context.getExternalFilesDir("verifime" + File.separator
                + applicationCode + File.separator
                + applicationId + File.separator
                + documentGroup);
        File file;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (path == null) {
                path = context.getFilesDir();
            }
        } else {
            path = context.getFilesDir();
        }
        if (!path.exists()) {
            path.mkdirs();
        }
        try {
            file = new File(path.getCanonicalPath() + File.separator + documentName + "_" + System.currentTimeMillis() + ".json");
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * <p>Read configuration file.</p>
     *
     * @param context         {@link Context} reference.
     * @param applicationCode Application code.
     * @param applicationId   Application ID.
     * @return JSON form of configuration file.<br><code>null</code>, if no file found or it cannot be read.
     */
    public static String readConfiguration(Context context, String applicationCode, String applicationId) {
        // Both ids are sanitized the same way as in the writer, exists check and delete, so all
        // four resolve to one file name. "AB-1" and "AB1" share a file, and a null id throws
        // NullPointerException.
        applicationCode = removeNonAlphaNumeric(applicationCode);
        applicationId = removeNonAlphaNumeric(applicationId);
        String ret = null;
        try {
            // openFileInput resolves inside getFilesDir(), the same directory
            // isConfigurationFilePresent and deleteConfig build paths from.
            FileInputStream inputStream = context.openFileInput(applicationCode + "_" + applicationId + "_" + CONFIGURATION_FILE);

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString;
            StringBuilder stringBuilder = new StringBuilder();

            // readLine drops line terminators, so the lines are joined without separators.
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            bufferedReader.close();

            ret = stringBuilder.toString();
        } catch (FileNotFoundException fileNotFound) {
            ret = null;
        } catch (IOException ioException) {
            ret = null;
        }
        return ret;
    }

    /**
     * <p>Save/Update configuration file.</p>
     *
     * @param context         {@link Context} reference.
     * @param applicationCode Application code.
     * @param applicationId   Application ID.
     * @param jsonString      JSON string containing configuration information.
     * @return <code>true</code>, if file is created and saved successfully.<br><code>false</code> otherwise.
     */
    public static boolean createAndUpdateConfiguration(Context context, String applicationCode, String applicationId, String jsonString) {
        applicationCode = removeNonAlphaNumeric(applicationCode);
        applicationId = removeNonAlphaNumeric(applicationId);
        boolean isSuccess = false;
        try {
            // MODE_PRIVATE replaces any existing content instead of appending. The stream is
            // closed whether or not the write succeeds.
            try (FileOutputStream fileOutputStream = context.openFileOutput(applicationCode + "_" + applicationId + "_" + CONFIGURATION_FILE, Context.MODE_PRIVATE)) {
                // A null jsonString still leaves an empty file and returns true.
                if (jsonString != null) {
                    // getBytes() encodes with the platform default charset.
                    fileOutputStream.write(jsonString.getBytes());
                }
            }
            isSuccess = true;
        } catch (FileNotFoundException fileNotFound) {
            isSuccess = false;
        } catch (IOException ioException) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * <p>Check if the file exists.</p>
     *
     * @param context         {@link Context} reference.
     * @param applicationCode Application code.
     * @param applicationId   Application ID.
     * @return <code>true</code>, if file exist.<br><code>false</code> otherwise.
     */
    public static boolean isConfigurationFilePresent(Context context, String applicationCode, String applicationId) {
        applicationCode = removeNonAlphaNumeric(applicationCode);
        applicationId = removeNonAlphaNumeric(applicationId);
        // This path must match the name openFileOutput writes under getFilesDir(), or the check
        // reports false for an existing configuration.
        String path = context.getFilesDir().getAbsolutePath() + File.separator + applicationCode + "_" + applicationId + "_" + CONFIGURATION_FILE;
        File file = new File(path);
        return file.exists();
    }

    /**
     * <p>Delete a file.</p>
     *
     * @param configurationFilePath Path of the file to be deleted.
     * @return <code>true</code>, if targeted file is successfully deleted.<br><code>false</code> otherwise.
     */
    public static boolean deleteFile(String configurationFilePath) {
        File file = new File(configurationFilePath);
        // This returns false when nothing exists at the path, and also for a non-empty directory.
        return file.delete();
    }

    /**
     * <p>Delete configuration file.</p>
     *
     * @param context         {@link Context} reference.
     * @param applicationCode Application code.
     * @param applicationId   Application ID.
     * @return <code>true</code>, if file is deleted successfully.<br><code>false</code> otherwise.
     */
    public static boolean deleteConfig(Context context, String applicationCode, String applicationId) {
        applicationCode = removeNonAlphaNumeric(applicationCode);
        applicationId = removeNonAlphaNumeric(applicationId);
        String path = context.getFilesDir().getAbsolutePath() + File.separator + applicationCode + "_" + applicationId + "_" + CONFIGURATION_FILE;
        return deleteFile(path);
    }

    /**
     * <p>Generate JSON string for the VerifiMe Document object.</p>
     *
     * @param metaInfo   {@link VerifiMeDocumentFile} object containing uploaded document information.
     * @param file_count Document page count used for the document.
     * @return JSON string of the filled document information.
     */
    public static String generateVerifiMeFilesBody(VerifiMeDocumentFile metaInfo, int file_count){
        // metaInfo.getFilename() is treated as a readable file path, because its content is read
        // into "value".
        JsonObject meta = new JsonObject();
        meta.addProperty("application_code",metaInfo.getApplicationCode());
        meta.addProperty("application_id",metaInfo.getApplicationId());
        meta.addProperty("partner_script_id",metaInfo.getPartnerScriptId());
        meta.addProperty("document_group",metaInfo.getDocumentGroup());
        meta.addProperty("document_name",metaInfo.getDocumentName());
        meta.addProperty("filename",metaInfo.getFilename());
        // The file type comes only from the filename extension. A filename without one yields ""
        // for both "filetype" and "format".
        meta.addProperty("filetype",getFileExtension(metaInfo.getFilename()));
        meta.addProperty("file_count",file_count);
        meta.addProperty("lenddosdk_version",metaInfo.getLenddosdkVersion());

        JsonObject content = new JsonObject();
        content.addProperty("format", getFileExtension(metaInfo.getFilename()));
        content.addProperty("value",ImageUtils.getImage( new File(metaInfo.getFilename())));

        JsonObject object = new JsonObject();
        // The top level repeats the ids under different keys from "meta" ("app_code" and
        // "partnerscript_id"). Both sets must stay in step.
        object.addProperty("app_code",metaInfo.getApplicationCode());
        object.addProperty("partnerscript_id",metaInfo.getPartnerScriptId());
        object.addProperty("application_id",metaInfo.getApplicationId());
        object.addProperty("doc_type_id",metaInfo.getDocTypeId());
        object.add("meta",meta);
        object.add("content",content);

        return object.toString();
    }

    /***
     * <p>Get the file extension.</p>
     * @param filename File name.
     * @return The file extension; "" empty string if extension is not found.
     */
    private static String getFileExtension(String filename){
        // Examples: "scan.front.jpg" gives "jpg", while ".jpg" gives "" because the dot is at
        // index 0. "scan" also gives "". A null filename throws.
        int i = filename.lastIndexOf('.');
        return  i > 0 ? filename.substring(i+1) : "";
    }

    /***
     * <p>Remove non ALPHA-NUMERIC characters.</p>
     * @param input String input.
     * @return ALPHA-NUMERIC string.
     */
    private static String removeNonAlphaNumeric(String input){
        // Everything outside ASCII letters and digits is removed, including accented letters and
        // spaces, e.g. "A b-1" becomes "Ab1".
        return input.replaceAll("[^a-zA-Z0-9]", "");
    }
}
