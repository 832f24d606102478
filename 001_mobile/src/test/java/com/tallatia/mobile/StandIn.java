/*
 * Shared test setup. One StandInServer is started lazily per JVM, and every SDK endpoint constant
 * is pointed at it on each call. It also offers a gateway that always fails and a helper that
 * signs the SDK in. Reply is a listener that turns any asynchronous SDK answer into fields a test
 * can await. Tests call server() first, then signedIn, then pass Reply instances to SDK calls and
 * block on await.
 */
package com.tallatia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tallatia.mobile.core.AuthV3ApiManager;
import com.tallatia.mobile.core.TallatiaCoreInfo;
import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener;
import com.tallatia.mobile.core.listeners.TokenListener;
import com.tallatia.mobile.core.models.ServiceToken;
import com.tallatia.mobile.datasdk.network.ServiceClient;
import com.tallatia.mobile.onboardingsdk.client.TallatiaConstants;
import com.tallatia.mobile.onboardingsdk.listeners.OnGetLivenessInstructionListener;
import com.tallatia.mobile.onboardingsdk.listeners.OnUrlObtainedListener;
import com.tallatia.mobile.onboardingsdk.models.LivenessTestInstructions;
import com.tallatia.mobile.verifime.listeners.OnVerifiMeQueryCompleteListener;
import com.tallatia.stubs.server.StandInServer;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helper: the in-process stand-in server with the SDK's settings pointed at it. */
public final class StandIn {

    private static StandInServer server;

    /**
     * Being synchronized means concurrent callers start the server only once. The endpoints are
     * reassigned on every call, not just at start, because they are static fields a test may have
     * swapped.
     */
    public static synchronized StandInServer server() throws IOException {
        if (server == null) {
            server = new StandInServer();
            // Port 0 lets the system pick a free port, so the URLs below are only known after
            // start.
            server.start(0);
        }
        TallatiaConstants.AUTHORIZE_DATA_ENDPOINT = server.url("authorize");
        TallatiaConstants.BINARY_BASEURL = server.url("binary");
        TallatiaConstants.VERIFIME_BASEURL = server.url("verifime");
        TallatiaConstants.PSYCHOMETRICS_DATA_ENDPOINT = server.url("psychometrics");
        TallatiaConstants.OPENFAAS_BASEURL = server.url("functions");
        TallatiaConstants.AUTOCOMPLETE_BASEURL = server.url("suggest");
        TallatiaConstants.TRANSLATIONS_BASEURL = server.url("files/");
        ServiceClient.Companion.setBaseUrl(server.url("data"));
        return server;
    }

    /** A proxy in front of the hosts that answers every request, after a moment, with a plain-text 502; its base URL. */
    public static String plainTextGateway() throws IOException {
        MockWebServer gateway = new MockWebServer();
        gateway.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(502).setBody("Bad gateway: upstream timed out")
                        .setHeadersDelay(300, TimeUnit.MILLISECONDS);
            }
        });
        // The gateway is bound to the loopback address on a free port. The returned URL ends in a
        // slash, so callers append a path such as authorize.
        gateway.start(InetAddress.getByName("127.0.0.1"), 0);
        return gateway.url("/").toString();
    }

    /** The SDK initialised as a host does, with a fresh service token. */
    public static AuthV3ApiManager signedIn(Context context) throws Exception {
        // Core info is set up before the manager is fetched. The method blocks until the token
        // request answers 200, so callers can use getServiceToken at once.
        TallatiaCoreInfo.initCoreInfo(context);
        AuthV3ApiManager manager = AuthV3ApiManager.getInstance(context);
        Reply token = new Reply();
        manager.requestAuthorizeV3ServiceToken(token);
        assertEquals(200, token.await().status);
        return manager;
    }

    /** One answer of the SDK to any of its listener kinds. */
    public static class Reply implements OnTallatiaQueryCompleteListener, OnVerifiMeQueryCompleteListener, TokenListener,
            OnUrlObtainedListener, OnGetLivenessInstructionListener {
        /**
         * The latch counts down once, so await returns after the first answer. It also makes the
         * public fields, written on the callback thread, visible to the thread that awaited.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        public int status;
        public String body;
        public ServiceToken token;
        public Throwable failure;

        public Reply await() throws InterruptedException {
            // Fails the test instead of hanging when no callback arrives within 20 seconds.
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            return this;
        }

        public JsonObject json() {
            // Only works for JSON-object bodies; a bare URL or a failure text fails to parse here.
            return JsonParser.parseString(body).getAsJsonObject();
        }

        private void end(int status, String body) {
            this.status = status;
            this.body = body;
            done.countDown();
        }

        @Override public void onComplete(String output) { end(200, output); }
        @Override public void onComplete(JsonElement output) { end(200, output.toString()); }
        @Override public void onError(int status, String result) { end(status, result); }
        @Override public void onError(int status, JsonElement result) { end(status, result.toString()); }
        @Override public void onUrlObtained(String url) { end(200, url); }
        @Override public void onComplete(LivenessTestInstructions instructions) { end(200, new Gson().toJson(instructions)); }
        @Override public void onSuccess(ServiceToken token) { this.token = token; end(200, token.token); }
        /**
         * Failures get status -1, so a single status check tells them apart from any HTTP code.
         */
        @Override public void onFailure(Throwable e) { failure = e; end(-1, String.valueOf(e)); }
    }
}
