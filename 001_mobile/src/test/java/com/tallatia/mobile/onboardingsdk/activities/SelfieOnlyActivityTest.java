/*
 * Drives SelfieOnlyActivity end to end under Robolectric: it opens the screen with a selfie
 * document type and a part index, toggles camera facing and flash, captures, retakes and captures
 * again, then submits and dismisses the thank-you screen. It then reads the server session for the
 * token from LivenessActivityTest.session to check that exactly one upload was stored and the
 * first step marked completed. The last step sends progress to a preview fragment whose activity
 * has already been destroyed, so that call must not throw.
 */
package com.tallatia.mobile.onboardingsdk.activities;

import static com.tallatia.mobile.onboardingsdk.activities.LivenessActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.otaliastudios.cameraview.Facing;
import com.tallatia.mobile.R;
import com.tallatia.mobile.StandIn;
import com.tallatia.stubs.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SelfieOnlyActivityTest {

    @Test
    public void selfieIsTakenUploadedAndTheStepCompleted() throws Exception {
        StandInServer server = StandIn.server();
        String token = LivenessActivityTest.session("app-o3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfieOnlyActivity.class)
                .putExtra("selfie_document_type_id", "selfie-type")
                .putExtra("partIndex", 0);
        ActivityController<SelfieOnlyActivity> controller = Robolectric.buildActivity(SelfieOnlyActivity.class, intent).setup();
        SelfieOnlyActivity activity = controller.get();

        // Switching to the back camera hides the flash button and changes the caption to one about
        // the person's face. The second click toggles facing again before flash is enabled.
        activity.findViewById(R.id.btn_switch_cam).performClick();
        assertEquals(Facing.BACK, activity.getFacing());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_selfieFlash).getVisibility());
        assertEquals("Point the camera at the person's face", ((TextView) activity.findViewById(R.id.tv_caption)).getText().toString());
        activity.findViewById(R.id.btn_switch_cam).performClick();
        activity.findViewById(R.id.btn_selfieFlash).performClick();
        assertTrue(activity.getFlashEnabled());

        activity.findViewById(R.id.btn_record).performClick();
        // Capture and submission run asynchronously, so each step polls with await until the next
        // fragment's button exists instead of asserting at once.
        await(() -> activity.findViewById(R.id.btn_selfie_submit) != null);
        activity.findViewById(R.id.btn_selfie_retake).performClick();
        await(() -> activity.findViewById(R.id.btn_record) != null);
        activity.findViewById(R.id.btn_record).performClick();
        await(() -> activity.findViewById(R.id.btn_selfie_submit) != null);

        // The preview fragment is held here because the activity is destroyed later and its
        // reference is still needed to send progress.
        SelfiePreviewFragment preview = (SelfiePreviewFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        activity.findViewById(R.id.btn_selfie_submit).performClick();
        await(() -> activity.findViewById(R.id.btn_thankyou_selfie) != null);
        activity.findViewById(R.id.btn_thankyou_selfie).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The session is looked up by the token from LivenessActivityTest.session. Exactly one
        // upload shows that the discarded first capture was never sent.
        JsonObject session = server.session(token);
        assertEquals(1, session.getAsJsonArray("uploads").size());
        assertTrue(session.getAsJsonArray("steps").get(0).getAsJsonObject().get("completed").getAsBoolean());

        // an upload's late progress after the user has left
        controller.pause().stop().destroy();
        // Reaching the end of the test without an exception is the whole check for this call.
        preview.updateProgress(100);
    }
}
