/*
 * Hosts a full-screen camera capture screen for one document and returns the outcome to the
 * activity that launched it. onCreate reads the application, document and dialog details from the
 * launching intent, then either creates a TakePictureFragment or recovers the existing one by the
 * tag "pictureFrag". It then hands that fragment the capture mode and dialog description. close
 * takes a saved file path, appends it to the matching document's filenames in the shared document
 * configuration, stores that configuration as JSON and finishes with RESULT_OK. cancel finishes
 * with RESULT_CANCELED and no document extras.
 */
package com.tallatia.mobile.verifimelib.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tallatia.mobile.core.TallatiaCoreInfo;
import com.tallatia.mobile.verifimelib.VerifiMe2Manager;
import com.tallatia.mobile.verifimelib.models.Constants;
import com.tallatia.mobile.verifimelib.models.DialogDescription;
import com.tallatia.mobile.verifimelib.utils.FileUtils;

import verifime.tallatia.com.verifimelib.R;

public class CaptureDoctActivity extends Activity {


    private static final String TAG = CaptureDoctActivity.class.getSimpleName();
    /**
     * Reassigned in every onCreate, either to a new instance or to the fragment the framework
     * restored under "pictureFrag".
     */
    private TakePictureFragment pictureFragment;


    private int documentType;
    private String documentGroup;
    private String documentName;
    private String applicationCode;
    private String applicationId;
    /**
     * Not used for capture; it is copied unchanged into the RESULT_OK intent and is 0 when the
     * extra is absent.
     */
    private int documentPosition;
    private DialogDescription dialogDescription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below Jelly Bean the window's fullscreen flag hides the status bar. Newer versions use
        // the decor view's system UI flag and also hide the action bar when there is one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions =
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        // The theme is set before setContentView, so the inflated layout uses it.
        setTheme(R.style.VerifiMeTheme);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The status bar takes the primary dark color from the core theme; setStatusBarColor
            // only exists from Lollipop, hence the guard.
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), TallatiaCoreInfo.getTheme().getColorPrimaryDark()));
        }

        setContentView(R.layout.activity_take_photo);

        Intent intent = getIntent();
        // A missing extra gives the document type. Only the selfie type triggers the portrait
        // lock below.
        documentType = intent.getIntExtra("document_type", Constants.DOCUMENT_TYPE_DOCUMENT);
        documentGroup = intent.getStringExtra("document_group");
        documentName = intent.getStringExtra("document_name");
        applicationCode = intent.getStringExtra("application_code");
        applicationId = intent.getStringExtra("application_id");
        documentPosition = intent.getIntExtra("document_position", 0);
        dialogDescription = intent.getParcelableExtra("dialogDescription");


        // On first creation the fragment replaces the contents of android.R.id.content. After a
        // recreation the framework has already restored the fragment, so it is looked up by tag
        // rather than added a second time.
        if (savedInstanceState == null) {

            pictureFragment = TakePictureFragment.newInstance(applicationCode, applicationId, documentGroup, documentName);

            pictureFragment.setMode(documentType);
            pictureFragment.setDialogDescription(dialogDescription);


            getFragmentManager().beginTransaction().replace(android.R.id.content, pictureFragment, "pictureFrag").commit();
        } else {
            pictureFragment = (TakePictureFragment) getFragmentManager().findFragmentByTag("pictureFrag");
        }
        // Both branches reach this point, so a recovered fragment is also given the current mode
        // and dialog description.
        pictureFragment.setMode(documentType);
        pictureFragment.setDialogDescription(dialogDescription);

        if (documentType == Constants.DOCUMENT_TYPE_SELFIE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putInt("document_type", documentType);
        outState.putString("document_group", documentGroup);
        outState.putString("document_name", documentName);
        outState.putString("application_code", applicationCode);
        outState.putString("application_id", applicationId);
        outState.putInt("document_position", documentPosition);
    }

    public void close(String savePath) {
        // The group and name pair must resolve to a document, because the lookup result is
        // dereferenced directly before the path is appended.
        VerifiMe2Manager.Companion.getInstance(getApplicationContext()).getDocumentConfiguration().getDocument(documentGroup, documentName).getFilenames().add(savePath);
        // The whole configuration is serialized after the append, so the stored file already lists
        // the new path.
        FileUtils.createAndUpdateConfiguration(this, applicationCode, applicationId, VerifiMe2Manager.Companion.getInstance(getApplicationContext()).getDocumentConfiguration().getAsJsonString());
        // Group, name and position let the caller tell which document this result belongs to.
        Intent result = new Intent("com.verifime.RESULT_ACTION", Uri.parse("tallatia://result_uri"));
        result.putExtra("document_group", documentGroup);
        result.putExtra("document_name", documentName);
        result.putExtra("document_position", documentPosition);
        setResult(RESULT_OK, result);
        finish();
    }

    public void cancel() {
        // The result carries only the action and URI, with none of the document extras.
        Intent result = new Intent("com.verifime.RESULT_ACTION", Uri.parse("tallatia://result_uri"));
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
