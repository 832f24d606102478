/*
 * Hosts a signature capture screen for one document and reports the outcome to the caller in the
 * same way as the document capture screen. onCreate applies the theme and status bar colors, then
 * reads the application, document and dialog details from the intent. It then creates a
 * TakeSignatureFragment or recovers the existing one by the tag "sigFrag". When a dialog
 * description was supplied, an alert built from it is shown on top. close appends the saved
 * signature path to the document's filenames, writes the configuration as JSON and finishes with
 * RESULT_OK. cancel finishes with RESULT_CANCELED.
 */
package com.tallatia.mobile.verifimelib.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.MenuItem;
import android.view.Window;

import com.tallatia.mobile.core.TallatiaCoreInfo;
import com.tallatia.mobile.verifimelib.VerifiMe2Manager;
import com.tallatia.mobile.verifimelib.models.DialogDescription;
import com.tallatia.mobile.verifimelib.utils.FileUtils;
import com.tallatia.mobile.verifimelib.utils.UIUtils;

import verifime.tallatia.com.verifimelib.R;

public class CaptureSignatureActivity extends Activity {
    private TakeSignatureFragment signatureCaptureFragment;


    private String documentGroup;
    private String documentName;
    private String applicationCode;
    private String applicationId;
    private DialogDescription dialogDescription;
    private int documentPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the inflated layout picks up the theme.
        setTheme(R.style.VerifiMeTheme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), TallatiaCoreInfo.getTheme().getColorPrimaryDark()));
        }
        setContentView(R.layout.activity_signature_capture);

        // This runs after the Lollipop branch, so whatever color it applies takes effect last.
        UIUtils.changeStatusBarColor(this, VerifiMe2Manager.Companion.getInstance(getApplicationContext()).getStyle().primary_dark_color);

        Intent intent = getIntent();
        documentGroup = intent.getStringExtra("document_group");
        documentName = intent.getStringExtra("document_name");
        applicationCode = intent.getStringExtra("application_code");
        applicationId = intent.getStringExtra("application_id");
        documentPosition = intent.getIntExtra("document_position", 0);
        dialogDescription = intent.getParcelableExtra("dialogDescription");


        // A fresh fragment is added only on first creation; after a recreation the restored one is
        // found by its tag, so no duplicate is stacked.
        if (savedInstanceState == null) {

            signatureCaptureFragment = TakeSignatureFragment.newInstance(applicationCode, applicationId, documentGroup, documentName);
            getFragmentManager().beginTransaction().replace(android.R.id.content, signatureCaptureFragment, "sigFrag").commit();
        } else {

            signatureCaptureFragment = (TakeSignatureFragment) getFragmentManager().findFragmentByTag("sigFrag");
        }
        // This check is not tied to savedInstanceState, so the dialog appears again each time the
        // activity is recreated.
        if (dialogDescription != null) {


            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(dialogDescription.getTitle())
                    .setMessage(dialogDescription.getMessage())
                    .setPositiveButton(dialogDescription.getOkButton(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putString("document_group", documentGroup);
        outState.putString("document_name", documentName);
        outState.putString("application_code", applicationCode);
        outState.putString("application_id", applicationId);
        outState.putParcelable("dialogDescription", dialogDescription);
        outState.putInt("document_position", documentPosition);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is reported as handled without doing anything else.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void close(String savePath) {
        // The group and name must resolve to a document in the shared configuration, since the
        // result is used without a null check.
        VerifiMe2Manager.Companion.getInstance(getApplicationContext()).getDocumentConfiguration().getDocument(documentGroup, documentName).getFilenames().add(savePath);
        // Persisting after the append keeps the stored JSON in step with the in-memory filenames.
        FileUtils.createAndUpdateConfiguration(this, applicationCode, applicationId, VerifiMe2Manager.Companion.getInstance(getApplicationContext()).getDocumentConfiguration().getAsJsonString());
        Intent result = new Intent("com.verifime.RESULT_ACTION", Uri.parse("tallatia://result_uri"));
        result.putExtra("document_group", documentGroup);
        result.putExtra("document_name", documentName);
        result.putExtra("document_position", documentPosition);
        setResult(RESULT_OK, result);
        finish();
    }
    public void cancel() {
        Intent result = new Intent("com.verifime.RESULT_ACTION", Uri.parse("tallatia://result_uri"));
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
