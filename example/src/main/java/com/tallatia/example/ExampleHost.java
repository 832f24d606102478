/*
 * Drives the SDK's flows end to end under Robolectric. run starts a local server, points every SDK
 * base URL at it and stores a device id, then branches on the "flow" system property. The token,
 * partnerscript, upload and installation flows are asynchronous and end when a callback calls
 * print, which counts down the shared done latch while run pumps the main looper for up to 60
 * seconds. The screen flows build each Activity from the Intent the previous one recorded, tap its
 * views, wait with until, and hand results back with receiveResult. Nothing is asserted; the
 * outcome is only what gets printed.
 */
package com.tallatia.example;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.view.View;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.tallatia.mobile.R;
import com.tallatia.mobile.core.AuthV3ApiManager;
import com.tallatia.mobile.core.TallatiaCoreInfo;
import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener;
import com.tallatia.mobile.core.listeners.TokenListener;
import com.tallatia.mobile.core.models.ServiceToken;
import com.tallatia.mobile.datasdk.ClientOptions;
import com.tallatia.mobile.datasdk.DataManager;
import com.tallatia.mobile.datasdk.listeners.StringResultListener;
import com.tallatia.mobile.datasdk.mpermission.MPermissionActivity;
import com.tallatia.mobile.datasdk.network.ServiceClient;
import com.tallatia.mobile.onboardingsdk.activities.DocumentCaptureActivity;
import com.tallatia.mobile.onboardingsdk.activities.DocumentPreviewActivity;
import com.tallatia.mobile.onboardingsdk.activities.LivenessActivity;
import com.tallatia.mobile.onboardingsdk.activities.PreviewDialog;
import com.tallatia.mobile.onboardingsdk.activities.SelfieOnlyActivity;
import com.tallatia.mobile.onboardingsdk.client.TallatiaConstants;
import com.tallatia.mobile.onboardingsdk.client.TallatiaEventListener;
import com.tallatia.mobile.onboardingsdk.dialogs.WebAuthorizeFragment;
import com.tallatia.mobile.onboardingsdk.models.FormDataCollector;
import com.tallatia.mobile.onboardingsdk.utils.UIHelper;
import com.tallatia.mobile.onboardingsdk.models.ChunkItem;
import com.tallatia.mobile.onboardingsdk.models.UploadItem;
import com.tallatia.mobile.onboardingsdk.utils.OnFileUploadListener;
import com.tallatia.mobile.onboardingsdk.utils.UploadManager;
import com.tallatia.mobile.verifime.listeners.OnVerifiMeQueryCompleteListener;
import com.tallatia.mobile.verifime.callbacks.VerifiMeCallback;
import com.tallatia.mobile.verifimelib.VerifiMe2Manager;
import com.tallatia.mobile.verifimelib.listeners.OnDocumentUploadCompleteListener;
import com.tallatia.mobile.verifimelib.ui.CaptureDoctActivity;
import com.tallatia.mobile.verifimelib.ui.CaptureSignatureActivity;
import com.tallatia.mobile.verifimelib.ui.DocumentGroupActivity;
import com.tallatia.mobile.verifimelib.ui.DocumentListActivity;
import com.tallatia.mobile.verifimelib.ui.DocumentUploadActivity;
import com.tallatia.mobile.verifimelib.utils.TranslationUtils;
import com.tallatia.mobile.verifimelib.widgets.Preview;
import com.tallatia.stubs.camera.DeviceCamera;
import com.tallatia.stubs.server.StandInServer;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * An example host app, run under Robolectric (the Android host here):
 *   mvn -B test -Dtest=ExampleHost -Dflow=token|partnerscript|upload|installation|permissions|authorize|liveness|selfie|document|uploader [-Dfile=path]
 * It starts the stand-in server, points the SDK at it, runs the flow through the SDK's public
 * entry and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceCamera.class)
public class ExampleHost {

    /**
     * Count of one shared by every flow: print counts it down, and run's loop and authorize's loop
     * stop waiting once it reaches zero, so the first printed result ends the run.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer();
        server.start(0);
        // The endpoints are overwritten before any SDK object is created or called below, so every
        // request the flows make goes to this server.
        TallatiaConstants.AUTHORIZE_DATA_ENDPOINT = server.url("authorize");
        TallatiaConstants.BINARY_BASEURL = server.url("binary");
        TallatiaConstants.VERIFIME_BASEURL = server.url("verifime");
        TallatiaConstants.TRANSLATIONS_BASEURL = server.url("files/");
        ServiceClient.Companion.setBaseUrl(server.url("data"));

        Application app = RuntimeEnvironment.getApplication();
        // the id a device has; the Robolectric host leaves it empty
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        // Runs after the id is stored, so anything core info or the manager reads from Settings
        // finds a value.
        TallatiaCoreInfo.initCoreInfo(app);
        AuthV3ApiManager sdk = AuthV3ApiManager.getInstance(app);
        // Defaults to "token"; a name matching none of the branches also falls into the token
        // request at the end.
        String flow = System.getProperty("flow", "token");
        System.out.println("Flow: " + flow);
        if (flow.equals("uploader")) {
            uploader();
        } else if (flow.equals("liveness") || flow.equals("selfie") || flow.equals("document")) {
            screens(flow, app, sdk);
        } else if (flow.equals("authorize")) {
            authorize();
        } else if (flow.equals("permissions")) {
            permissions(app);
        } else if (flow.equals("installation")) {
            // The installation and device ids passed here are whatever initCoreInfo stored; each
            // of the three outcomes prints and so ends the wait below.
            new ServiceClient(app).verifyInstallation("ps-demo", TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_INSTALLATION_ID),
                    TallatiaCoreInfo.getCoreInfo(TallatiaCoreInfo.COREINFO_DEVICE_ID), "app-1", new StringResultListener() {
                @Override public void onSuccess(String serviceToken) { print("Data service token: " + serviceToken); }
                @Override public void onError(int code, String response) { print("Error " + code + ": " + response); }
                @Override public void onFailure(Throwable t) { print("Failure: " + t); }
            });
        } else sdk.requestAuthorizeV3ServiceToken(new TokenListener() {
            @Override public void onSuccess(ServiceToken token) {
                System.out.println("Service token " + token.token + ", expired: " + sdk.isTokenExpired());
                if (flow.equals("partnerscript")) {
                    sdk.getPartnerScriptInfo(System.getProperty("partnerScriptId", "ps-demo"), printJson());
                } else if (flow.equals("upload")) {
                    upload(sdk, app);
                } else {
                    // The token-only flow has already printed its line with System.out, which does
                    // not touch the latch, so it counts down here itself.
                    done.countDown();
                }
            }
            @Override public void onError(int status, String error) { print("Token error " + status + ": " + error); }
            @Override public void onFailure(Throwable t) { print("Token failure: " + t); }
        });
        // The main looper is paused under Robolectric, so callbacks posted to it only run when
        // idle is called; the short sleep gives network threads time to post. On timeout the loop
        // just exits, with no failure.
        long deadline = System.currentTimeMillis() + 60000;
        while (done.getCount() > 0 && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        server.shutdown();
    }

    /** Lets the screens' timers and the server's answers run until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Same pattern as run's loop but with a 30 second limit and idleFor, which moves the
        // looper's clock 100 ms on each pass so delayed posts such as screen timers fire. It
        // returns on timeout without throwing, so the caller's next step runs anyway.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /**
     * The onboarding screens, started by Intent after the authorize flow's token and session,
     * and used as a person would: take the pictures or the video, submit, done.
     */
    private void screens(String flow, Application app, AuthV3ApiManager sdk) throws Exception {
        // Released once the onboarding session is posted; an error or failure prints instead,
        // which only counts down done.
        CountDownLatch ready = new CountDownLatch(1);
        sdk.requestAuthorizeV3ServiceToken(new TokenListener() {
            @Override public void onSuccess(ServiceToken token) {
                sdk.postOnboardingSession("{\"partner_script_id\":\"ps-demo\",\"application_id\":\"example-app-2\"}", new OnTallatiaQueryCompleteListener() {
                    @Override public void onComplete(String output) { ready.countDown(); }
                    @Override public void onError(int status, String result) { print("Session error " + status); }
                    @Override public void onFailure(Throwable e) { print("Session failure: " + e); }
                });
            }
            @Override public void onError(int status, String error) { print("Token error " + status); }
            @Override public void onFailure(Throwable t) { print("Token failure: " + t); }
        });
        // The result of await is not checked: after 30 seconds the screens are built whether or
        // not a session exists.
        ready.await(30, TimeUnit.SECONDS);
        // Every media source now reports a 300 ms duration and no preparation delay, so players in
        // the screens can prepare and complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Activity screen;
        if (flow.equals("liveness")) {
            LivenessActivity liveness = Robolectric.buildActivity(LivenessActivity.class, new Intent(app, LivenessActivity.class)
                    .putExtra("selfie_document_type_id", "selfie").putExtra("liveness_document_type_id", "video")).setup().get();
            // The record button gets its listener only after the screen's own setup runs on the
            // looper, so tapping earlier would do nothing.
            until(() -> liveness.findViewById(R.id.btn_record).hasOnClickListeners());
            liveness.findViewById(R.id.btn_record).performClick();
            // Recording ends in a PreviewDialog; its preview button is tapped to go on to the
            // submit view.
            until(() -> ShadowDialog.getLatestDialog() instanceof PreviewDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_preview).performClick();
            screen = liveness;
        } else if (flow.equals("selfie")) {
            screen = Robolectric.buildActivity(SelfieOnlyActivity.class, new Intent(app, SelfieOnlyActivity.class)
                    .putExtra("selfie_document_type_id", "selfie")).setup().get();
            screen.findViewById(R.id.btn_record).performClick();
        } else {
            // The document flow has its own screens and ends inside document, so it skips the
            // shared submit steps below.
            document(app);
            return;
        }
        // A final copy of screen, because the lambdas passed to until need one and screen is
        // assigned in two branches.
        Activity shown = screen;
        // The submit button's id differs between the two screens: btn_submit for liveness,
        // btn_selfie_submit for selfie.
        int submit = flow.equals("liveness") ? R.id.btn_submit : R.id.btn_selfie_submit;
        until(() -> shown.findViewById(submit) != null);
        System.out.println("Preview shown, submitting");
        shown.findViewById(submit).performClick();
        until(() -> shown.findViewById(R.id.btn_thankyou_selfie) != null);
        System.out.println("Thank-you: " + ((TextView) shown.findViewById(R.id.tv_thankyou_title_selfie)).getText());
        shown.findViewById(R.id.btn_thankyou_selfie).performClick();
        // This print ends run's wait, since the flow has no callback of its own.
        print("Result code: " + Shadows.shadowOf(shown).getResultCode());
    }

    /** A one-page document: capture, preview, upload and check, done; results go back as Android would hand them. */
    private void document(Application app) throws Exception {
        // One document type with a single entry that needs at least one page, so one capture is
        // enough to go on to preview.
        DocumentCaptureActivity capture = Robolectric.buildActivity(DocumentCaptureActivity.class, new Intent(app, DocumentCaptureActivity.class)
                .putExtra("document_type_id", "id-card").putExtra("documents", "[{\"name\":\"passport\",\"min\":1}]")).setup().get();
        System.out.println("Caption: " + ((TextView) capture.findViewById(R.id.tv_caption)).getText());
        capture.findViewById(R.id.btn_capture).performClick();
        // Robolectric only records startActivityForResult; peek waits for the record without
        // removing it, and the next line takes it.
        until(() -> Shadows.shadowOf(capture).peekNextStartedActivityForResult() != null);
        Intent started = Shadows.shadowOf(capture).getNextStartedActivityForResult().intent;
        // The preview screen is built by hand from the recorded Intent, as no activity is launched
        // for real here.
        DocumentPreviewActivity preview = Robolectric.buildActivity(DocumentPreviewActivity.class, started).setup().get();
        preview.findViewById(R.id.btn_docpreview_done).performClick();
        // The check has two outcomes: the thank-you layout appears when it passes, while a further
        // activity started for result means it failed, carrying its reasons in authorize_result.
        until(() -> preview.findViewById(R.id.layout_docpreview_thankyou).getVisibility() == View.VISIBLE
                || Shadows.shadowOf(preview).peekNextStartedActivityForResult() != null);
        if (Shadows.shadowOf(preview).peekNextStartedActivityForResult() != null) {
            print("Check failed: " + Shadows.shadowOf(preview).getNextStartedActivityForResult().intent.getStringArrayListExtra("authorize_result"));
            return;
        }
        System.out.println("Check passed: " + ((TextView) preview.findViewById(R.id.tv_thankyou_caption_document)).getText());
        preview.findViewById(R.id.btn_documentthankyou_done).performClick();
        // Waits for the preview to finish so that its result code and result Intent have been set.
        until(preview::isFinishing);
        // Delivers the preview's result to the capture screen's onActivityResult, as Android would
        // when the child closes.
        Shadows.shadowOf(capture).receiveResult(started, Shadows.shadowOf(preview).getResultCode(), Shadows.shadowOf(preview).getResultIntent());
        print("Result code: " + Shadows.shadowOf(capture).getResultCode());
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start, postCreate, resume and visible, so its
        // views are ready for taps.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // Plain startActivity records only; this waits for one and removes it, so each call takes
        // the next started screen once.
        until(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private static void tapRow(Activity activity, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(verifime.tallatia.com.verifimelib.R.id.rv_documentgroup_list);
        // getChildAt counts laid-out child views, not adapter positions, so position is only valid
        // once that many rows are on screen.
        until(() -> list.getAdapter() != null && list.getChildCount() > position);
        list.getChildAt(position).performClick();
    }

    /**
     * The VerifiMe document uploader as a host starts it: a page of the ID taken with the camera,
     * a signature, the upload, and the result handed back through the host's onActivityResult.
     */
    private void uploader() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Set on the bare host before the uploader is started from it.
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        TranslationUtils.initialize(host, "");
        Camera.CameraInfo back = new Camera.CameraInfo();
        // A default CameraInfo has facing 0, which is CAMERA_FACING_BACK, so the shadow reports
        // one back camera at id 0.
        ShadowCamera.addCameraInfo(0, back);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        VerifiMe2Manager manager = VerifiMe2Manager.Companion.getInstance(host);
        manager.setApplicationCode("vm-app");
        manager.setApplicationId("example-app-3");
        // The listener only reports errors and failures; a completed upload arrives later through
        // onActivityResult.
        manager.showDocumentUploader(host, new OnDocumentUploadCompleteListener() {
            @Override public void onVerifiMeUploadError(int statusCode, String rawResponse) { print("Uploader error " + statusCode); }
            @Override public void onVerifiMeUploadFailure(Throwable throwable) { print("Uploader failure: " + throwable); }
        });
        until(() -> Shadows.shadowOf(host).peekNextStartedActivityForResult() != null);
        // Kept for its requestCode, which the manager is given at the end to recognise its own
        // result.
        ShadowActivity.IntentForResult uploaderStart = Shadows.shadowOf(host).getNextStartedActivityForResult();
        // The controller is kept so the group screen can be paused and resumed after its child
        // screens close.
        ActivityController<DocumentGroupActivity> groupsController = Robolectric.buildActivity(DocumentGroupActivity.class, uploaderStart.intent).setup();
        DocumentGroupActivity groups = groupsController.get();

        tapRow(groups, 0);
        // The first group row opens a list; its document is later read back under Identity.
        DocumentListActivity identity = open(DocumentListActivity.class, nextStarted(groups));
        tapRow(identity, 0);
        // Taken right after the tap with no wait, so the row must start the capture screen during
        // the click.
        ShadowActivity.IntentForResult captureStart = Shadows.shadowOf(identity).getNextStartedActivityForResult();
        CaptureDoctActivity capture = open(CaptureDoctActivity.class, captureStart.intent);
        FrameLayout cameraPreview = capture.findViewById(verifime.tallatia.com.verifimelib.R.id.camera_preview);
        // The camera preview view is added to the frame once setup has run; the wait makes sure it
        // is there before the cast.
        until(() -> cameraPreview.getChildCount() > 0);
        Preview preview = (Preview) cameraPreview.getChildAt(0);
        // Calls the surface callback directly, since nothing in this host drives the SurfaceHolder
        // callbacks, so the preview is set up before the shutter is tapped.
        preview.surfaceCreated(preview.getHolder());
        capture.findViewById(verifime.tallatia.com.verifimelib.R.id.takePictureButton).performClick();
        // The preview controls become visible once the picture has been taken; the use button then
        // keeps it as a page.
        until(() -> capture.findViewById(verifime.tallatia.com.verifimelib.R.id.image_preview_control).getVisibility() == View.VISIBLE);
        capture.findViewById(verifime.tallatia.com.verifimelib.R.id.useTakePictureButton).performClick();
        System.out.println("Page taken: " + manager.getDocumentConfiguration().getDocument("Identity", "National ID").getFilenames());

        tapRow(groups, 1);
        DocumentListActivity consent = open(DocumentListActivity.class, nextStarted(groups));
        tapRow(consent, 0);
        CaptureSignatureActivity signature = open(CaptureSignatureActivity.class, Shadows.shadowOf(consent).getNextStartedActivityForResult().intent);
        View pad = signature.findViewById(verifime.tallatia.com.verifimelib.R.id.signature);
        long now = SystemClock.uptimeMillis();
        // One stroke from (20, 20) to (160, 60), with the up event 80 ms after the down, so the
        // pad holds a drawn line before done is tapped.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 160, 60, 0));
        signature.findViewById(verifime.tallatia.com.verifimelib.R.id.button_done).performClick();
        until(signature::isFinishing);
        System.out.println("Signed: " + manager.getDocumentConfiguration().getDocument("Consent", "Signature").getFilenames());

        // Cycles the group screen through pause and resume, as returning from its child screens
        // would, before its upload button is tapped.
        groupsController.pause().resume();
        groups.findViewById(verifime.tallatia.com.verifimelib.R.id.btn_documentgroup_upload).performClick();
        ShadowActivity.IntentForResult uploadStart = Shadows.shadowOf(groups).getNextStartedActivityForResult();
        DocumentUploadActivity sending = open(DocumentUploadActivity.class, uploadStart.intent);
        // The success container appears once the upload has been answered; until gives the
        // server's replies time to arrive.
        until(() -> sending.findViewById(verifime.tallatia.com.verifimelib.R.id.success_container).getVisibility() == View.VISIBLE);
        System.out.println("Sent: " + ((TextView) sending.findViewById(verifime.tallatia.com.verifimelib.R.id.success_message)).getText());
        sending.findViewById(verifime.tallatia.com.verifimelib.R.id.doc_upload_backtohome).performClick();
        // Hands the upload screen's result to the group screen, whose own result code and Intent
        // are then what the manager receives.
        Shadows.shadowOf(groups).receiveResult(uploadStart.intent, Shadows.shadowOf(sending).getResultCode(), Shadows.shadowOf(sending).getResultIntent());
        // the host forwards its onActivityResult to the manager
        manager.onActivityResult(uploaderStart.requestCode, Shadows.shadowOf(groups).getResultCode(), Shadows.shadowOf(groups).getResultIntent(), new VerifiMeCallback() {
            // Either callback prints, which ends run's wait.
            @Override public void onSuccess(String applicationId) { print("VerifiMeCallback.onSuccess: " + applicationId); }
            @Override public void onCanceled() { print("VerifiMeCallback.onCanceled"); }
        });
    }

    /** The hosted authorize flow; the partner's page, which the WebView here does not load, ends on its callback URL. */
    private void authorize() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        // Released by onAuthorizeStarted, so the page is looked up only once the flow has begun.
        CountDownLatch started = new CountDownLatch(1);
        UIHelper helper = new UIHelper(host, new TallatiaEventListener() {
            @Override public boolean onButtonClicked(FormDataCollector collector) { return true; }
            @Override public void onAuthorizeStarted(FormDataCollector collector) { System.out.println("onAuthorizeStarted"); started.countDown(); }
            @Override public void onAuthorizeComplete(FormDataCollector collector) {
                print("onAuthorizeComplete: client_id " + collector.getAuthorizationStatus().getClientId() + ", partner data " + collector.toJson());
            }
            @Override public void onAuthorizeCanceled(FormDataCollector collector) { print("onAuthorizeCanceled"); }
            @Override public void onAuthorizeError(int statusCode, String rawResponse) { print("onAuthorizeError " + statusCode + ": " + rawResponse); }
            @Override public void onAuthorizeFailure(Throwable throwable) { print("onAuthorizeFailure: " + throwable); }
        });
        // Uses the same default partner script id as the token and session flows.
        helper.getCollector().setPartnerScriptId(System.getProperty("partnerScriptId", "ps-demo"));
        helper.getCollector().setApplicationId("example-app-1");
        helper.showAuthorize();
        long deadline = System.currentTimeMillis() + 30000;
        // Stops on whichever comes first: the authorize start, any printed error or failure
        // (through done), or 30 seconds.
        while (started.getCount() > 0 && done.getCount() > 0 && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle so the dialog fragment transaction is committed before it is looked up by
        // tag.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        WebAuthorizeFragment page = (WebAuthorizeFragment) host.getFragmentManager().findFragmentByTag("authorizeTallatiaDialog");
        // The fragment is absent when the flow failed before showing it; then nothing more is
        // done, and the error was already printed.
        if (page != null) {
            System.out.println("Partner page: " + page.getCurrentUrl());
            // Hands the page the callback URL it would end on, with client_id and reason as query
            // parameters; the listener's print then ends run's wait.
            page.onNavigate("tallatia://success?client_id=client-123&reason=approved");
        }
    }

    /** The data SDK's permission screens, answered as a user who grants all. */
    private void permissions(Application app) {
        ClientOptions options = DataManager.getInstance(app).getClientOptions();
        // Both options are set before the screen is built, so the permission screens see them when
        // they are set up.
        options.setEnableContact(true);
        options.setEnableLocation(true);
        ActivityController<MPermissionActivity> screens = Robolectric.buildActivity(MPermissionActivity.class,
                new Intent(app, MPermissionActivity.class)).setup();
        MPermissionActivity activity = screens.get();
        System.out.println("Intro: " + ((TextView) activity.findViewById(R.id.tv_permission_intro)).getText());
        activity.findViewById(R.id.btn_perm_intro_continue).performClick();
        // getLastRequestedPermission is null if the continue tap asked for nothing, and this line
        // would then throw.
        String[] asked = Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        System.out.println("Asked for: " + String.join(", ", asked));
        // Grants the permissions in the shadow application, so later permission checks by the
        // screen report them as granted.
        Shadows.shadowOf(app).grantPermissions(asked);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every asked permission is
        // reported as granted.
        int[] granted = new int[asked.length];
        // Robolectric shows no system permission dialog, so the answer is delivered straight to
        // the activity with the request code it used.
        activity.onRequestPermissionsResult(Shadows.shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
        activity.findViewById(R.id.btn_perm_ty_done).performClick();
        // Adds "finished" only if the done button also closed the screen; the print ends run's
        // wait.
        print("Result code: " + Shadows.shadowOf(activity).getResultCode() + (activity.isFinishing() ? ", finished" : ""));
    }

    private void upload(AuthV3ApiManager sdk, Application app) {
        UploadItem item = new UploadItem();
        // The file comes from -Dfile, defaulting to pom.xml in the working directory; the format
        // is set to jpg whatever its contents.
        item.setFilePath(System.getProperty("file", "pom.xml"));
        item.setFormat("jpg");
        item.setUploadToken("");
        item.setDocTypeId("doc-type-1");
        item.setLatitude("");
        item.setLongitude("");
        item.setSignatureJsonPath("");
        // Progress only prints without touching the latch; a failed chunk prints and ends the run,
        // and a finished upload reports completion with its token, whose answer prints.
        item.setFileUploadListener(new OnFileUploadListener() {
            @Override public void onPublishProgress(int progress) { System.out.println("Uploaded " + progress + "%"); }
            @Override public void onFailedUpload(int index, ChunkItem chunkItem, UploadItem uploadItem) { print("Upload failed at chunk " + index); }
            @Override public void onSuccessUpload(String uploadToken, String format, String path, int progress) {
                sdk.postBinaryUploadComplete(uploadToken, new OnTallatiaQueryCompleteListener() {
                    @Override public void onComplete(String output) { print("Completed: " + output); }
                    @Override public void onError(int status, String result) { print("Complete error " + status + ": " + result); }
                    @Override public void onFailure(Throwable e) { print("Complete failure: " + e); }
                });
            }
        });
        // Runs the upload with the item's listener; run's loop keeps pumping until that listener
        // prints.
        new UploadManager(item, app).processUpload();
    }

    private OnVerifiMeQueryCompleteListener printJson() {
        // A fresh listener per call, in which each of the three outcomes prints and so ends run's
        // wait.
        return new OnVerifiMeQueryCompleteListener() {
            @Override public void onComplete(JsonElement output) { print("Answer: " + output); }
            @Override public void onError(int status, JsonElement result) { print("Error " + status + ": " + result); }
            @Override public void onFailure(Throwable e) { print("Failure: " + e); }
        };
    }

    private void print(String line) {
        System.out.println(line);
        // countDown on a latch already at zero does nothing, so any later prints just add lines.
        done.countDown();
    }
}
