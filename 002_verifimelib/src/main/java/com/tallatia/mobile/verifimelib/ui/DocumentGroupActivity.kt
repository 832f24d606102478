/*
 * The activity loads a document configuration, either from a stored file or by querying the
 * application's attachments, and installs it in the shared manager while carrying over the user's
 * form data. downloadConfig shows a loading dialog. Both loading paths then call
 * refreshVerifiMeServiceToken and, on the UI thread, initViews, and they dismiss that dialog.
 * Tapping a row opens a list screen for that group by its position. onResume redraws the rows and
 * enables the upload button once no required group is incomplete. The upload button starts an
 * upload screen for a result, and a RESULT_OK from it is passed back and closes this screen.
 */
package com.tallatia.mobile.verifimelib.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.tallatia.mobile.core.TallatiaCoreUtils
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.core.VerifiMeApiManager
import com.tallatia.mobile.core.listeners.TokenListener
import com.tallatia.mobile.core.models.ServiceToken
import com.tallatia.mobile.verifime.listeners.OnVerifiMeQueryCompleteListener
import com.tallatia.mobile.verifime.models.ApplicationsAttachmentsResponse
import com.tallatia.mobile.verifimelib.VerifiMe2Manager
import com.tallatia.mobile.verifimelib.adapters.DocumentGroupAdapter
import com.tallatia.mobile.verifimelib.listeners.RVListClickListener
import com.tallatia.mobile.verifimelib.models.Constants
import com.tallatia.mobile.verifime.models.Document
import com.tallatia.mobile.verifime.models.DocumentConfiguration
import com.tallatia.mobile.verifime.models.DocumentGroup
import com.tallatia.mobile.verifimelib.utils.FileUtils
import com.tallatia.mobile.verifimelib.utils.TranslationUtils
import com.tallatia.mobile.verifimelib.utils.UIUtils
import kotlinx.android.synthetic.main.activity_document_group.*
import verifime.tallatia.com.verifimelib.R

/**
 * Shows all the document groups and starts the upload of their documents.
 */
class DocumentGroupActivity : AppCompatActivity(), RVListClickListener {
    val TAG = javaClass.simpleName
    /**
     * Read from the manager's configuration by whichever loading path succeeds; onResume checks
     * isInitialized before using it.
     */
    private lateinit var documentGroups: ArrayList<DocumentGroup>
    /**
     * The loading dialog made in downloadConfig; the error and failure callbacks reuse this same
     * object to show their message, and onDestroy dismisses it if it is still showing.
     */
    private lateinit var dialog: AlertDialog

    /**
     * Assigned only in initViews, so onResume can tell from isInitialized whether the list has
     * been built.
     */
    private lateinit var rvDocumentgroupList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_group)

        val primaryDark = VerifiMe2Manager.getInstance(applicationContext).style.primary_dark_color
        UIUtils.changeStatusBarColor(this, primaryDark)

        toolbar_docgroup.setTitleTextColor(Color.parseColor("#ffffff"))
        // The style colours are strings; Color.parseColor throws IllegalArgumentException if one
        // cannot be parsed.
        toolbar_docgroup.setBackgroundColor(Color.parseColor(VerifiMe2Manager.getInstance(applicationContext).style.primary_color))

        setSupportActionBar(toolbar_docgroup)
        supportActionBar!!.title = TranslationUtils.translate("upload_your_documents")

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        btn_documentgroup_upload.text = TranslationUtils.translate("upload")
        // Nothing enables the button until onResume finds every required group complete; initViews
        // only sets its background and click handler.
        btn_documentgroup_upload.isEnabled = false

        // The configuration load starts last, after the toolbar and button are set up, because its
        // callbacks read and change these views.
        downloadConfig()
    }

    /**
     * Requests a new service token only when the current one has expired. The request's outcome is
     * only logged, so callers go on to build the list without waiting for it.
     */
    fun refreshVerifiMeServiceToken() {

        // refresh the service token if token has expired.
        if (VerifiMeApiManager.getInstance(this).isTokenExpired()) {
            VerifiMeApiManager.getInstance(this).requestVerifiMeServiceToken(applicationContext, object : TokenListener {

                override fun onSuccess(token: ServiceToken) {
                    Log.d(TAG, "VerifiMe API service token: ${token.token}")
                }

                override fun onError(statusCode: Int, rawResponse: String) {
                    Log.e(TAG, "refreshVerifiMeServiceToken() error: ${statusCode} message: ${rawResponse}")
                }

                override fun onFailure(t: Throwable) {
                    Log.e(TAG, "refreshVerifiMeServiceToken() failure: ${t.message}")
                }
            })
        } else {
            Log.d(TAG, "VerifiMe service token is still valid.")
        }
    }

    private fun downloadConfig() {
        // Kept in the field so the later callbacks can dismiss it or reuse it for an error
        // message; the !! turns a null return into a NullPointerException.
        dialog = TallatiaCoreUtils.displayPopUpDialog(this,
                TranslationUtils.translate("loading_document_list"),
                TranslationUtils.translate("please_wait"),
                null, null, null, null, false)!!

        // Use the stored configuration if present, otherwise fetch the document groups.
        val vMe = VerifiMe2Manager.getInstance(applicationContext)

        val isAvailable = FileUtils.isConfigurationFilePresent(this, vMe.applicationCode, vMe.applicationId)
        if (isAvailable) {
            val json = FileUtils.readConfiguration(this, vMe.applicationCode, vMe.applicationId)
            // The form data is read before the configuration is replaced, because the new object
            // built from the stored JSON would otherwise lose it.
            val applicationFormData = vMe.documentConfiguration.userApplicationFormData
            vMe.documentConfiguration = DocumentConfiguration().fromJson(json)
            vMe.documentConfiguration.userApplicationFormData = applicationFormData // preserve the application form data
            documentGroups = vMe.documentConfiguration.documentGroup

            refreshVerifiMeServiceToken()

            // Called here on the UI thread from onCreate, runOnUiThread runs the block at once, so
            // the list is built before onResume runs.
            runOnUiThread {
                initViews()

                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        } else {
            // The result arrives later through applicationsListener.
            vMe.getVerifiMeApplicationsAttachments(vMe.applicationCode, applicationsListener)
        }
    }

    /**
     * Each callback does its view work inside runOnUiThread, and all three use the shared dialog
     * field.
     */
    private val applicationsListener: OnVerifiMeQueryCompleteListener = object : OnVerifiMeQueryCompleteListener {

        override fun onComplete(rawResponse: JsonElement?) {
            // A null response skips building the configuration and leaves documentGroups
            // unchanged, but the token refresh and initViews still run.
            if (rawResponse != null) {
                val applicationAttachmentsResponse = Gson().fromJson(rawResponse, ApplicationsAttachmentsResponse::class.java)
                val vMe = VerifiMe2Manager.getInstance(applicationContext)
                val applicationFormData = vMe.documentConfiguration.userApplicationFormData
                vMe.documentConfiguration = createDocumentConfiguration(applicationAttachmentsResponse)
                vMe.documentConfiguration.userApplicationFormData = applicationFormData // preserve the application form data
                documentGroups = vMe.documentConfiguration.documentGroup
            }

            refreshVerifiMeServiceToken()

            runOnUiThread {
                initViews()

                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        }

        override fun onError(statusCode: Int, rawResponse: JsonElement?) {
            Log.e(TAG, "getVerifiMeApplicationsAttachments() error: ${statusCode} message: ${rawResponse}")

            runOnUiThread {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }

                // The same dialog object is dismissed, retitled with the status code, given the
                // raw response as its message, made cancelable and shown again.
                dialog.setTitle("Error $statusCode")
                dialog.setMessage("$rawResponse")
                dialog.setCancelable(true)
                dialog.show()
            }
        }

        override fun onFailure(throwable: Throwable?) {
            Log.e(TAG, "getVerifiMeApplicationsAttachments() failure: ${throwable!!.message}")

            runOnUiThread {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }

                // Same reuse as onError, with the throwable's message as the text.
                dialog.setTitle("Failure")
                dialog.setMessage(throwable.message)
                dialog.setCancelable(true)
                dialog.show()
            }
        }
    }

    /**
     * Create the document configuration from the list of document groups and document types
     * configured in a particular application form.
     */
    fun createDocumentConfiguration(response: ApplicationsAttachmentsResponse): DocumentConfiguration {

        val config = DocumentConfiguration()

        // Each response group becomes one DocumentGroup in the same order, keeping its
        // min_submissions, and each of its document types becomes one Document in that group.
        response.document_groups.forEach { group ->

            val docGroup = DocumentGroup(group.name, group.options.min_submissions)

            group.document_types.forEach { type ->

                // document type codes: 1001 selfie, 1002 signature, 1000 photo
                if (type.translation_key == "selfie") {
                    // Selfie and signature documents pass two extra arguments of 1 each; every
                    // other type uses the four-argument constructor. Example: a group with types
                    // keyed "selfie" and "passport" yields two Documents coded 1001 and 1000.
                    docGroup.addDocument(Document(type._id,
                            type.name,
                            1001,
                            1,
                            1,
                            type.is_required))
                } else if (type.translation_key == "signature") {
                    docGroup.addDocument(Document(type._id,
                            type.name,
                            1002,
                            1,
                            1,
                            type.is_required))
                } else {
                    docGroup.addDocument(Document(type._id,
                            type.name,
                            1000,
                            type.is_required))
                }
            }

            config.addDocumentGroup(docGroup)
        }

        return config
    }

    /**
     * Builds the vertical list around documentGroups with this activity as the row click listener,
     * then wires the upload button.
     */
    fun initViews() {
        // setup recycler view
        rvDocumentgroupList = findViewById(R.id.rv_documentgroup_list)
        rvDocumentgroupList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvDocumentgroupList.adapter = DocumentGroupAdapter(documentGroups, this, this)
        rvDocumentgroupList.addItemDecoration(DividerItemDecoration(applicationContext, DividerItemDecoration.VERTICAL))

        tv_documentgroup_subtitle.text = TranslationUtils.translate("documents_you_need_to_give_us")

        // Setup the Upload button
        btn_documentgroup_upload.background = UIUtils.makeButtonBackgroundStateListDrawable(applicationContext)
        btn_documentgroup_upload.setOnClickListener {
            val uploadActivity = Intent(this, DocumentUploadActivity::class.java)
            // The request code lets onActivityResult recognise this screen's result.
            startActivityForResult(uploadActivity, Constants.REQUEST_CODE_UPLOAD_DOCUMENTS)
        }
    }

    override fun onResume() {
        // onResume runs right after onCreate, before the list is loaded, so documentGroups and
        // rvDocumentgroupList may not be set yet; the list loads on another thread, so either may
        // come first. An empty list also skips this, leaving the upload button disabled.
        if (::documentGroups.isInitialized && ::rvDocumentgroupList.isInitialized) {
            if (documentGroups.size > 0) {
                // Rows are redrawn in case the list screen changed a group, and the button state
                // is computed again from the groups.
                rvDocumentgroupList.adapter!!.notifyDataSetChanged()
                btn_documentgroup_upload.isEnabled = isReadyForUpload()
            }
        }
        super.onResume()
    }

    override fun onDestroy() {
        // The dialog is set only when downloadConfig runs, so this check avoids an
        // UninitializedPropertyAccessException if the activity is destroyed before that.
        if (::dialog.isInitialized) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        super.onDestroy()
    }

    override fun onStepClickListener(position: Int) {
        // The position indexes documentGroups directly, which matches the adapter because both use
        // the same list. The list screen receives the group's label, its minimum count and its
        // position as extras.
        Log.d("DocumentGroupActivity", "User tapped $position ${documentGroups[position]}")

        val docListIntent = Intent(this, DocumentListActivity::class.java)
        docListIntent.putExtra("title", documentGroups[position].label)
        docListIntent.putExtra("minDocumentsRequired", documentGroups[position].minDocumentsRequired)
        docListIntent.putExtra("documentGroupPosition", position)
        startActivity(docListIntent)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed()
        return true
    }

    private fun isReadyForUpload(): Boolean {
        // firstOrNull looks for a group that is neither complete nor optional, and finding none
        // means ready. Example: a complete group plus an incomplete optional one gives true.
        // Adding an incomplete required group gives false. An empty list also gives true.
        return documentGroups.firstOrNull { it.isComplete().not() && it.isOptional().not() } == null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // when the upload activity gets finished, end this activity too
        if (requestCode == Constants.REQUEST_CODE_UPLOAD_DOCUMENTS) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful upload closes this screen too and passes RESULT_OK, with the
                // upload's application id, back to whoever started it.
                setResult(Activity.RESULT_OK, data)
                finish()
            } else {
                // Any other result code leaves this screen open, so the user is back at the group
                // list.
                Log.e(TAG, "Upload Activity finished but was not successful.")
            }
        }

        // super runs for every request code, including the upload one after finish.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
