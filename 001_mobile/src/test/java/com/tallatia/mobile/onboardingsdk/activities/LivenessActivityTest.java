/*
 * Runs the liveness screen under Robolectric against the local server. setUp opens an onboarding
 * session, starts LivenessActivity with selfie and video document types, and waits until the
 * record button is wired. The tests move through the screen's fragments, from detection prompts
 * through the preview dialog and the preview fragment to upload and the thank-you screen. They
 * judge progress only by views appearing and by the server's session record. Upload failures come
 * from pointing the shared static TallatiaConstants.BINARY_BASEURL at an unserved path and
 * restoring it in finally. The static await and session helpers are also used by
 * DocumentCaptureActivityTest.
 */
package com.tallatia.mobile.onboardingsdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tallatia.mobile.R;
import com.tallatia.mobile.StandIn;
import com.tallatia.mobile.core.AuthV3ApiManager;
import com.tallatia.mobile.onboardingsdk.client.TallatiaConstants;
import com.otaliastudios.cameraview.CameraView;
import com.tallatia.mobile.onboardingsdk.models.ChunkItem;
import com.tallatia.mobile.onboardingsdk.models.LivenessDetectionAction;
import com.tallatia.mobile.onboardingsdk.models.UploadItem;
import com.tallatia.mobile.onboardingsdk.utils.OnFileUploadListener;
import com.tallatia.mobile.onboardingsdk.utils.UploadManager;
import com.tallatia.mobile.onboardingsdk.utils.Utils;
import com.tallatia.stubs.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LivenessActivityTest {

    private StandInServer server;
    private String token;
    private ActivityController<LivenessActivity> controller;
    private LivenessActivity activity;

    /** Lets the screens' timers and the server's answers run until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the main looper's clock by 100 ms so posted timers run, then sleeps
        // 5 ms so other threads can deliver; after 20 seconds of wall time the final assertion
        // fails with "timed out".
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A host with an onboarding session, as the authorize flow leaves it. */
    static String session(String applicationId) throws Exception {
        // Signs in, posts a session for partner script ps-demo and the given application id,
        // requires status 200, and returns the service token the manager then holds.
        AuthV3ApiManager manager = StandIn.signedIn(RuntimeEnvironment.getApplication());
        StandIn.Reply session = new StandIn.Reply();
        manager.postOnboardingSession("{\"partner_script_id\":\"ps-demo\",\"application_id\":\"" + applicationId + "\"}", session);
        assertEquals(200, session.await().status);
        return manager.getServiceToken().token;
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        token = session("app-o2");
        // the device plays the short voice cues
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The activity receives the two document type ids the uploads are filed under, plus a part
        // index of 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivenessActivity.class)
                .putExtra("selfie_document_type_id", "selfie-type")
                .putExtra("liveness_document_type_id", "video-type")
                .putExtra("partIndex", 0);
        controller = Robolectric.buildActivity(LivenessActivity.class, intent).setup();
        activity = controller.get();
        // setup returns before the screen is ready, so the test waits until the record button has
        // a click listener before going on.
        await(() -> activity.findViewById(R.id.btn_record).hasOnClickListeners());
    }

    /**
     * The thank-you button exists only once the flow reaches its last screen, so its presence
     * marks the end of the submit.
     */
    private void submitAndAwaitThankYou() throws InterruptedException {
        activity.findViewById(R.id.btn_submit).performClick();
        await(() -> activity.findViewById(R.id.btn_thankyou_selfie) != null);
    }

    @Test
    public void livenessRunsFromInstructionsToUploadAndResult() throws Exception {
        activity.findViewById(R.id.btn_record).performClick();
        // Recording walks through the prompts by caption; the test waits until Smile is shown,
        // then for the preview dialog.
        await(() -> "Smile".equals(((TextView) activity.findViewById(R.id.tv_caption)).getText().toString()));
        await(() -> ShadowDialog.getLatestDialog() instanceof PreviewDialog);
        // the recording runs past the prompts, which begin two seconds into it
        LivenessDetectionFragment detection = (LivenessDetectionFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Summing the durations of these five prompts gives the time they need, and the camera's
        // maximum video length must exceed that plus the two seconds before the first prompt.
        int prompts = Utils.INSTANCE.getTotalDuration(detection.createActions(
                new ArrayList<>(Arrays.asList("look_front", "blink", "look_left", "look_right", "smile"))));
        assertTrue(((CameraView) activity.findViewById(R.id.liveness_camera)).getVideoMaxDuration() > 2000 + prompts);
        // After the preview, selfie.jpg and video.mp4 must both be non-empty in the app's files
        // directory.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_preview).performClick();
        await(() -> activity.findViewById(R.id.btn_submit) != null);
        assertTrue(activity.getFileStreamPath("selfie.jpg").length() > 0);
        assertTrue(activity.getFileStreamPath("video.mp4").length() > 0);

        submitAndAwaitThankYou();
        activity.findViewById(R.id.btn_thankyou_selfie).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Both files must reach the server as uploads, and the first session step must be marked
        // completed.
        JsonObject session = server.session(token);
        assertEquals(2, session.getAsJsonArray("uploads").size());
        assertTrue(session.getAsJsonArray("steps").get(0).getAsJsonObject().get("completed").getAsBoolean());
    }

    @Test
    public void retriedBinaryCompleteStillEndsTheStepAndLeavingEarlyIsSafe() throws Exception {
        // the video as the submit leaves it: uploaded in chunks, not yet completed
        File video = activity.getFileStreamPath("video.mp4");
        // Writes 150 KiB of zeros, which UploadManager sends in chunks, using an empty upload
        // token and index 0.
        Files.write(video.toPath(), new byte[150 * 1024]);
        CompletableFuture<String> uploaded = new CompletableFuture<>();
        UploadItem item = new UploadItem();
        item.setFormat("mp4");
        item.setFilePath(video.getPath());
        item.setUploadToken("");
        item.setUploadIndex(0);
        item.setLatitude("");
        item.setLongitude("");
        item.setDocTypeId("video-type");
        item.setSignatureJsonPath("");
        item.setFileUploadListener(new OnFileUploadListener() {
            @Override public void onSuccessUpload(String uploadToken, String format, String filepath, int progress) { uploaded.complete(uploadToken); }
            @Override public void onFailedUpload(int uploadIndex, ChunkItem chunkItem, UploadItem uploadItem) { uploaded.completeExceptionally(new AssertionError()); }
            @Override public void onPublishProgress(int progress) { }
        });
        // processUpload reports through the listener; the token it passes to onSuccessUpload is
        // what the binary-complete call below needs.
        new UploadManager(item, activity).processUpload();
        String uploadToken = uploaded.get(20, TimeUnit.SECONDS);

        activity.showPreview();
        await(() -> activity.findViewById(R.id.btn_submit) != null);
        LivenessPreviewFragment preview = (LivenessPreviewFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        String binary = TallatiaConstants.BINARY_BASEURL;
        // With the base URL on an unserved path the complete call fails and a snackbar with an
        // action appears; the URL is restored in finally so that the retry and later tests use the
        // real server.
        TallatiaConstants.BINARY_BASEURL = server.url("offline");
        try {
            preview.uploadBinaryComplete(uploadToken, "mp4", video.getPath(), 100, true, item);
            await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        } finally {
            TallatiaConstants.BINARY_BASEURL = binary;
        }
        // The retry runs against the restored base URL and must end with the first step marked
        // completed.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        await(() -> server.session(token).getAsJsonArray("steps").get(0).getAsJsonObject().get("completed").getAsBoolean());

        // the user leaves before the cleanup two seconds later
        Thread.sleep(500);
        // Runs the queued work and then destroys the activity; advancing the clock three seconds
        // afterwards lets the delayed cleanup run, and the video file must be gone even though the
        // screen no longer exists.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(video.exists());
    }

    @Test
    public void instructionNamesBecomeCaptionsAndDurations() {
        LivenessDetectionFragment detection = (LivenessDetectionFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ArrayList<LivenessDetectionAction> actions = detection.createActions(
                new ArrayList<>(Arrays.asList("blink", "look_left", "read: 12345", "wave")));
        // Known names map to fixed captions and durations, such as blink at 3500 ms and look_left
        // at 5500 ms. A name with a colon keeps the part before it as the action and shows the
        // rest after "Read aloud:", taking 5000 ms. An unknown name such as wave gets the
        // look-straight caption.
        assertEquals("Blink your eyes", actions.get(0).getCaption());
        assertEquals(3500, actions.get(0).getDuration_ms());
        assertEquals("Turn your head to the left", actions.get(1).getCaption());
        assertEquals(5500, actions.get(1).getDuration_ms());
        assertEquals("read", actions.get(2).getAction_name());
        assertEquals("Read aloud:\n12345", actions.get(2).getCaption());
        assertEquals(5000, actions.get(2).getDuration_ms());
        assertEquals("Look straight at the camera", actions.get(3).getCaption());
    }

    @Test
    public void retakeUploadRetryAndBackOnThankYou() throws Exception {
        // Records, previews and then retakes, which must bring the detection fragment back.
        activity.findViewById(R.id.btn_record).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof PreviewDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_preview).performClick();
        await(() -> activity.findViewById(R.id.btn_retake) != null);
        activity.findViewById(R.id.btn_retake).performClick();
        await(() -> activity.isLivenessFragmentShowing());

        // showPreview reopens the preview fragment directly with the files already on disk,
        // skipping a second recording.
        activity.showPreview();
        await(() -> activity.findViewById(R.id.btn_submit) != null);
        String binary = TallatiaConstants.BINARY_BASEURL;
        TallatiaConstants.BINARY_BASEURL = server.url("offline");
        try {
            activity.findViewById(R.id.btn_submit).performClick();
            await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        } finally {
            TallatiaConstants.BINARY_BASEURL = binary;
        }
        // The failed upload offers RETRY, and clicking it after the URL is restored must reach the
        // thank-you screen.
        assertEquals("RETRY", ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_action)).getText().toString());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        await(() -> activity.findViewById(R.id.btn_thankyou_selfie) != null);
        assertFalse(activity.isFinishing());
        // Pressing back on the thank-you screen finishes the activity with RESULT_OK, just as the
        // button does in the first test.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
