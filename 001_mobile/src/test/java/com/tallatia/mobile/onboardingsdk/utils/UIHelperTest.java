/*
 * Runs UIHelper's authorize flow inside a plain Robolectric activity. The listener records each
 * callback as a string in events and keeps the last collector it was given. showAuthorize sets a
 * partner script and application id, starts the flow and idles the main looper until the first
 * event arrives, so each test starts from either the started callback or an error. Tests then
 * drive the WebAuthorizeFragment found by its tag, the back-press dialog or onActivityResult. They
 * check the event order, the authorization status the collector carries, and the theme and
 * translations loaded for the partner script.
 */
package com.tallatia.mobile.onboardingsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;

import com.tallatia.mobile.R;
import com.tallatia.mobile.StandIn;
import com.tallatia.mobile.core.AuthV3ApiManager;
import com.tallatia.mobile.core.TallatiaCoreInfo;
import com.tallatia.mobile.onboardingsdk.client.TallatiaConstants;
import com.tallatia.mobile.onboardingsdk.client.TallatiaEventListener;
import com.tallatia.mobile.onboardingsdk.dialogs.WebAuthorizeFragment;
import com.tallatia.mobile.onboardingsdk.models.FormDataCollector;
import com.tallatia.mobile.verifime.util.TranslationStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIHelperTest {

    private Activity activity;
    /**
     * Callbacks append here in arrival order. Tests compare the whole list, so a repeated or
     * missing callback fails them.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Only the complete and canceled callbacks set this, to the collector they were passed.
     */
    private FormDataCollector result;

    private final TallatiaEventListener listener = new TallatiaEventListener() {
        @Override public boolean onButtonClicked(FormDataCollector collector) { return true; }
        @Override public void onAuthorizeStarted(FormDataCollector collector) { events.add("started"); }
        @Override public void onAuthorizeComplete(FormDataCollector collector) { result = collector; events.add("complete"); }
        @Override public void onAuthorizeCanceled(FormDataCollector collector) { result = collector; events.add("canceled"); }
        @Override public void onAuthorizeError(int statusCode, String rawResponse) { events.add("error " + statusCode); }
        @Override public void onAuthorizeFailure(Throwable throwable) { events.add("failure"); }
    };

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        TallatiaCoreInfo.setIsTallatiaCoreInfoInitialized(false); // a fresh process, as other tests ran in this one
        TallatiaCoreInfo.initCoreInfo(activity);
        // The theme is reset before each test so that a color loaded from an earlier partner
        // script cannot carry over. cancelUrlEndsInCanceled relies on the default primary color
        // staying in place.
        OnboardingConfiguration.Companion.getInstance().setTheme(new OnboardingConfiguration.OnboardingTheme());
    }

    /** Starts the flow as a host app does and waits for its first answer. */
    private UIHelper showAuthorize(String partnerScriptId) throws Exception {
        UIHelper helper = new UIHelper(activity, listener);
        helper.getCollector().setPartnerScriptId(partnerScriptId);
        helper.getCollector().setApplicationId("app-o1");
        helper.showAuthorize();
        // The loop gives up after 20 seconds, so a flow that never answers fails on the event
        // assertions instead of hanging.
        long deadline = System.currentTimeMillis() + 20000;
        while (events.isEmpty() && System.currentTimeMillis() < deadline) {
            // Callbacks posted to the main looper run when it is idled here. The short sleep lets
            // background requests make progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return helper;
    }

    private WebAuthorizeFragment fragment() {
        // Uses the platform fragment manager, not the support one. It returns null once the dialog
        // is dismissed, which several tests assert.
        return (WebAuthorizeFragment) activity.getFragmentManager().findFragmentByTag("authorizeTallatiaDialog");
    }

    @Test
    public void authorizeOpensThePartnerPageAndReportsSuccess() throws Exception {
        showAuthorize("ps-demo");
        assertEquals(List.of("started"), events);
        String token = AuthV3ApiManager.getInstance(activity).getServiceToken().token;
        WebView webView = fragment().getView().findViewById(R.id.webView);
        // The loaded page is built from the API manager's current service token plus a pf=andr
        // query, and the partner page gets JavaScript enabled.
        assertEquals("https://onboarding.example.com/init/" + token + "?pf=andr", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // theme and translations of the partner script's mobile view config
        assertEquals("#1565C0", OnboardingConfiguration.Companion.getInstance().getTheme().getPrimary_color());
        assertEquals("Welcome", TranslationStore.translate("welcome"));

        // onNavigate returns true for a URL it handles itself. A success-scheme URL ends the flow,
        // reads client_id and reason from its query and closes the dialog.
        assertTrue(fragment().onNavigate("tallatia://success?client_id=client-42&reason=approved"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("started", "complete"), events);
        assertEquals("client-42", result.getAuthorizationStatus().getClientId());
        assertEquals("approved", result.getAuthorizationStatus().getReason());
        assertNull(fragment());
        assertTrue(TallatiaCoreInfo.isAuthorizeComplete());
    }

    @Test
    public void unpublishedTranslationFallsBackToEnglish() throws Exception {
        showAuthorize("ps-tagalog");
        assertEquals(List.of("started"), events);
        assertEquals("#2E7D32", OnboardingConfiguration.Companion.getInstance().getTheme().getPrimary_color());
        assertEquals("Passport", TranslationStore.translate("passport"));
    }

    @Test
    public void cancelUrlEndsInCanceled() throws Exception {
        showAuthorize("ps-plain");
        // no mobile view config: the theme stays as it was
        assertEquals("#3d7ab9", OnboardingConfiguration.Companion.getInstance().getTheme().getPrimary_color());
        // An ordinary page is left to the web view (false). A cancel path is intercepted (true)
        // and reported as canceled with its client_id.
        assertFalse(fragment().onNavigate("https://plain.example.com/step2"));
        assertTrue(fragment().onNavigate("https://plain.example.com/cancel?client_id=c-1"));
        assertEquals("c-1", result.getAuthorizationStatus().getClientId());
        assertEquals(List.of("started", "canceled"), events);

        // the authorize activity backed out of, or canceled by the system, returns no data
        new UIHelper(activity, listener).onActivityResult(Utils.INSTANCE.getREQUEST_AUTHORIZE(), Activity.RESULT_CANCELED, null);
        // A null result intent still produces a canceled callback, and its collector's status has
        // no client id.
        assertEquals(List.of("started", "canceled", "canceled"), events);
        assertNull(result.getAuthorizationStatus().getClientId());
    }

    @Test
    public void backPressAsksBeforeLeaving() throws Exception {
        UIHelper helper = showAuthorize("ps-plain");
        // While the dialog is up, onBackPressed returns false and asks for confirmation. Once the
        // dialog is gone it returns true, leaving the press to the host.
        assertFalse(helper.onBackPressed());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to cancel?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("started", "canceled"), events);
        assertNull(fragment());
        assertTrue(helper.onBackPressed());
    }

    @Test
    public void defaultTranslationAssetLoads() {
        assertTrue(TranslationStore.loadFromAssets(activity, "translations/lenddoefl_default_en.json"));
        assertEquals("Passport", TranslationStore.translate("passport"));
        assertEquals("no_such_key", TranslationStore.translate("no_such_key"));
    }

    @Test
    public void failingTokenRequestReachesOnAuthorizeError() throws Exception {
        String endpoint = TallatiaConstants.AUTHORIZE_DATA_ENDPOINT;
        // A zero expiration makes the held token count as expired, so a new token must be
        // requested. The endpoint renamed to /gone makes that request end in a 404.
        AuthV3ApiManager.getInstance(activity).getServiceToken().expiration_time = 0;
        TallatiaConstants.AUTHORIZE_DATA_ENDPOINT = endpoint.replace("/authorize", "/gone");
        try {
            showAuthorize("ps-demo");
        } finally {
            // The endpoint is a shared static, so it is restored in finally even if the flow
            // throws; otherwise later tests would call the wrong path.
            TallatiaConstants.AUTHORIZE_DATA_ENDPOINT = endpoint;
        }
        assertEquals(List.of("error 404"), events);
    }
}
