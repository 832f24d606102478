/*
 * Drives the document capture flow under Robolectric with native graphics. A capture screen for a
 * two-sided document starts one preview screen per picture. The preview either shows its thank-you
 * panel or, when the picture fails its checks, starts a result screen. Robolectric only records
 * started activities, so takePicture builds each preview from the recorded intent and
 * returnToCapture hands its result back, as Android would. The session comes from
 * LivenessActivityTest.session, the server records whether its step was completed, and the
 * cameraview.picture property points the camera at a given picture file.
 */
package com.tallatia.mobile.onboardingsdk.activities;

import static com.tallatia.mobile.onboardingsdk.activities.LivenessActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallatia.mobile.R;
import com.tallatia.mobile.StandIn;
import com.tallatia.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentCaptureActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private String token;
    private DocumentCaptureActivity capture;

    @Before
    public void setUp() throws Exception {
        // The session is created before the activity so the capture screen starts with a service
        // token. The documents extra lists one document whose two parts, front and back, become
        // the steps named in the caption.
        server = StandIn.server();
        token = LivenessActivityTest.session("app-o4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentCaptureActivity.class)
                .putExtra("document_type_id", "id-card")
                .putExtra("documents", "[{\"name\":\"national_id\",\"parts\":[\"front\",\"back\"]}]");
        capture = Robolectric.buildActivity(DocumentCaptureActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        // Cleared after each test so the dark picture set by one test never reaches the next.
        System.clearProperty("cameraview.picture");
    }

    private String caption() {
        return ((TextView) capture.findViewById(R.id.tv_caption)).getText().toString();
    }

    /** Takes the picture and opens the preview the capture screen starts, as Android would. */
    private DocumentPreviewActivity takePicture() throws InterruptedException {
        // The picture is handled asynchronously, so await runs the main looper until the preview
        // start is recorded; its request code must be the 7364 the capture screen uses.
        capture.findViewById(R.id.btn_capture).performClick();
        await(() -> shadowOf(capture).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(7364, started.requestCode);
        return Robolectric.buildActivity(DocumentPreviewActivity.class, started.intent).setup().get();
    }

    /**
     * Requires the screen to have finished first, then feeds its result code and data into the
     * capture screen's onActivityResult; an intent for the finished class identifies the request
     * when no other start is pending.
     */
    private void returnToCapture(Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivityForResult() == null
                        ? new Intent(capture, finished.getClass()) : null,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * A nearly black 640 by 400 JPEG with every channel at 12 of 255, which the preview's checks
     * reject as too dark.
     */
    private File darkPicture() throws Exception {
        BufferedImage image = new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(12, 12, 12));
        graphics.fillRect(0, 0, 640, 400);
        File file = folder.newFile("dark.jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    @Test
    public void twoPartDocumentIsCheckedAndTheStepCompleted() throws Exception {
        // Front and back are taken in turn: the front's thank-you hides done and offers another
        // page, while the back's hides another page and offers done.
        assertEquals("Place the front side of your national id inside the frame", caption());
        DocumentPreviewActivity front = takePicture();
        front.findViewById(R.id.btn_docpreview_done).performClick();
        await(() -> front.findViewById(R.id.layout_docpreview_thankyou).getVisibility() == View.VISIBLE);
        assertEquals("The Front side of your national id has been processed.",
                ((TextView) front.findViewById(R.id.tv_thankyou_caption_document)).getText().toString());
        assertEquals(View.INVISIBLE, front.findViewById(R.id.btn_documentthankyou_done).getVisibility());
        front.findViewById(R.id.btn_documentthankyou_addanotherpage).performClick();
        returnToCapture(front);

        assertEquals("Place the back side of your national id inside the frame", caption());
        DocumentPreviewActivity back = takePicture();
        back.findViewById(R.id.btn_docpreview_done).performClick();
        await(() -> back.findViewById(R.id.layout_docpreview_thankyou).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, back.findViewById(R.id.btn_documentthankyou_addanotherpage).getVisibility());
        back.findViewById(R.id.btn_documentthankyou_done).performClick();
        await(back::isFinishing);
        // Done finishes the preview with isDone set. Once that result returns, the capture screen
        // finishes with RESULT_OK and the server marks the first step completed.
        assertTrue(shadowOf(back).getResultIntent().getBooleanExtra("isDone", false));
        returnToCapture(back);

        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertTrue(server.session(token).getAsJsonArray("steps").get(0).getAsJsonObject().get("completed").getAsBoolean());
    }

    @Test
    public void darkPictureFailsUseThisPassesRetakeReturnsToCamera() throws Exception {
        // Every picture in this test is the dark file, so all the previews fail the checks.
        System.setProperty("cameraview.picture", darkPicture().getPath());
        DocumentPreviewActivity preview = takePicture();
        preview.findViewById(R.id.btn_docpreview_done).performClick();
        await(() -> shadowOf(preview).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult result = shadowOf(preview).getNextStartedActivityForResult();
        // The failing preview starts the result screen with request code 7365 and passes the
        // failed rules as authorize_result, shown as one row per rule.
        assertEquals(7365, result.requestCode);
        DocumentResultActivity failed = Robolectric.buildActivity(DocumentResultActivity.class, result.intent).setup().get();
        RecyclerView rules = failed.findViewById(R.id.doc_result_recyclerView);
        assertEquals(1, rules.getAdapter().getItemCount());
        assertEquals("[The picture is too dark.]", result.intent.getStringArrayListExtra("authorize_result").toString());

        // Use this accepts the picture anyway; once its result returns, the preview shows the
        // thank-you panel despite the failure.
        failed.findViewById(R.id.doc_result_use_this_tv).performClick();
        shadowOf(preview).receiveResult(result.intent, shadowOf(failed).getResultCode(), null);
        await(() -> preview.findViewById(R.id.layout_docpreview_thankyou).getVisibility() == View.VISIBLE);

        DocumentPreviewActivity retaken = takePicture();
        retaken.findViewById(R.id.btn_docpreview_done).performClick();
        await(() -> shadowOf(retaken).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult again = shadowOf(retaken).getNextStartedActivityForResult();
        DocumentResultActivity failedAgain = Robolectric.buildActivity(DocumentResultActivity.class, again.intent).setup().get();
        // Retake ends the preview with RESULT_CANCELED. Back on the capture screen nothing
        // finishes, and the caption still asks for the front side.
        failedAgain.findViewById(R.id.doc_result_retake_button).performClick();
        shadowOf(retaken).receiveResult(again.intent, shadowOf(failedAgain).getResultCode(), null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(retaken).getResultCode());
        returnToCapture(retaken);
        assertFalse(capture.isFinishing());
        assertEquals("Place the front side of your national id inside the frame", caption());
    }
}
