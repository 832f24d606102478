/*
 * Exercises UploadManager and the AuthV3ApiManager upload calls against the server from
 * StandIn.server, with a signed-in manager created before each test. The Upload helper fills an
 * UploadItem the way the capture screens do and turns its listener callbacks into a future, so a
 * test can start processUpload and block until an upload token or a failure arrives. Tests cover
 * chunked upload and completion, resending the chunks the server reports missing, a refused
 * service token, a missing file, whole-file and data-sync uploads, and the websocket check that
 * judges a completed document image. Input files come from a temporary folder: seeded random bytes
 * or generated grey JPEG images.
 */
package com.tallatia.mobile.onboardingsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tallatia.mobile.StandIn;
import com.tallatia.mobile.StandIn.Reply;
import com.tallatia.mobile.core.AuthV3ApiManager;
import com.tallatia.mobile.core.http.ScarletProvider;
import com.tallatia.mobile.core.http.SocketApi;
import com.tallatia.mobile.core.models.socket.SocketItem;
import com.tallatia.mobile.core.models.socket.items.Auth;
import com.tallatia.mobile.core.models.socket.items.Headers;
import com.tallatia.mobile.core.models.socket.response.SocketResponse;
import com.tallatia.mobile.onboardingsdk.models.BinaryCompleteFailedReponse;
import com.tallatia.mobile.onboardingsdk.models.ChunkItem;
import com.tallatia.mobile.onboardingsdk.models.DataSync;
import com.tallatia.mobile.onboardingsdk.models.DataSyncToken;
import com.tallatia.mobile.onboardingsdk.models.ServiceUploadToken;
import com.tallatia.mobile.onboardingsdk.models.UploadItem;
import com.tallatia.stubs.server.StandInServer;
import com.tinder.scarlet.Lifecycle;
import com.tinder.scarlet.WebSocket;
import com.tinder.scarlet.lifecycle.LifecycleRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private Context context;
    private AuthV3ApiManager manager;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        context = RuntimeEnvironment.getApplication();
        manager = StandIn.signedIn(context);
    }

    /** As the capture screens set up their upload; success gives the upload token. */
    private static class Upload implements OnFileUploadListener {
        final UploadItem item = new UploadItem();
        final CompletableFuture<String> done = new CompletableFuture<>();

        Upload(File file, String format) {
            item.setFormat(format);
            item.setFilePath(file.getPath());
            // The token starts empty, so processUpload must obtain one. Tests that already hold a
            // token set it on the item afterwards.
            item.setUploadToken("");
            item.setUploadIndex(0);
            item.setFileUploadListener(this);
            item.setLatitude("");
            item.setLongitude("");
            item.setDocTypeId("doc-type-1");
            item.setSignatureJsonPath("");
        }

        /**
         * Only the upload token reaches the future; format, path and progress are ignored.
         */
        @Override public void onSuccessUpload(String uploadToken, String format, String filepath, int progress) { done.complete(uploadToken); }
        /**
         * Any failure fails the future with its chunk index, so await throws. Tests that expect a
         * failure override this method instead.
         */
        @Override public void onFailedUpload(int uploadIndex, ChunkItem chunkItem, UploadItem uploadItem) { done.completeExceptionally(new AssertionError("failed at " + uploadIndex)); }
        @Override public void onPublishProgress(int progress) { }

        /**
         * Waits at most 20 seconds, so a stalled upload shows up as a TimeoutException rather than
         * a hang.
         */
        String await() throws Exception {
            return done.get(20, TimeUnit.SECONDS);
        }
    }

    private File randomFile(int size) throws Exception {
        byte[] bytes = new byte[size];
        // The fixed seed 7 gives the same bytes on every run, so chunk counts and hashes are
        // repeatable.
        new Random(7).nextBytes(bytes);
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Draws a flat 320 by 200 image with black text and saves it as JPEG. gray sets all three
     * channels, so 170 gives a light card and 15 an almost black one.
     */
    private File document(int gray) throws Exception {
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(gray, gray, gray));
        g.fillRect(0, 0, 320, 200);
        g.setColor(Color.BLACK);
        g.drawString("IDENTITY CARD", 40, 60);
        // The level is part of the file name so that two documents in one test don't collide in
        // the temporary folder.
        File file = folder.newFile("doc" + gray + ".jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * Uploads through UploadManager, completes the binary upload with the resulting token and
     * returns the server's file id, which the check uses as the document id.
     */
    private String uploadAndComplete(File file) throws Exception {
        Upload upload = new Upload(file, "jpg");
        new UploadManager(upload.item, context).processUpload();
        Reply complete = new Reply();
        manager.postBinaryUploadComplete(upload.await(), complete);
        assertEquals(200, complete.await().status);
        return complete.json().get("file").getAsString();
    }

    @Test
    public void chunkedUploadCompletesIntoOneFileAndSessionStep() throws Exception {
        Reply session = new Reply();
        // An onboarding session is opened first so that the later onboarding upload and step calls
        // have a session to attach to.
        manager.postOnboardingSession("{\"partner_script_id\":\"ps-demo\",\"application_id\":\"app-c6\"}", session);
        assertEquals(200, session.await().status);

        Upload upload = new Upload(randomFile(200 * 1024), "mp4");
        new UploadManager(upload.item, context).processUpload();
        String uploadToken = upload.await();
        // 200 KiB (204800 bytes) ends up in three chunks; the 250 KiB file in the next test yields
        // indices 0 to 3, which is four chunks.
        assertEquals(3, upload.item.getChunkItem().getChunkArrayList().size());

        Reply complete = new Reply();
        manager.postBinaryUploadComplete(uploadToken, complete);
        assertTrue(complete.await().json().get("file").getAsString().startsWith("file-"));

        Reply onboardingComplete = new Reply();
        manager.postOnboardingUploadComplete(uploadToken, onboardingComplete);
        // Completing the onboarding upload with the same token must point at the same file the
        // binary completion returned.
        assertEquals(complete.json().get("file"), onboardingComplete.await().json().get("file"));
        Reply step = new Reply();
        manager.postOnboardingUploadStepComplete(step);
        assertEquals("liveness", step.await().json().get("name").getAsString());
    }

    @Test
    public void chunksReportedMissingOnCompleteAreResent() throws Exception {
        Upload upload = new Upload(randomFile(250 * 1024), "jpg");
        UploadManager uploadManager = new UploadManager(upload.item, context);
        ChunkItem chunks = upload.item.getChunkItem();
        // The token is requested by hand with the whole-file hash and the hash of every part. This
        // registers all four parts even though only two will be sent.
        ServiceUploadToken request = new ServiceUploadToken();
        request.setDocumentTypeId("doc-type-1");
        request.setFullHash(chunks.getFileToChunkBase64Hash());
        request.setPartHashes(chunks.getHashArrayList());
        Reply issued = new Reply();
        manager.postServiceUploadToken(request, issued);
        String uploadToken = issued.await().json().get("token").getAsString();
        upload.item.setUploadToken(uploadToken);

        // Only indices 0 and 2 are sent. The listener's success then means those two were
        // accepted, not that the file is whole.
        uploadManager.performUploadSingleChunk(chunks, uploadToken, Arrays.asList(0, 2));
        upload.await();
        Reply incomplete = new Reply();
        manager.postBinaryUploadComplete(uploadToken, incomplete);
        // Status 424 marks the upload incomplete. The message field is itself a JSON string,
        // parsed a second time to get the missing indices 1 and 3.
        assertEquals(424, incomplete.await().status);
        BinaryCompleteFailedReponse missing = new Gson().fromJson(
                incomplete.json().get("message").getAsString(), BinaryCompleteFailedReponse.class);
        assertEquals(Arrays.asList(1, 3), missing.getMissingIndex());

        // A new UploadItem over the same file is chunked again, and only the indices the server
        // named are sent from it under the original token.
        Upload resend = new Upload(new File(upload.item.getFilePath()), "jpg");
        resend.item.setUploadToken(uploadToken);
        new UploadManager(resend.item, context).performUploadSingleChunk(resend.item.getChunkItem(), uploadToken, missing.getMissingIndex());
        resend.await();
        Reply complete = new Reply();
        manager.postBinaryUploadComplete(uploadToken, complete);
        assertEquals(200, complete.await().status);
    }

    @Test
    public void retryAfterARefusedUploadTokenStartsOver() throws Exception {
        // With the service token expired, the upload token request fails. That is reported as a
        // failure at index 0, and the item's token stays empty.
        server.expire(manager.getServiceToken().token);
        CompletableFuture<Integer> failed = new CompletableFuture<>();
        Upload upload = new Upload(randomFile(1000), "jpg") {
            @Override public void onFailedUpload(int uploadIndex, ChunkItem chunkItem, UploadItem uploadItem) { failed.complete(uploadIndex); }
        };
        UploadManager uploadManager = new UploadManager(upload.item, context);
        uploadManager.processUpload();
        assertEquals(0, (int) failed.get(20, TimeUnit.SECONDS));
        assertEquals("", upload.item.getUploadToken());

        // After signing in again, calling with the still-empty token makes the upload start over
        // and end with a non-empty token.
        manager = StandIn.signedIn(context);
        uploadManager.performUploadSingleChunk(upload.item.getChunkItem(), upload.item.getUploadToken());
        assertFalse(upload.await().isEmpty());
    }

    @Test
    public void aMissingFileFailsTheUpload() throws Exception {
        File missing = new File(folder.getRoot(), "gone.jpg");
        CompletableFuture<Integer> failed = new CompletableFuture<>();
        Upload upload = new Upload(missing, "jpg") {
            @Override public void onFailedUpload(int uploadIndex, ChunkItem chunkItem, UploadItem uploadItem) { failed.complete(uploadIndex); }
        };
        // A file that doesn't exist fails at index 0 through the listener instead of throwing from
        // processUpload.
        new UploadManager(upload.item, context).processUpload();
        assertEquals(0, (int) failed.get(20, TimeUnit.SECONDS));

        Reply whole = new Reply();
        // The whole-file call reports the same problem as a FileNotFoundException on the reply's
        // failure, with no HTTP status.
        manager.postBinaryApiFiles("doc-type-1", "jpg", missing.getPath(), "upload-token", whole);
        assertTrue(whole.await().failure instanceof java.io.FileNotFoundException);
    }

    @Test
    public void wholeFileAndDataSyncUploads() throws Exception {
        File file = randomFile(1000);
        Reply issued = new Reply();
        // A token from an empty request is enough here, since the whole-file call sends the file
        // in one piece.
        manager.postServiceUploadToken(new ServiceUploadToken(), issued);
        Reply whole = new Reply();
        manager.postBinaryApiFiles("doc-type-1", "jpg", file.getPath(), issued.await().json().get("token").getAsString(), whole);
        assertTrue(whole.await().json().get("file").getAsString().startsWith("file-"));

        ChunkItem chunks = ChunkItem.generateChunkItem(file.getPath());
        DataSyncToken syncRequest = new DataSyncToken();
        syncRequest.setSyncId("sync-1");
        syncRequest.setFullHash(chunks.getFileToChunkBase64Hash());
        syncRequest.setPartHashes(chunks.getHashArrayList());
        Reply syncToken = new Reply();
        manager.postDataSyncToken(syncRequest, syncToken);
        String token = syncToken.await().json().get("token").getAsString();
        Reply chunk = new Reply();
        // The chunk list from generateChunkItem is passed straight in. An empty failed_chunk_index
        // array means every chunk was accepted.
        manager.postBinaryApiDataSyncChunk("sync-type", "txt", file.getPath(), token, "app-1", "ps-demo", "", "base64", "sha256", "txt", chunks.getChunkArrayList(), chunk);
        assertEquals(0, chunk.await().json().getAsJsonArray("failed_chunk_index").size());
        Reply complete = new Reply();
        manager.postBinaryDataSyncComplete(token, complete);
        assertEquals(200, complete.await().status);

        Reply sync = new Reply();
        manager.postDataSync(new DataSync(), sync);
        assertTrue(sync.await().json().get("success").getAsBoolean());
    }

    /** The upload check as DocumentPreviewActivity runs it: hello, heartbeat, upload_complete. */
    private SocketResponse.Payload check(String documentId, boolean forcePass) throws Exception {
        // The registry controls the socket: nothing connects until Started is pushed below, and
        // the Stopped state after the verdict closes it, so each check uses a fresh connection.
        LifecycleRegistry lifecycle = new LifecycleRegistry(0L);
        SocketApi socket = new ScarletProvider(context, lifecycle).createWebSocketApi();
        SocketItem hello = new SocketItem();
        hello.setId(1);
        hello.setVersion("2");
        hello.setType("hello");
        Headers headers = new Headers();
        // The hello authenticates with the current service token in a query-digest authorization
        // header.
        headers.setAuthorization("X-QUERY-DIGEST method=token&token=" + manager.getServiceToken().token);
        Auth auth = new Auth();
        auth.setHeaders(headers);
        hello.setAuth(auth);
        SocketItem request = new SocketItem();
        request.setId(2);
        request.setVersion("2");
        request.setType("request");
        request.setMethod("GET");
        request.setPath("upload_complete");
        JsonObject payload = new JsonObject();
        payload.addProperty("upload_token", "unused");
        payload.addProperty("document_id", documentId);
        payload.addProperty("force_pass", forcePass);
        request.setPayload(payload);

        CompletableFuture<SocketResponse.Payload> verdict = new CompletableFuture<>();
        // Order matters: hello is sent when the connection opens, and the upload_complete request
        // waits until a message mentioning heartbeat arrives.
        socket.events().subscribe(event -> {
            if (event instanceof WebSocket.Event.OnConnectionOpened) {
                socket.send(hello);
            } else if (event instanceof WebSocket.Event.OnMessageReceived
                    && ((WebSocket.Event.OnMessageReceived) event).getMessage().toString().contains("heartbeat")) {
                socket.send(request);
            }
        });
        socket.responses().subscribe(response -> {
            // Other replies also arrive on this stream. Only a request-type response whose payload
            // has a success value is taken as the verdict.
            if ("request".equals(response.getType()) && response.getPayload().getSuccess() != null) {
                verdict.complete(response.getPayload());
            }
        });
        lifecycle.onNext(Lifecycle.State.Started.INSTANCE);
        SocketResponse.Payload result = verdict.get(20, TimeUnit.SECONDS);
        lifecycle.onNext(new Lifecycle.State.Stopped.WithReason(com.tinder.scarlet.ShutdownReason.GRACEFUL));
        return result;
    }

    @Test
    public void uploadCheckPassesAReadableDocumentAndFailsADarkOne() throws Exception {
        // Gray 170 is bright enough to pass every rule.
        SocketResponse.Payload readable = check(uploadAndComplete(document(170)), false);
        assertTrue(readable.getSuccess());

        String dark = uploadAndComplete(document(15));
        SocketResponse.Payload refused = check(dark, false);
        // Gray 15 fails the first rule, named dark, while the second still passes, which makes
        // overall success false.
        assertFalse(refused.getSuccess());
        assertEquals("dark", refused.getResults().get(0).getRule());
        assertFalse(refused.getResults().get(0).getSuccess());
        assertTrue(refused.getResults().get(1).getSuccess());

        // Checking the same file again with force_pass set turns the failed rule into an overall
        // success.
        assertTrue(check(dark, true).getSuccess());
    }
}
