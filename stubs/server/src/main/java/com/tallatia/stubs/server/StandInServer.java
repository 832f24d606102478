/*
 * Stand-in for the SDK's backend, which cannot be had here: one small HTTP and WebSocket server
 * on 127.0.0.1 that does the work of each endpoint the SDK calls. Each backend host of the SDK is
 * a path prefix here: /authorize (authorize API and its websocket), /binary (file uploads),
 * /data (the data API), /verifime (the VerifiMe API), /psychometrics, /functions (the profile scraper: a plain answer), /suggest (autocomplete) and
 * /files (translation files). Seed data: stand-in-seed.json.
 * Start: StandInServer [port] (0 or none = any free port); tests start it in-process.
 */
package com.tallatia.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StandInServer {

    /** Seconds a service token stays valid. */
    static final long TOKEN_VALIDITY = 3600;

    static final Gson GSON = new Gson();

    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    /** service token -> expiration, epoch seconds */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** service token -> its onboarding session */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> applications = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> phoneVerifications = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> partnerApplications = new ConcurrentHashMap<>();
    /** Bodies posted to the endpoints that only keep what they get, by path. */
    private final Map<String, JsonArray> posted = new ConcurrentHashMap<>();
    final UploadStore uploads = new UploadStore();

    public StandInServer() {
        seed = JsonParser.parseReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/stand-in-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> app : seed.getAsJsonObject("applications").entrySet()) {
            applications.put(app.getKey(), app.getValue().getAsJsonObject());
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = new StandInServer();
        standIn.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server listening on " + standIn.url(""));
    }

    public void start(int port) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return route(request);
                } catch (RuntimeException e) {
                    return json(400, message("Bad request: " + e));
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** Base URL of one of the hosts, e.g. url("authorize"). */
    public String url(String service) {
        return "http://127.0.0.1:" + server.getPort() + "/" + service;
    }

    /** The one-time code the stand-in "texted" for a phone verification. */
    public String sentCode(String phoneVerificationId) {
        return phoneVerifications.get(phoneVerificationId).get("code").getAsString();
    }

    /** What was posted to an endpoint that only keeps its bodies, e.g. "/onboarding/attachments". */
    public JsonArray posted(String path) {
        return posted.getOrDefault(path, new JsonArray());
    }

    public JsonObject session(String serviceToken) {
        return sessions.get(serviceToken);
    }

    /** Makes a token count as expired, as the clock would. */
    public void expire(String serviceToken) {
        tokens.put(serviceToken, 0L);
    }

    private MockResponse route(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        List<String> segments = url.pathSegments();
        String path = "/" + String.join("/", segments.subList(1, segments.size()));
        String call = request.getMethod() + " " + path;
        String contentType = request.getHeader("Content-Type");
        JsonObject body = request.getBodySize() > 0 && contentType != null && contentType.startsWith("application/json")
                ? JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject() : new JsonObject();
        switch (segments.get(0)) {
            case "authorize":
                if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
                    // Answered after a short pause, as a remote host would: Scarlet 0.1.12 starts
                    // the connection before it listens for its opening, and an instant answer
                    // on this machine can open the socket in between, leaving its state stuck.
                    return new MockResponse().withWebSocketUpgrade(new UploadCheckSocket())
                            .setHeadersDelay(50, TimeUnit.MILLISECONDS);
                }
                return authorize(call, segments, url, body, tokenOf(request.getHeader("Authorization")));
            case "binary":
                return binary(call, body, tokenOf(request.getHeader("Authorization")));
            case "data":
                return data(call, id(segments), body, url.queryParameter("service_token"));
            case "verifime":
                return verifime(call, segments, body, tokenOf(request.getHeader("Authorization")));
            case "psychometrics":
                if (call.equals("GET /healthcheck")) {
                    return json(200, status("ok"));
                }
                if (call.equals("POST /service/selfies")) {
                    return valid(tokenOf(request.getHeader("Authorization"))) ? keep(path, body) : unauthorized();
                }
                break;
            case "functions":
                if (call.equals("POST /function/fb-scraper")) {
                    return keep(path, body);
                }
                break;
            case "suggest":
                if (segments.size() == 5 && segments.get(1).equals("autocomplete")) {
                    return suggestions(segments.get(2) + "/" + segments.get(3) + "/" + segments.get(4), url.queryParameter("q"));
                }
                break;
            case "files":
                if (segments.size() == 3 && segments.get(1).equals("translations") && segments.get(2).endsWith(".json")) {
                    JsonElement translation = seed.getAsJsonObject("translations").get(segments.get(2).replace(".json", ""));
                    return translation == null ? json(404, message("No such translation")) : json(200, translation);
                }
                break;
        }
        return json(404, message("No such endpoint: " + request.getMethod() + " " + url.encodedPath()));
    }

    private MockResponse authorize(String call, List<String> segments, HttpUrl url, JsonObject body, String token) {
        if (call.equals("GET /service/token")) {
            return json(200, issueToken());
        }
        if (call.equals("POST /service/data_sync_token")) {
            return json(200, uploads.issue(body, true));
        }
        if (call.equals("POST /service/data_sync")) {
            return keep("/service/data_sync", body);
        }
        if (!valid(token)) {
            return unauthorized();
        }
        String id = id(segments);
        JsonObject session = sessions.get(token);
        if (call.startsWith("GET /partnerscripts/workflow/")) {
            JsonObject script = seed.getAsJsonObject("partner_scripts").getAsJsonObject(id);
            return script == null ? json(404, message("No such partner script"))
                    : json(200, seed.getAsJsonObject("workflows").get(script.get("workflow_id").getAsString()));
        }
        if (call.startsWith("GET /partnerscripts/")) {
            JsonElement script = seed.getAsJsonObject("partner_scripts").get(id);
            return script == null ? json(404, message("No such partner script")) : json(200, script);
        }
        if (call.startsWith("GET /onboarding/workflows/")) {
            JsonElement workflow = seed.getAsJsonObject("workflows").get(id);
            return workflow == null ? json(404, message("No such workflow")) : json(200, workflow);
        }
        if (call.startsWith("GET /applications/")) {
            return application(id, url.queryParameter("q"));
        }
        if (call.startsWith("GET /service/checkDuplicateAppId/")) {
            String appId = segments.get(segments.size() - 2);
            JsonObject answer = new JsonObject();
            answer.addProperty("application_id", appId);
            answer.addProperty("duplicate", applications.containsKey(appId));
            return json(200, answer);
        }
        if (call.startsWith("POST /profiles/client_token/")) {
            JsonObject profile = new JsonObject();
            profile.addProperty("provider", id);
            profile.addProperty("profile_id", UUID.randomUUID().toString());
            return json(200, profile);
        }
        switch (call) {
            case "POST /validate/application_id":
                return validateApplicationId(body);
            case "POST /onboarding/session":
                return startSession(token, body);
            case "GET /onboarding/liveness_test_instructions":
                JsonObject instructions = new JsonObject();
                instructions.add("instructions", seed.get("liveness_instructions"));
                return json(200, instructions);
            case "POST /service/upload_token":
                return json(200, uploads.issue(body, false));
            case "GET /service/upload_token":
                return json(200, uploads.issue(new JsonObject(), false));
            case "POST /verifications/phone":
                return startPhoneVerification(body);
            case "PUT /verifications/phone":
                return checkPhoneVerification(body);
        }
        if (session == null) {
            return json(409, message("No onboarding session for this token"));
        }
        switch (call) {
            case "GET /onboarding/session/steps":
                return json(200, session.get("steps"));
            case "POST /onboarding/session/completed":
                session.addProperty("state", "completed");
                applications.get(session.get("application_id").getAsString()).addProperty("status", "completed");
                return json(200, session);
            case "POST /onboarding/upload_complete":
                JsonObject file = uploads.completedFile(body.get("upload_token").getAsString());
                if (file == null) {
                    return json(400, message("Upload is not complete"));
                }
                session.getAsJsonArray("uploads").add(file.get("file"));
                return json(200, file);
            case "POST /onboarding/upload_step_complete":
                for (JsonElement step : session.getAsJsonArray("steps")) {
                    if (!step.getAsJsonObject().get("completed").getAsBoolean()) {
                        step.getAsJsonObject().addProperty("completed", true);
                        return json(200, step);
                    }
                }
                return json(409, message("All steps are complete"));
            case "POST /onboarding/attachments":
                return keep("/onboarding/attachments", body);
            case "POST /onboarding/session/verifiedphones":
                JsonObject verification = phoneVerifications.get(body.get("phone_verification_id").getAsString());
                if (verification == null || !verification.get("verified").getAsBoolean()) {
                    return json(400, message("Phone is not verified"));
                }
                session.getAsJsonArray("verified_phones").add(verification.get("phone_number"));
                return json(200, status("verified"));
        }
        return json(404, message("No such endpoint: " + call));
    }

    /** The data API; its calls carry the service token as a query parameter. */
    private MockResponse data(String call, String id, JsonObject body, String token) {
        if (call.equals("GET /Status")) {
            JsonObject status = new JsonObject();
            status.addProperty("timestamp", System.currentTimeMillis() / 1000);
            return json(200, status);
        }
        if (call.equals("POST /services/Stats")) {
            return keep("/services/Stats", body);
        }
        if (call.equals("POST /service_token/VerifymeInstallation")) {
            if (!seed.getAsJsonObject("partner_scripts").has(body.get("partner_script_id").getAsString())) {
                return json(403, message("Unknown partner script"));
            }
            JsonObject answer = new JsonObject();
            answer.add("service_token", issueToken().get("token"));
            return json(200, answer);
        }
        if (!valid(token)) {
            return unauthorized();
        }
        switch (call) {
            case "POST /mobile/Data":
            case "POST /mobile/PartnerToken":
                return keep(call.substring(5), body);
            case "POST /application/Partner":
                String appId = body.has("application_id") ? body.get("application_id").getAsString() : UUID.randomUUID().toString();
                body.addProperty("application_id", appId);
                body.addProperty("status", "submitted");
                partnerApplications.put(appId, body);
                return json(200, body);
        }
        if (call.startsWith("PUT /application/Partner/")) {
            JsonObject application = partnerApplications.get(id);
            if (application == null) {
                return json(404, message("No such application"));
            }
            application.add("status", body.get("status"));
            return json(200, application);
        }
        return json(404, message("No such endpoint: " + call));
    }

    /** The VerifiMe API: an application's data, themes, fields and attachments, and its uploads. */
    private MockResponse verifime(String call, List<String> segments, JsonObject body, String token) {
        if (call.equals("GET /service/token")) {
            return json(200, issueToken());
        }
        if (!valid(token)) {
            return unauthorized();
        }
        if (call.equals("POST /files")) {
            return keep("/verifime/files", body);
        }
        JsonObject application = segments.size() >= 3 && segments.get(1).equals("applications")
                ? seed.getAsJsonObject("verifime_applications").getAsJsonObject(segments.get(2)) : null;
        if (application == null || !call.startsWith("GET ")) {
            return json(404, message("No such application"));
        }
        return json(200, application.get(segments.size() == 3 ? "application" : segments.get(3)));
    }

    private static String id(List<String> segments) {
        return segments.get(segments.size() - 1);
    }

    private MockResponse binary(String call, JsonObject body, String token) {
        if (call.equals("GET /healthcheck")) {
            return json(200, status("ok"));
        }
        String uploadToken = body.has("upload_token") ? body.get("upload_token").getAsString() : "";
        if (!valid(token) && !uploads.isDataSync(uploadToken)) {
            return unauthorized();
        }
        if (call.equals("POST /files")) {
            return body.has("chunks") ? uploads.storeChunks(uploadToken, body.getAsJsonArray("chunks"))
                    : uploads.storeWhole(uploadToken, body.getAsJsonObject("content"));
        }
        if (call.equals("POST /complete")) {
            return uploads.complete(uploadToken);
        }
        return json(404, message("No such endpoint: " + call));
    }

    private JsonObject issueToken() {
        long now = System.currentTimeMillis() / 1000;
        String token = UUID.randomUUID().toString();
        tokens.put(token, now + TOKEN_VALIDITY);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.addProperty("timestamp", now);
        answer.addProperty("expiration_time", now + TOKEN_VALIDITY);
        return answer;
    }

    /** The token of an "X-QUERY-DIGEST method=token&token=..." header, or null. */
    static String tokenOf(String authorization) {
        String prefix = "X-QUERY-DIGEST method=token&token=";
        return authorization != null && authorization.startsWith(prefix) ? authorization.substring(prefix.length()) : null;
    }

    boolean valid(String token) {
        Long expiration = token == null ? null : tokens.get(token);
        return expiration != null && expiration > System.currentTimeMillis() / 1000;
    }

    private MockResponse application(String appId, String query) {
        JsonObject application = applications.get(appId);
        if (application == null) {
            return json(404, message("No such application"));
        }
        if (query == null) {
            return json(200, application);
        }
        // q names the data fields to return, comma separated
        JsonObject fields = new JsonObject();
        for (String name : query.split(",")) {
            JsonElement value = application.getAsJsonObject("data").get(name.trim());
            if (value != null) {
                fields.add(name.trim(), value);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("application_id", appId);
        answer.add("data", fields);
        return json(200, answer);
    }

    private MockResponse validateApplicationId(JsonObject body) {
        String appId = body.get("application_id").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("application_id", appId);
        if (applications.containsKey(appId)) {
            answer.addProperty("valid", false);
            answer.addProperty("reason", "duplicate");
        } else if (body.has("pattern") && !appId.matches(body.get("pattern").getAsString())) {
            answer.addProperty("valid", false);
            answer.addProperty("reason", "pattern");
        } else {
            answer.addProperty("valid", true);
        }
        return json(200, answer);
    }

    private MockResponse startSession(String token, JsonObject body) {
        JsonObject script = seed.getAsJsonObject("partner_scripts").getAsJsonObject(body.get("partner_script_id").getAsString());
        if (script == null) {
            return json(404, message("No such partner script"));
        }
        String appId = body.has("application_id") ? body.get("application_id").getAsString() : UUID.randomUUID().toString();
        JsonObject session = body.deepCopy();
        session.addProperty("application_id", appId);
        session.addProperty("state", "started");
        JsonArray steps = new JsonArray();
        for (JsonElement name : seed.getAsJsonObject("workflows").getAsJsonObject(script.get("workflow_id").getAsString()).getAsJsonArray("steps")) {
            JsonObject step = new JsonObject();
            step.add("name", name);
            step.addProperty("completed", false);
            steps.add(step);
        }
        session.add("steps", steps);
        session.add("uploads", new JsonArray());
        session.add("verified_phones", new JsonArray());
        sessions.put(token, session);
        JsonObject application = new JsonObject();
        application.addProperty("application_id", appId);
        application.add("partner_script_id", body.get("partner_script_id"));
        application.addProperty("status", "started");
        application.add("data", body.has("partner_data") ? body.get("partner_data") : new JsonObject());
        applications.put(appId, application);

        JsonObject onboarding = new JsonObject();
        onboarding.addProperty("state", "started");
        onboarding.add("steps", steps);
        JsonObject answer = new JsonObject();
        answer.add("onboarding", onboarding);
        answer.add("partner_script", script);
        answer.add("verification_data", body.get("verification_data"));
        return json(200, answer);
    }

    private MockResponse startPhoneVerification(JsonObject body) {
        String id = UUID.randomUUID().toString();
        JsonObject verification = new JsonObject();
        verification.add("phone_number", body.get("phone_number"));
        verification.addProperty("code", String.format(Locale.US, "%06d", random.nextInt(1000000)));
        verification.addProperty("verified", false);
        phoneVerifications.put(id, verification);
        System.out.println("Stand-in SMS to " + body.get("phone_number") + ": code " + verification.get("code"));
        JsonObject answer = new JsonObject();
        answer.add("phone_number", body.get("phone_number"));
        answer.add("mobile_device_id", body.get("device_id"));
        answer.addProperty("phone_verification_id", id);
        answer.add("otp_response", status("sent"));
        return json(200, answer);
    }

    private MockResponse checkPhoneVerification(JsonObject body) {
        JsonObject verification = phoneVerifications.get(body.get("phone_verification_id").getAsString());
        if (verification == null || !verification.get("code").getAsString().equals(body.get("verification_code").getAsString())) {
            return json(400, message("Wrong verification code"));
        }
        verification.addProperty("verified", true);
        JsonObject answer = new JsonObject();
        answer.add("phone_verification_id", body.get("phone_verification_id"));
        answer.addProperty("verified", true);
        return json(200, answer);
    }

    private MockResponse suggestions(String collection, String query) {
        JsonArray answer = new JsonArray();
        JsonArray all = seed.getAsJsonObject("suggestions").getAsJsonArray(collection);
        if (all == null) {
            return json(404, message("No such collection"));
        }
        for (JsonElement suggestion : all) {
            if (query != null && suggestion.getAsString().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                answer.add(suggestion);
            }
        }
        return json(200, answer);
    }

    /** Keeps the body and answers with its id. */
    private MockResponse keep(String path, JsonObject body) {
        String id = UUID.randomUUID().toString();
        body.addProperty("id", id);
        posted.computeIfAbsent(path, p -> new JsonArray()).add(body);
        JsonObject answer = status("received");
        answer.addProperty("success", true);
        answer.addProperty("id", id);
        return json(200, answer);
    }

    static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json").setBody(GSON.toJson(body));
    }

    static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    private static JsonObject status(String text) {
        JsonObject status = new JsonObject();
        status.addProperty("status", text);
        return status;
    }

    private static MockResponse unauthorized() {
        return json(401, message("Missing or unknown service token"));
    }

    /**
     * The upload-complete check: after a hello with a valid token it sends a heartbeat; an
     * upload_complete request gets the verdict on the stored document image.
     */
    private class UploadCheckSocket extends WebSocketListener {
        private boolean greeted;

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, reason);
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            String type = message.has("type") ? message.get("type").getAsString() : "";
            if (type.equals("hello")) {
                greeted = valid(tokenOf(message.getAsJsonObject("auth").getAsJsonObject("headers").get("authorization").getAsString()));
                if (greeted) {
                    socket.send("{\"type\":\"heartbeat\"}");
                } else {
                    socket.send(GSON.toJson(message("Missing or unknown service token")));
                    socket.close(4001, "unauthorized");
                }
            } else if (greeted && type.equals("request") && "upload_complete".equals(message.get("path").getAsString())) {
                JsonObject payload = message.getAsJsonObject("payload");
                JsonObject answer = new JsonObject();
                answer.add("id", message.get("id"));
                answer.addProperty("type", "request");
                answer.add("payload", uploads.judge(payload.get("document_id").getAsString(),
                        payload.has("force_pass") && payload.get("force_pass").getAsBoolean()));
                socket.send(GSON.toJson(answer));
            }
        }
    }
}
