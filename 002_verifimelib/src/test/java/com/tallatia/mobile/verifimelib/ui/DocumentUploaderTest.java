/*
 * Robolectric tests that walk the document uploader screen by screen: the group list, camera
 * capture, page review, the signature pad, the upload screen, and finally the host's result.
 * Robolectric only records started activities, so each step pops the next started intent, builds
 * that screen with open(), acts on its views, and hands its result back with receiveResult. State
 * is shared across steps through the VerifiMe2Manager singleton, the StandIn server, the static
 * base URL that some tests swap and restore, and the results list that both listeners append to.
 */
package com.tallatia.mobile.verifimelib.ui;

import static com.tallatia.mobile.onboardingsdk.activities.LivenessActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tallatia.mobile.StandIn;
import com.tallatia.mobile.core.TallatiaCoreInfo;
import com.tallatia.mobile.onboardingsdk.signature.SigOp;
import com.tallatia.mobile.verifime.callbacks.VerifiMeCallback;
import com.tallatia.mobile.verifimelib.VerifiMe2Manager;
import com.tallatia.mobile.verifimelib.listeners.OnDocumentUploadCompleteListener;
import com.tallatia.mobile.verifimelib.utils.TranslationUtils;
import com.tallatia.mobile.verifimelib.widgets.Preview;
import com.tallatia.stubs.camera.DeviceCamera;
import com.tallatia.stubs.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import verifime.tallatia.com.verifimelib.R;

/**
 * Native graphics make Bitmap decoding and PNG writing real, which the signature file checks rely
 * on. DeviceCamera is installed as a shadow for the capture screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceCamera.class)
public class DocumentUploaderTest {

    private StandInServer server;
    private Activity host;
    private VerifiMe2Manager manager;
    /**
     * Both listeners append here, so a test can assert the exact order and count of callbacks, for
     * example ["success app-v1"].
     */
    private final List<String> results = new ArrayList<>();

    private final VerifiMeCallback callback = new VerifiMeCallback() {
        @Override public void onSuccess(String applicationId) { results.add("success " + applicationId); }
        @Override public void onCanceled() { results.add("canceled"); }
    };

    private final OnDocumentUploadCompleteListener uploadListener = new OnDocumentUploadCompleteListener() {
        @Override public void onVerifiMeUploadError(int statusCode, String rawResponse) { results.add("error " + statusCode); }
        @Override public void onVerifiMeUploadFailure(Throwable throwable) { results.add("failure"); }
    };

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        TallatiaCoreInfo.initCoreInfo(host);
        TranslationUtils.initialize(host, "");
        // One back camera at index 0, which CameraManager's lookup for a back camera then finds.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Any media the screens load reports a 200 ms length with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        manager = VerifiMe2Manager.Companion.getInstance(host);
        // These codes key the stored document configuration, which the selfie test reads back with
        // readConfiguration(host, "vm-app", "app-v1").
        manager.setApplicationCode("vm-app");
        manager.setApplicationId("app-v1");
        // Files left in the files directory by an earlier test are removed, so no pages or
        // configuration carry over between tests.
        for (File config : host.getFilesDir().listFiles()) {
            config.delete();
        }
    }

    /**
     * Waits until an activity has been started for a result, then removes it from Robolectric's
     * queue, so the next call sees the next start.
     */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity) throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Checks that the intent targets the expected screen, then builds it and runs it through
     * create, start and resume with setup().
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * getChildCount counts laid-out rows, so waiting on it ensures the row at position exists
     * before it is clicked.
     */
    private static void tapRow(Activity activity, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rv_documentgroup_list);
        await(() -> list.getAdapter() != null && list.getChildCount() > position);
        list.getChildAt(position).performClick();
    }

    /** Takes one page with the camera screen and returns its result to the document list. */
    private void takePicture(Activity list) throws Exception {
        ShadowActivity.IntentForResult started = startedForResult(list);
        CaptureDoctActivity capture = open(CaptureDoctActivity.class, started.intent).get();
        await(() -> findPreview(capture.getWindow().getDecorView()) != null);
        Preview preview = findPreview(capture.getWindow().getDecorView());
        // The surface callback is invoked directly so the preview attaches to the camera and
        // starts before the shutter button is pressed.
        preview.surfaceCreated(preview.getHolder());
        capture.findViewById(R.id.takePictureButton).performClick();
        // The review controls appearing shows the picture was taken; only then can it be accepted.
        await(() -> capture.findViewById(R.id.image_preview_control).getVisibility() == View.VISIBLE);
        capture.findViewById(R.id.useTakePictureButton).performClick();
        assertTrue(capture.isFinishing());
        // Delivering the capture screen's result to the list screen's onActivityResult lets the
        // list open its page review.
        shadowOf(list).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /**
     * Depth-first search of the view tree for the first Preview. It returns null until one has
     * been added, which the await above waits out.
     */
    private static Preview findPreview(View view) {
        if (view instanceof Preview) {
            return (Preview) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Preview found = findPreview(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void sign(Activity list) throws Exception {
        ShadowActivity.IntentForResult started = startedForResult(list);
        CaptureSignatureActivity signature = open(CaptureSignatureActivity.class, started.intent).get();
        View pad = signature.findViewById(R.id.signature);
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // addBatch makes (120, 60) at now + 50 the current point and turns (70, 40) at now + 30
        // into the one historical sample, so this MOVE carries two points.
        MotionEvent move = MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, 70, 40, 0);
        move.addBatch(now + 50, 120, 60, 1f, 1f, 0);
        pad.dispatchTouchEvent(move);
        // DOWN, MOVE and UP give the pad three events, hence the three ops checked later.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, 160, 40, 0));
        signature.findViewById(R.id.button_done).performClick();
        // Finishing can lag the click, so the test waits for it before taking the result.
        await(signature::isFinishing);
        shadowOf(list).receiveResult(started.intent, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
    }

    @Test
    public void uploaderRunsFromGroupsThroughCaptureSignatureAndUploadToTheHost() throws Exception {
        // The uploader must start for START_VERIFICATION so that the final result can be fed back
        // through manager.onActivityResult.
        manager.showDocumentUploader(host, uploadListener);
        ShadowActivity.IntentForResult uploader = startedForResult(host);
        assertEquals(VerifiMe2Manager.START_VERIFICATION, uploader.requestCode);
        ActivityController<DocumentGroupActivity> groupsController = open(DocumentGroupActivity.class, uploader.intent);
        DocumentGroupActivity groups = groupsController.get();
        RecyclerView groupList = groups.findViewById(R.id.rv_documentgroup_list);
        await(() -> groupList.getAdapter() != null && groupList.getAdapter().getItemCount() == 3);
        // Before any capture the upload button is disabled; it is checked again after both
        // documents are done.
        assertFalse(groups.findViewById(R.id.btn_documentgroup_upload).isEnabled());

        tapRow(groups, 0);
        DocumentListActivity identity = open(DocumentListActivity.class, shadowOf(groups).getNextStartedActivity()).get();
        tapRow(identity, 0);
        takePicture(identity);
        // After the capture, the list screen opens the page review, which must hold exactly the
        // one page taken.
        PreviewDocumentActivity pages = open(PreviewDocumentActivity.class, shadowOf(identity).getNextStartedActivity()).get();
        assertEquals(1, ((android.widget.GridView) pages.findViewById(R.id.review_documents_container)).getAdapter().getCount());
        pages.findViewById(R.id.submit).performClick();

        tapRow(groups, 1);
        DocumentListActivity consent = open(DocumentListActivity.class, shadowOf(groups).getNextStartedActivity()).get();
        tapRow(consent, 0);
        sign(consent);
        // The configuration stores the PNG path for the Consent/Signature document, and that file
        // must decode as a real image.
        String signaturePath = manager.getDocumentConfiguration().getDocument("Consent", "Signature").getFilenames().get(0);
        assertTrue(signaturePath.endsWith(".png"));
        assertNotNull(android.graphics.BitmapFactory.decodeFile(signaturePath));
        // The stroke JSON sits beside the PNG under a Signature_ name. The newest by modification
        // time is the one this run wrote.
        File[] strokes = new File(signaturePath).getParentFile().listFiles((dir, name) -> name.startsWith("Signature_") && name.endsWith(".json"));
        java.util.Arrays.sort(strokes, java.util.Comparator.comparingLong(File::lastModified));
        org.json.JSONArray ops = new org.json.JSONArray(new String(java.nio.file.Files.readAllBytes(strokes[strokes.length - 1].toPath())));
        assertEquals(3, ops.length());
        SigOp stroke = SigOp.fromJSON(ops.getJSONObject(1));
        // The MOVE at index 1 has event time now + 50 and its historical sample now + 30. A
        // difference of 20 shows the batched sample kept its own time.
        assertEquals(stroke.getEventTime() - 20, stroke.getHistoricalOpArrayList().get(0).getEventTime());

        // Pausing and resuming lets the group screen refresh, after which upload must be enabled.
        groupsController.pause().resume();
        assertTrue(groups.findViewById(R.id.btn_documentgroup_upload).isEnabled());
        groups.findViewById(R.id.btn_documentgroup_upload).performClick();
        ShadowActivity.IntentForResult upload = startedForResult(groups);
        String verifime = com.tallatia.mobile.onboardingsdk.client.TallatiaConstants.VERIFIME_BASEURL;
        // The first upload goes to the plainTextGateway address and must show the error panel. The
        // real URL is restored in finally, before the retry.
        com.tallatia.mobile.onboardingsdk.client.TallatiaConstants.VERIFIME_BASEURL = StandIn.plainTextGateway() + "verifime";
        DocumentUploadActivity sending;
        try {
            sending = open(DocumentUploadActivity.class, upload.intent).get();
            await(() -> sending.findViewById(R.id.error_container).getVisibility() == View.VISIBLE);
        } finally {
            com.tallatia.mobile.onboardingsdk.client.TallatiaConstants.VERIFIME_BASEURL = verifime;
        }
        // The retry, on the restored URL, must succeed, after which the server holds two posts to
        // /verifime/files.
        sending.findViewById(R.id.retry_button).performClick();
        await(() -> sending.findViewById(R.id.success_container).getVisibility() == View.VISIBLE);
        assertEquals(2, server.posted("/verifime/files").size());
        sending.findViewById(R.id.doc_upload_backtohome).performClick();
        // Leaving the upload screen returns its result to the group screen, which must then
        // finish.
        shadowOf(groups).receiveResult(upload.intent, shadowOf(sending).getResultCode(), shadowOf(sending).getResultIntent());
        assertTrue(groups.isFinishing());

        // Feeding the group screen's result through the manager must report success with the
        // application id set in setUp. The first posted file must carry content.value.
        manager.onActivityResult(uploader.requestCode, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent(), callback);
        assertEquals(List.of("success app-v1"), results);
        assertNotNull(server.posted("/verifime/files").get(0).getAsJsonObject().getAsJsonObject("content").get("value"));
    }

    private DocumentGroupActivity openUploader() throws Exception {
        manager.showDocumentUploader(host, uploadListener);
        DocumentGroupActivity groups = open(DocumentGroupActivity.class, startedForResult(host).intent).get();
        RecyclerView groupList = groups.findViewById(R.id.rv_documentgroup_list);
        await(() -> groupList.getAdapter() != null && groupList.getAdapter().getItemCount() == 3);
        return groups;
    }

    @Test
    public void selfieTakesOnePageAndDeleteRemovesItFromTheConfiguration() throws Exception {
        DocumentGroupActivity groups = openUploader();
        tapRow(groups, 0);
        DocumentListActivity identity = open(DocumentListActivity.class, shadowOf(groups).getNextStartedActivity()).get();
        tapRow(identity, 1);
        takePicture(identity);
        PreviewDocumentActivity pages = open(PreviewDocumentActivity.class, shadowOf(identity).getNextStartedActivity()).get();
        // The selfie takes a single page, so adding more is disabled once one exists.
        assertFalse(pages.findViewById(R.id.add_more).isEnabled());

        android.widget.GridView grid = pages.findViewById(R.id.review_documents_container);
        await(() -> grid.getChildCount() == 1);
        // The page's path is read before deleting, so the test can check afterwards that the file
        // is gone.
        String page = manager.getDocumentConfiguration().getDocument("Identity", "Selfie").getFilenames().get(0);
        grid.getChildAt(0).findViewById(R.id.document_card_menu).performClick();
        // The card menu opens as a popup in its own window, so the main looper is run and every
        // window's views are searched for the "Delete" item.
        shadowOf(Looper.getMainLooper()).idle();
        View deleteItem = null;
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            deleteItem = deleteItem != null ? deleteItem : findText(window, "Delete");
        }
        assertNotNull(deleteItem);
        View row = deleteItem;
        // Climbs from the item's text to its row in the popup's list, because the menu acts on
        // item clicks on that list.
        while (!(row.getParent() instanceof android.widget.AbsListView)) {
            row = (View) row.getParent();
        }
        android.widget.AbsListView menu = (android.widget.AbsListView) row.getParent();
        menu.performItemClick(row, menu.indexOfChild(row), menu.getItemIdAtPosition(menu.indexOfChild(row)));
        shadowOf(Looper.getMainLooper()).idle();
        // Delete must drop the page from the in-memory configuration, remove the file, and rewrite
        // the stored configuration without any Selfie_ entry.
        assertTrue(manager.getDocumentConfiguration().getDocument("Identity", "Selfie").getFilenames().isEmpty());
        assertFalse(new File(page).exists());
        assertFalse(com.tallatia.mobile.verifimelib.utils.FileUtils.readConfiguration(host, "vm-app", "app-v1").contains("Selfie_"));
    }

    /**
     * Depth-first search for a TextView showing exactly text. contentEquals compares against
     * whatever CharSequence getText returns, styled or not.
     */
    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void captureDocumentScreenOpensWithItsToolbar() {
        // Started without an intent, the screen must still install its toolbar as the action bar.
        CaptureDocumentActivity screen = Robolectric.buildActivity(CaptureDocumentActivity.class).setup().get();
        assertNotNull(screen.getSupportActionBar());
        assertNotNull(screen.findViewById(R.id.toolbar));
    }

    @Test
    public void refusedTokenReachesTheListener() throws Exception {
        String verifime = com.tallatia.mobile.onboardingsdk.client.TallatiaConstants.VERIFIME_BASEURL;
        // The stored token's expiration is overwritten and that token is handed to the API
        // manager, while the base URL points at the server's "gone" path.
        TallatiaCoreInfo.setCoreInfo(TallatiaCoreInfo.COREINFO_VERIFIME_SERVICETOKEN_EXPIRATION, "0");
        com.tallatia.mobile.core.VerifiMeApiManager.getInstance(host).setServiceToken(TallatiaCoreInfo.getStoredVerifiMeToken());
        com.tallatia.mobile.onboardingsdk.client.TallatiaConstants.VERIFIME_BASEURL = server.url("gone");
        try {
            manager.showDocumentUploader(host, uploadListener);
            await(() -> !results.isEmpty());
        } finally {
            com.tallatia.mobile.onboardingsdk.client.TallatiaConstants.VERIFIME_BASEURL = verifime;
        }
        // The 404 must reach onVerifiMeUploadError exactly once, and the uploader must not be
        // started.
        assertEquals(List.of("error 404"), results);
        assertEquals(null, shadowOf(host).peekNextStartedActivityForResult());
    }
}
