/*
 * Drives MPermissionActivity through its screens: intro, permission request, rationale with retry,
 * thank-you and feedback. Client options set before the activity is built decide which permission
 * groups it asks for. Robolectric shows no system permission dialog, so the helper answer feeds
 * results back through onRequestPermissionsResult.
 */
package com.tallatia.mobile.datasdk.mpermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tallatia.mobile.R;
import com.tallatia.mobile.StandIn;
import com.tallatia.mobile.core.TallatiaCoreInfo;
import com.tallatia.mobile.datasdk.ClientOptions;
import com.tallatia.mobile.datasdk.DataManager;
import com.tallatia.stubs.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MPermissionActivityTest {

    private MPermissionActivity activity;

    @Before
    public void setUp() {
        TallatiaCoreInfo.initCoreInfo(RuntimeEnvironment.getApplication());
        // Options must be set before the activity is built, because it reads them to choose
        // groups: SMS and contacts on, location off. Phone state is asked for regardless, as the
        // intro text shows.
        ClientOptions options = DataManager.getInstance(RuntimeEnvironment.getApplication()).getClientOptions();
        options.setEnableSMS(true);
        options.setEnableContact(true);
        options.setEnableLocation(false);
        activity = Robolectric.buildActivity(MPermissionActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private boolean shown(int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Answers the permission dialog, granting those listed. */
    private void answer(String... granted) {
        // The results follow the order of the last request, so each asked permission is matched by
        // name, not by its position in the granted list.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        List<String> grant = Arrays.asList(granted);
        for (int i = 0; i < asked.length; i++) {
            results[i] = grant.contains(asked[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Granting on the application too makes later permission checks see the grants, which
        // decides which groups the rationale still shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, results);
    }

    @Test
    public void introContinueGrantAllThankYouDone() {
        String intro = ((TextView) activity.findViewById(R.id.tv_permission_intro)).getText().toString();
        // The sentence lists the asked groups in request order; location is absent because it was
        // turned off.
        assertEquals("To assess your application, this app would like to read your phone state, SMS messages, contacts.", intro);

        click(R.id.btn_perm_intro_continue);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        answer(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);

        click(R.id.btn_perm_ty_done);
        // Done finishes with RESULT_OK once every permission was granted.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void rationaleShowsOnlyTheGroupsStillNeeded() {
        click(R.id.btn_perm_intro_learnmore);
        // Reached from the intro before any request, the rationale offers back but not retry.
        assertTrue(shown(R.id.btn_perm_rationale_back));
        assertFalse(shown(R.id.btn_perm_rationale_retry));
        assertTrue(shown(R.id.grp_permission_sms));
        // Location stays hidden because it is disabled in the options, not because it was granted.
        assertFalse(shown(R.id.grp_permission_location));
        click(R.id.btn_perm_rationale_back);

        click(R.id.btn_perm_intro_continue);
        // Contacts is left denied, so the rationale returns with retry and the important message,
        // showing only the contacts group.
        answer(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
        assertTrue(shown(R.id.btn_perm_rationale_retry));
        assertTrue(shown(R.id.tv_permission_rationale_important_message));
        assertFalse(shown(R.id.grp_permission_phone));
        assertFalse(shown(R.id.grp_permission_sms));
        assertTrue(shown(R.id.grp_permission_contacts));

        click(R.id.btn_perm_rationale_retry);
        // Retry asks only for what is still missing.
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        answer(Manifest.permission.READ_CONTACTS);
        assertTrue(shown(R.id.btn_perm_ty_done));
    }

    @Test
    public void feedbackOtherNeedsTextAndSendTracksIt() throws Exception {
        StandInServer server = StandIn.server();
        click(R.id.btn_perm_intro_cancel);
        // Choosing the fourth option enables the free-text field.
        activity.findViewById(R.id.rbtn_feedback4).performClick();
        EditText other = activity.findViewById(R.id.edt_otherfeedback);
        assertTrue(other.isEnabled());

        // StandInServer is shared, so events posted by earlier tests are counted first and the new
        // event is read at that index.
        int before = server.posted("/services/Stats").size();
        click(R.id.btn_perm_feedback_send);
        // While the text is still empty, send is refused and the activity stays open.
        assertFalse(activity.isFinishing());

        other.setText("Too many questions");
        click(R.id.btn_perm_feedback_send);
        assertTrue(activity.isFinishing());
        long deadline = System.currentTimeMillis() + 10000;
        // The event is posted asynchronously, so the test polls every 20 ms for up to 10 seconds.
        while (server.posted("/services/Stats").size() == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        JsonObject event = server.posted("/services/Stats").get(before).getAsJsonObject();
        assertEquals("android_permission_feedback", event.get("event").getAsString());
        // The free text is sent as the others property of the event.
        assertEquals("Too many questions", event.getAsJsonObject("properties").get("others").getAsString());
    }
}
