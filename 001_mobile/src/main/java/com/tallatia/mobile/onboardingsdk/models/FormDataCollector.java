/*
 * Collects the partner script id, the application id, the applicant's form data, extra fields and
 * the authorization status. toJson merges the partner data with the extra fields, and
 * toVerificationDataJson serialises the form's verification data.
 */
package com.tallatia.mobile.onboardingsdk.models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tallatia.mobile.core.TallatiaCoreInfo;
import com.tallatia.mobile.verifime.models.ApplicationFormData;

/**
 * What the host hands to the authorize flow and gets back from it: the partner script and
 * application ids, the applicant's form data (sent as partner_data and verification_data), the
 * fields the flow adds, and the authorization status.
 */
public class FormDataCollector {

    private String partnerScriptId;
    private String applicationId;
    /**
     * Starting with an empty form lets toJson and toVerificationDataJson run before any form is
     * set.
     */
    private ApplicationFormData applicationFormData = new ApplicationFormData();
    private final JsonObject fields = new JsonObject();
    private AuthorizationStatus authorizationStatus;

    public String getPartnerScriptId() {
        return partnerScriptId;
    }

    public void setPartnerScriptId(String partnerScriptId) {
        this.partnerScriptId = partnerScriptId;
    }

    /**
     * The application id set by the host, else the one stored in core info, else "".
     */
    public String getApplicationId() {
        // A host-set id wins. With none set, the stored core-info id is used, and if that is also
        // null the result is "".
        String id = applicationId != null ? applicationId : TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_APPLICATION_ID);
        return id != null ? id : "";
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setApplicationFormData(ApplicationFormData applicationFormData) {
        this.applicationFormData = applicationFormData;
    }

    public AuthorizationStatus getAuthorizationStatus() {
        return authorizationStatus;
    }

    public void setAuthorizationStatus(AuthorizationStatus authorizationStatus) {
        this.authorizationStatus = authorizationStatus;
    }

    public void putField(String key, String value) {
        // Putting the same key twice keeps only the last value.
        fields.addProperty(key, value);
    }

    /** The partner data of the form with the fields put here. */
    public JsonElement toJson() {
        // The copy keeps the extra fields out of the form's own partner data.
        JsonObject json = applicationFormData.getPartnerData().deepCopy();
        for (String key : fields.keySet()) {
            // Extra fields override partner data with the same key: partner data {"a":"1"}
            // followed by putField("a","2") gives "a":"2".
            json.add(key, fields.get(key));
        }
        return json;
    }

    public JsonElement toVerificationDataJson() {
        // A default Gson omits null fields, so unset parts of the verification data are left out
        // of the tree.
        return new Gson().toJsonTree(applicationFormData.getAsVerificationData());
    }
}
