/*
 * Exercises AuthV3ApiManager end to end against StandInServer. setUp re-points the endpoints and
 * signs in afresh. Each test then makes asynchronous calls and blocks on one Reply per call, so
 * every request completes before the next starts. The server's own record of tokens, sessions,
 * sent codes and posted bodies lets tests check effects that the listener answer alone does not
 * show.
 */
package com.tallatia.mobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.tallatia.mobile.StandIn;
import com.tallatia.mobile.StandIn.Reply;
import com.tallatia.mobile.onboardingsdk.client.TallatiaConstants;
import com.tallatia.mobile.onboardingsdk.models.OnboardingSessionVerifiedPhones;
import com.tallatia.mobile.onboardingsdk.models.ValidateApplicationId;
import com.tallatia.mobile.onboardingsdk.models.VerificationPhone;
import com.tallatia.mobile.onboardingsdk.models.VerificationsPhone;
import com.tallatia.stubs.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthV3ApiManagerTest {

    private StandInServer server;
    private Context context;
    private AuthV3ApiManager manager;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        context = RuntimeEnvironment.getApplication();
        manager = StandIn.signedIn(context);
    }

    @Test
    public void serviceTokenIsStoredAndRenewedOnceExpired() throws Exception {
        String first = manager.getServiceToken().token;
        assertFalse(manager.isTokenExpired());
        assertEquals(first, TallatiaCoreInfo.getStoredAuthv3Token().token);
        // a validity of an hour, re-based five minutes early on the local clock
        long left = TallatiaCoreInfo.getStoredAuthv3Token().expiration_time - System.currentTimeMillis() / 1000;
        // With 3600 seconds of validity less 300, at most 3300 remain. The 100-second floor
        // absorbs the time that sign-in and this test take.
        assertTrue(left > 3200 && left <= 3300);

        // Backdating the held token by one second is enough for isTokenExpired to report true.
        // This shows the manager checks the same instance that getServiceToken returned.
        manager.getServiceToken().expiration_time = System.currentTimeMillis() / 1000 - 1;
        assertTrue(manager.isTokenExpired());
        Reply renewed = new Reply();
        manager.requestAuthorizeV3ServiceToken(renewed);
        // The renewed reply carries a different token, and the manager's own token is valid again
        // afterwards.
        assertNotEquals(first, renewed.await().token.token);
        assertFalse(manager.isTokenExpired());
    }

    @Test
    public void refusedTokenReachesOnError() throws Exception {
        // Once the server expires the current token, the next call must surface 401 through
        // onError, body included.
        server.expire(manager.getServiceToken().token);
        Reply script = new Reply();
        manager.getPartnerScriptInfo("ps-demo", script);
        assertEquals(401, script.await().status);
        assertTrue(script.body.contains("service token"));
    }

    @Test
    public void plainTextErrorBodyReachesOnError() throws Exception {
        String endpoint = TallatiaConstants.AUTHORIZE_DATA_ENDPOINT;
        // The endpoint is static, so the original is saved and restored in finally. A failed
        // assertion then still leaves later tests pointed at the server.
        TallatiaConstants.AUTHORIZE_DATA_ENDPOINT = StandIn.plainTextGateway() + "authorize";
        try {
            Reply script = new Reply();
            manager.getPartnerScriptInfo("ps-demo", script);
            assertEquals(502, script.await().status);
            // The gateway's plain text arrives wrapped in JSON quotes, as a Gson string element
            // prints. So a non-JSON error body still reaches the listener.
            assertEquals("\"Bad gateway: upstream timed out\"", script.body);
            Reply application = new Reply();
            // getApplications also goes through the swapped endpoint, so it too must meet the
            // gateway's 502.
            manager.getApplications(context, "app-1001", application);
            assertEquals(502, application.await().status);
        } finally {
            TallatiaConstants.AUTHORIZE_DATA_ENDPOINT = endpoint;
        }
    }

    @Test
    public void partnerScriptWorkflowAndAuthorizeUrl() throws Exception {
        Reply script = new Reply();
        manager.getPartnerScriptInfo("ps-demo", script);
        assertEquals("https://onboarding.example.com", script.await().json().get("base_url").getAsString());
        assertEquals("#1565C0", script.json().getAsJsonObject("config").getAsJsonObject("mobile_view_config").get("primary_color").getAsString());
        // getBaseUrl gives the base_url of the script fetched just before, so it depends on that
        // call having completed.
        assertEquals("https://onboarding.example.com", manager.getBaseUrl());

        Reply workflow = new Reply();
        manager.getPartnerScriptsWorkflow("ps-demo", workflow);
        assertEquals(3, workflow.await().json().getAsJsonArray("steps").size());

        Reply url = new Reply();
        // onUrlObtained delivers the URL itself as the body, so it is compared as a string, not
        // parsed.
        manager.getAuthorizeUrl("ps-plain", manager.getServiceToken().token, url);
        assertEquals("https://plain.example.com", url.await().body);

        Reply unknown = new Reply();
        manager.getPartnerScriptInfo("ps-none", unknown);
        // An unknown script id is reported through onError with 404.
        assertEquals(404, unknown.await().status);
    }

    @Test
    public void applicationsDuplicatesAndValidation() throws Exception {
        Reply application = new Reply();
        manager.getApplications(context, "app-1001", application);
        assertEquals("submitted", application.await().json().get("status").getAsString());

        Reply query = new Reply();
        // The comma-separated field list limits the data object: asking for city and last_name
        // yields exactly those 2 entries.
        manager.getApplicationsWithQuery(context, "app-1001", "city,last_name", query);
        JsonObject data = query.await().json().getAsJsonObject("data");
        assertEquals("Manila", data.get("city").getAsString());
        assertEquals(2, data.size());

        Reply duplicate = new Reply();
        manager.getCheckDuplicateAppId(context, "app-1001", "ana@example.com", duplicate);
        assertTrue(duplicate.await().json().get("duplicate").getAsBoolean());

        ValidateApplicationId wrongPattern = new ValidateApplicationId();
        wrongPattern.setApplication_id("x-1");
        wrongPattern.setPattern("app-[0-9]+");
        Reply refused = new Reply();
        // x-1 fails app-[0-9]+, and the answer names the reason as pattern.
        manager.postValidateApplicationId(wrongPattern, refused);
        assertEquals("pattern", refused.await().json().get("reason").getAsString());

        ValidateApplicationId fresh = new ValidateApplicationId();
        fresh.setApplication_id("app-2002");
        fresh.setPattern("app-[0-9]+");
        Reply valid = new Reply();
        // app-2002 matches the same pattern and is reported valid.
        manager.postValidateApplicationId(fresh, valid);
        assertTrue(valid.await().json().get("valid").getAsBoolean());
    }

    @Test
    public void onboardingSessionInstructionsAndPhoneVerification() throws Exception {
        Reply session = new Reply();
        // The session body is sent as a raw JSON string, and its three steps come back under
        // onboarding.
        manager.postOnboardingSession("{\"partner_script_id\":\"ps-demo\",\"application_id\":\"app-c5\",\"partner_data\":{\"city\":\"Cebu\"}}", session);
        assertEquals(3, session.await().json().getAsJsonObject("onboarding").getAsJsonArray("steps").size());

        Reply instructions = new Reply();
        manager.getOnboardingLivenessTestInstructions(instructions);
        // Reply serialises the instructions model with Gson, so json() can read the list; index 1
        // is the second instruction.
        assertEquals("blink", instructions.await().json().getAsJsonArray("instructions").get(1).getAsString());

        VerificationsPhone phone = new VerificationsPhone();
        phone.setPhone_number("+639171234567");
        phone.setDevice_id("device-1");
        Reply sent = new Reply();
        manager.postVerificationsPhone(phone, sent);
        String verificationId = sent.await().json().get("phone_verification_id").getAsString();

        OnboardingSessionVerifiedPhones verified = new OnboardingSessionVerifiedPhones();
        verified.setPhone_verification_id(verificationId);
        Reply early = new Reply();
        // Attaching the phone before its code is confirmed is refused with 400. The order must be
        // send, confirm, then attach.
        manager.postOnboardingSessionVerifiedphones(verified, early);
        assertEquals(400, early.await().status);

        VerificationPhone code = new VerificationPhone();
        code.setPhone_verification_id(verificationId);
        // The code is read from the server's record of what it sent for this verification id.
        code.setVerification_code(server.sentCode(verificationId));
        Reply checked = new Reply();
        manager.putVerificationsPhone(code, checked);
        assertTrue(checked.await().json().get("verified").getAsBoolean());

        Reply added = new Reply();
        manager.postOnboardingSessionVerifiedphones(verified, added);
        assertEquals(200, added.await().status);
        // The session is looked up by the service token, which shows the verified number was
        // stored on it.
        assertEquals("+639171234567", server.session(manager.getServiceToken().token)
                .getAsJsonArray("verified_phones").get(0).getAsString());
    }

    @Test
    public void clientTokenProfileAndScraper() throws Exception {
        Reply profile = new Reply();
        // The reply echoes the provider passed in.
        manager.postProfilesClientToken("google", "{\"access_token\":\"abc\"}", "granted", profile);
        assertEquals("google", profile.await().json().get("provider").getAsString());

        Reply scraper = new Reply();
        manager.postOpenFaasFbScraper("{\"url\":\"https://social.example/ana\"}", scraper);
        assertTrue(scraper.await().json().get("success").getAsBoolean());
        // Exactly one body was posted to the scraper function, so the call was not repeated.
        assertEquals(1, server.posted("/function/fb-scraper").size());
    }
}
