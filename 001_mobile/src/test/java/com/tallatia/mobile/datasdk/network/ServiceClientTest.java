/*
 * Exercises ServiceClient against a local StandInServer under Robolectric. Each test first gets a
 * service token through verifyInstallation, then calls the data API. It checks both what the
 * listener answered and what the server recorded as posted. One Answer object implements every
 * listener interface the client uses and funnels each callback into a single CompletableFuture, so
 * a test can call a client method and then block in await until a result, an error code or a
 * failure arrives. The analytics test polls the server's posted list instead, because tracking
 * gives no callback.
 */
package com.tallatia.mobile.datasdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tallatia.mobile.StandIn;
import com.tallatia.mobile.core.TallatiaCoreInfo;
import com.tallatia.mobile.datasdk.DataManager;
import com.tallatia.mobile.datasdk.core.analytics.ActionData;
import com.tallatia.mobile.datasdk.core.analytics.AnalyticsTracker;
import com.tallatia.mobile.datasdk.listeners.AnalyticsCallback;
import com.tallatia.mobile.datasdk.listeners.DataUploadListener;
import com.tallatia.mobile.datasdk.listeners.LongResultListener;
import com.tallatia.mobile.datasdk.listeners.StringResponseListener;
import com.tallatia.mobile.datasdk.listeners.StringResultListener;
import com.tallatia.stubs.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServiceClientTest {

    /**
     * Recreated in setUp for each test; the tests read posted(path) as a list of the bodies
     * received on that path, with earlier posts at lower indexes.
     */
    private StandInServer server;
    private Context context;
    private ServiceClient client;

    /** Every data API listener kind, ending in the answer's text or "error CODE". */
    private static class Answer implements StringResultListener, StringResponseListener, LongResultListener, DataUploadListener, AnalyticsCallback {
        /**
         * A CompletableFuture completes only once, so the first callback wins and any later one is
         * ignored; each Answer therefore serves a single client call.
         */
        final CompletableFuture<String> done = new CompletableFuture<>();

        @Override public void onSuccess(String result) { done.complete(result); }
        @Override public void onProgress(long value) { done.complete(String.valueOf(value)); }
        /**
         * Joins the count and the whole JSON body with a space, so a count of 2 gives text
         * starting "2 {", which is what the sendData check looks for.
         */
        @Override public void onResponse(String tag, JsonObject response, int count) { done.complete(count + " " + response); }
        /**
         * Expects the body to carry a "response" member; without it, get returns null and
         * getAsString throws inside the callback, leaving the future open until await times out.
         */
        @Override public void onSuccess(String tag, JsonObject response) { done.complete(response.get("response").getAsString()); }
        /**
         * All three error callbacks reduce to "error " plus the code, so tests compare strings
         * such as "error 403" without caring which listener interface fired.
         */
        @Override public void onError(int code, String response) { done.complete("error " + code); }
        @Override public void onError(String tag, int code, String response) { done.complete("error " + code); }
        @Override public void onUploadError(String tag, int code, String response, int count) { done.complete("error " + code); }
        /**
         * Failures complete the future exceptionally, so await rethrows them wrapped in an
         * ExecutionException and the test fails with that cause.
         */
        @Override public void onFailure(Throwable throwable) { done.completeExceptionally(throwable); }
        @Override public void onRequestFailed(Throwable throwable, int count) { done.completeExceptionally(throwable); }

        String await() throws Exception {
            // Waits at most 20 seconds, so a call that never answers ends in a TimeoutException
            // instead of hanging the run.
            return done.get(20, TimeUnit.SECONDS);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Core info is initialised with the application context before the ServiceClient is
        // constructed, so the client is always built after it.
        server = StandIn.server();
        context = RuntimeEnvironment.getApplication();
        TallatiaCoreInfo.initCoreInfo(context);
        client = new ServiceClient(context);
    }

    /**
     * Returns whatever the listener produced: the token when the installation is accepted, or
     * "error CODE" when the server refuses, as with "ps-unknown" below.
     */
    private String serviceToken(String partnerScriptId) throws Exception {
        Answer answer = new Answer();
        client.verifyInstallation(partnerScriptId, "installation-1", "device-1", "app-1", answer);
        return answer.await();
    }

    @Test
    public void dataApiCallsReachTheServer() throws Exception {
        // Every later call reuses this token, and the indexes used with posted below depend on the
        // calls running in this order within one test.
        String token = serviceToken("ps-demo");

        Answer status = new Answer();
        client.fetchStatus(status);
        // Status arrives as seconds since the epoch, so the local clock in milliseconds is divided
        // by 1000 and the two must differ by less than a minute.
        assertTrue(Math.abs(Long.parseLong(status.await()) - System.currentTimeMillis() / 1000) < 60);

        JsonObject data = new JsonObject();
        JsonArray details = new JsonArray();
        details.add("memory");
        details.add("exif");
        data.add("details", details);
        Answer sent = new Answer();
        client.sendData("device", token, data, sent);
        // sendData answers through onResponse, so the text is the count, a space and the JSON
        // body.
        assertTrue(sent.await().startsWith("2 {"));
        // The first body posted to /mobile/Data carries a version field added by the client, and
        // the test pins its exact value.
        JsonObject stored = server.posted("/mobile/Data").get(0).getAsJsonObject();
        assertEquals("3.0.0-alpha01", stored.get("version").getAsString());

        Answer partnerToken = new Answer();
        // Extra data given as a JSON object is stored as an object under extra_data, so its scope
        // reads back directly.
        client.sendPartnerToken(token, "access-1", "google", "", "bearer", "{\"scope\":\"email\"}", 1800000000L, partnerToken);
        partnerToken.await();
        JsonObject keptToken = server.posted("/mobile/PartnerToken").get(0).getAsJsonObject();
        assertEquals("email", keptToken.getAsJsonObject("extra_data").get("scope").getAsString());
        Answer scopes = new Answer();
        // Extra data given as a JSON array is wrapped instead and appears as
        // extra_data.extra_data, here holding its two elements.
        client.sendPartnerToken(token, "access-2", "google", "", "bearer", "[\"email\",\"profile\"]", 1800000000L, scopes);
        scopes.await();
        JsonObject keptScopes = server.posted("/mobile/PartnerToken").get(1).getAsJsonObject();
        assertEquals(2, keptScopes.getAsJsonObject("extra_data").getAsJsonArray("extra_data").size());

        Answer submitted = new Answer();
        // The answer text is itself JSON and is parsed again to read status: submitting gives
        // "submitted", and completing the same application id pa-1 gives "complete".
        client.submitPartnerApplication("application", token, "{\"application_id\":\"pa-1\",\"loan\":500}", submitted);
        assertEquals("submitted", JsonParser.parseString(submitted.await()).getAsJsonObject().get("status").getAsString());
        Answer completed = new Answer();
        client.completePartnerApplication("application", token, "pa-1", completed);
        assertEquals("complete", JsonParser.parseString(completed.await()).getAsJsonObject().get("status").getAsString());

        Answer analytics = new Answer();
        client.sendFormFillingAnalytics("form", token, new JsonObject(), analytics);
        analytics.await();
        // Form-filling analytics go to the same /mobile/Data path as sendData, arriving second,
        // and are told apart by their type field.
        assertEquals("formfilling_analytics", server.posted("/mobile/Data").get(1).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void refusedInstallationCheckReachesOnError() throws Exception {
        // An unknown partner script is refused with 403 through onError, and a token the server
        // never issued is refused with 401.
        assertEquals("error 403", serviceToken("ps-unknown"));
        Answer refused = new Answer();
        client.sendData("device", "not-a-token", new JsonObject(), refused);
        assertEquals("error 401", refused.await());
    }

    @Test
    public void trackedEventCarriesTheVisitorData() throws Exception {
        // The tracker is a singleton that needs init and a DataManager before trackEvent; the
        // event then goes to /services/Stats without any callback.
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.init(context, "app-7", "production");
        tracker.setDataManager(DataManager.getInstance(context));
        ActionData data = new ActionData("android_test_event");
        data.setEventProperty("step", "one");
        // Counting the posts first makes the new event the one at index before, even if the path
        // already holds earlier posts.
        int before = server.posted("/services/Stats").size();
        tracker.trackEvent(context, data, "ps-demo");

        // Polls every 20 ms for up to 10 seconds; if nothing arrives by then, get(before) fails
        // with an index error instead of waiting longer.
        long deadline = System.currentTimeMillis() + 10000;
        while (server.posted("/services/Stats").size() == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        JsonObject event = server.posted("/services/Stats").get(before).getAsJsonObject();
        assertEquals("android_test_event", event.get("event").getAsString());
        assertEquals("one", event.getAsJsonObject("properties").get("step").getAsString());
        // The event carries the client id given to init, the partner script id passed to
        // trackEvent, and Android facts about the host app.
        assertEquals("app-7", event.get("client_id").getAsString());
        assertEquals("ps-demo", event.get("partner_script_id").getAsString());
        assertEquals(context.getPackageName(), event.getAsJsonObject("android").get("package_name").getAsString());
        assertEquals("Tallatia SDK", event.getAsJsonObject("android").get("app_name").getAsString());
    }
}
