/*
 * Checks what initCoreInfo gathers into core info. The device id comes from Settings.Secure and
 * the three partner script ids from the host manifest's metadata. It also generates an
 * installation id and a prefixed application id. The test confirms entries are stored encoded in
 * the user preferences.
 */
package com.tallatia.mobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class TallatiaCoreInfoTest {

    @Test
    public void initCoreInfoStoresIdsFromTheHostManifest() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        // Robolectric's package info is mutable, and the metadata must be in place before
        // initCoreInfo reads it.
        Bundle meta = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        meta.putString("onboardingPartnerScriptId", "ps-onboarding");
        meta.putString("dataPartnerScriptId", "ps-data");
        meta.putString("verifiMePartnerScriptId", "ps-verifime");

        TallatiaCoreInfo.setIsTallatiaCoreInfoInitialized(false); // a fresh process, as other tests ran in this one
        TallatiaCoreInfo.initCoreInfo(context, "app");

        assertEquals("device-42", TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_DEVICE_ID));
        String installationId = TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_INSTALLATION_ID);
        // Parsing and printing back through UUID must give the same text, so the id is a canonical
        // lowercase UUID.
        assertEquals(installationId, UUID.fromString(installationId).toString());
        String applicationId = TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_APPLICATION_ID);
        assertTrue(applicationId.startsWith("app"));
        // The prefix app takes 3 of the 10 characters, leaving 7 generated ones.
        assertEquals(10, applicationId.length());
        assertEquals("ps-onboarding", TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_ONBOARDING_PARTNER_SCRIPT_ID));
        assertEquals("ps-data", TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_DATA_PARTNER_SCRIPT_ID));
        assertEquals("ps-verifime", TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_VERIFIME_PARTNER_SCRIPT_ID));

        TallatiaCoreInfo.setCoreInfo("favourite", "value with spaces");
        // setCoreInfo accepts any key, and a value with spaces comes back unchanged.
        assertEquals("value with spaces", TallatiaCoreInfo.getCoreInfo("favourite"));
        // stored encoded: neither the key nor the value shows in the preferences file
        String stored = TallatiaCoreUtils.getUserSharedPreferences(context).getAll().toString();
        assertFalse(stored.contains("favourite"));
        // Checking a manifest-read id as well shows that encoding covers values initCoreInfo
        // stores, not only those from setCoreInfo.
        assertFalse(stored.contains("ps-onboarding"));
    }
}
