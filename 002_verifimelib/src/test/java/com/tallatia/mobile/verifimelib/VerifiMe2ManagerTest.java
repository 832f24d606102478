/*
 * Robolectric tests that drive two VerifiMe2Manager classes, one in this package and one in
 * com.tallatia.mobile.verifime, against the server that StandIn.server() starts. Each request
 * takes a Reply, whose await() waits for the answer's status and JSON. The tests then check one
 * field of each answer, how an unknown id and a changed base URL surface as statuses, and how a
 * cancelled result without data reaches a VerifiMeCallback.
 */
package com.tallatia.mobile.verifimelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.tallatia.mobile.StandIn;
import com.tallatia.mobile.StandIn.Reply;
import com.tallatia.mobile.core.TallatiaCoreInfo;
import com.tallatia.mobile.onboardingsdk.client.TallatiaConstants;
import com.tallatia.mobile.verifime.callbacks.VerifiMeCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerifiMe2ManagerTest {

    @Test
    public void verifiMeQueriesAnswerWithTheApplicationsData() throws Exception {
        StandIn.server();
        Context context = RuntimeEnvironment.getApplication();
        TallatiaCoreInfo.initCoreInfo(context);
        VerifiMe2Manager manager = VerifiMe2Manager.Companion.getInstance(context);

        Reply token = new Reply();
        manager.getVerifiMeServiceToken(token);
        // The token must come back with status 200, count as unexpired, and equal the token
        // TallatiaCoreInfo now holds, which shows the manager stores what it fetches.
        assertEquals(200, token.await().status);
        assertFalse(manager.isVerifiMeTokenExpired());
        assertEquals(token.token.token, TallatiaCoreInfo.getStoredVerifiMeToken().token);

        Reply application = new Reply();
        manager.getVerifiMeApplications("vm-app", application);
        assertEquals("Demo Bank", application.await().json().get("partner_name").getAsString());
        // The partner script id is stored some time after the application reply arrives, so the
        // test polls every 10 ms for up to 5 seconds before asserting it.
        long deadline = System.currentTimeMillis() + 5000;
        while (!"ps-demo".equals(TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_VERIFIME_PARTNER_SCRIPT_ID)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals("ps-demo", TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_VERIFIME_PARTNER_SCRIPT_ID));

        Reply themes = new Reply();
        manager.getVerifiMeApplicationsThemes("vm-app", themes);
        assertEquals("#1565C0", themes.await().json().getAsJsonObject("theme").getAsJsonObject("style").get("primary_color").getAsString());
        Reply fields = new Reply();
        manager.getVerifiMeApplicationsFields("vm-app", fields);
        assertTrue(fields.await().json().getAsJsonArray("verification_form").get(0).getAsJsonObject().get("is_required").getAsBoolean());
        Reply attachments = new Reply();
        manager.getVerifiMeApplicationsAttachments("vm-app", attachments);
        assertEquals(3, attachments.await().json().getAsJsonArray("document_groups").size());

        // An application code the server doesn't know yields status 404 in the Reply rather than
        // an exception.
        Reply unknown = new Reply();
        manager.getVerifiMeApplicationsAttachments("no-app", unknown);
        assertEquals(404, unknown.await().status);

        // VERIFIME_BASEURL is a shared static, so it is saved first and restored in finally, even
        // if the assertion fails, which keeps later tests on the normal URL.
        String verifime = TallatiaConstants.VERIFIME_BASEURL;
        TallatiaConstants.VERIFIME_BASEURL = StandIn.plainTextGateway() + "verifime";
        try {
            Reply gateway = new Reply();
            manager.getVerifiMeApplicationsAttachments("vm-app", gateway);
            // Through the plainTextGateway address, the same call must report status 502.
            assertEquals(502, gateway.await().status);
        } finally {
            TallatiaConstants.VERIFIME_BASEURL = verifime;
        }
    }

    @Test
    public void resultWithoutIntentReportsTheCancel() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> results = new ArrayList<>();
        VerifiMeCallback callback = new VerifiMeCallback() {
            @Override public void onSuccess(String applicationId) { results.add("success " + applicationId); }
            @Override public void onCanceled() { results.add("canceled"); }
        };
        // Both manager classes get RESULT_CANCELED with a null Intent. Each must call onCanceled
        // exactly once and never onSuccess, in call order.
        VerifiMe2Manager.Companion.getInstance(context).onActivityResult(VerifiMe2Manager.START_VERIFICATION, Activity.RESULT_CANCELED, null, callback);
        com.tallatia.mobile.verifime.VerifiMe2Manager.Companion.getOrCreate(context).onActivityResult(
                com.tallatia.mobile.verifime.VerifiMe2Manager.START_VERIFICATION, Activity.RESULT_CANCELED, null, callback);
        assertEquals(List.of("canceled", "canceled"), results);
    }

    @Test
    public void coreManagerQueriesTheAuthorizeApi() throws Exception {
        StandIn.server();
        Context context = RuntimeEnvironment.getApplication();
        // The manager is created only after StandIn.signedIn(context). Each check then reads one
        // field of a reply; for example, the query for "city" answers under data.city.
        StandIn.signedIn(context);
        com.tallatia.mobile.verifime.VerifiMe2Manager manager = com.tallatia.mobile.verifime.VerifiMe2Manager.Companion.getOrCreate(context);

        Reply application = new Reply();
        manager.getVerifiMeApplications("app-1001", application);
        assertEquals("submitted", application.await().json().get("status").getAsString());
        Reply query = new Reply();
        manager.getApplicationsWithQuery("app-1001", "city", query);
        assertEquals("Manila", query.await().json().getAsJsonObject("data").get("city").getAsString());
        Reply script = new Reply();
        manager.getPartnerScriptInfo("ps-demo", script);
        assertEquals("wf-demo", script.await().json().get("workflow_id").getAsString());
        Reply workflow = new Reply();
        manager.getPartnerScriptsWorkflow("ps-demo", workflow);
        assertEquals(3, workflow.await().json().getAsJsonArray("steps").size());
    }
}
