/*
 * Checks how FormDataCollector turns an application form into JSON. A UserApplicationFormData
 * becomes verification data with nested name, phone, government id and address objects. An EFL
 * form set later replaces it and feeds toJson, and fields added with putField also appear in
 * toJson.
 */
package com.tallatia.mobile.onboardingsdk.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.tallatia.mobile.verifime.models.TallatiaEFLApplicationFormData;
import com.tallatia.mobile.verifime.models.UserApplicationFormData;

import org.junit.Test;

public class FormDataCollectorTest {

    @Test
    public void applicationFormDataBecomesVerificationAndPartnerData() {
        UserApplicationFormData form = new UserApplicationFormData();
        form.setNameFirst("Ana");
        form.setNameLast("Reyes");
        form.setMobileNumber("9171234567");
        form.setMobileNumberCountryCode(63);
        form.setNationalId("123456789");
        form.setHasHomeAddress(true);
        form.setHomeAddressCity("Manila");
        FormDataCollector collector = new FormDataCollector();
        collector.setApplicationFormData(form);
        collector.putField("url", "https://onboarding.example.com/done");

        JsonObject verification = collector.toVerificationDataJson().getAsJsonObject();
        assertEquals("Ana", verification.getAsJsonObject("name").get("first").getAsString());
        // The mobile number is built from the country code and the local number with a leading
        // plus: 63 and 9171234567 give +639171234567.
        assertEquals("+639171234567", verification.getAsJsonObject("phone").get("mobile").getAsString());
        assertEquals("nationalId", verification.getAsJsonArray("government_ids").get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("Manila", verification.getAsJsonObject("address").get("city").getAsString());
        // No email was set, so the key is left out entirely rather than written as null or empty.
        assertFalse(verification.has("email"));
        assertEquals("https://onboarding.example.com/done", collector.toJson().getAsJsonObject().get("url").getAsString());

        TallatiaEFLApplicationFormData efl = new TallatiaEFLApplicationFormData();
        efl.setNameFirst("Ben");
        efl.setLoanAmount("5000");
        // Setting a second form replaces the first; its fields then come out of toJson under names
        // such as loan_amount.
        collector.setApplicationFormData(efl);
        JsonObject partner = collector.toJson().getAsJsonObject();
        assertEquals("Ben", partner.getAsJsonObject("name").get("first").getAsString());
        assertEquals("5000", partner.get("loan_amount").getAsString());
    }
}
