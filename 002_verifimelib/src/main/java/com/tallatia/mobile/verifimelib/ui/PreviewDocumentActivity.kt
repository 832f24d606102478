/*
 * Shows the captured pages of one document in a grid and lets the user either finish or capture
 * more pages. onCreate reads the group, name and positions from the launching intent and looks up
 * the Document in the shared manager's configuration. It then builds the page adapter, and it
 * styles the toolbar and buttons from the manager's style colors. "Add more pages" starts a
 * capture screen for a result. A successful result recreates the activity, so onCreate runs again
 * and reloads the document and its pages.
 */
package com.tallatia.mobile.verifimelib.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.GridView

import com.tallatia.mobile.verifimelib.VerifiMe2Manager
import com.tallatia.mobile.verifimelib.adapters.DocumentPageListAdapter
import com.tallatia.mobile.verifime.models.Document
import com.tallatia.mobile.verifimelib.utils.TranslationUtils
import com.tallatia.mobile.verifimelib.utils.UIUtils

import verifime.tallatia.com.verifimelib.R

class PreviewDocumentActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Grid that lists the document's pages through DocumentPageListAdapter.
     */
    lateinit var documentsContainer: GridView
    lateinit var documentName: String
    lateinit var documentGroup: String
    lateinit var doneButton: Button
    lateinit var addMoreButton: Button
    lateinit var primaryColorDrawable: ColorDrawable
    lateinit var whiteColorDrawable: ColorDrawable
    lateinit var primaryDarkColorDrawable: ColorDrawable
    /**
     * Found in onCreate from group and name; its type picks the capture screen and its page counts
     * gate the add-more button.
     */
    lateinit var document: Document
    /**
     * Request code sent with startActivityForResult and matched again in onActivityResult.
     */
    private val TAKE_MORE_PAGES = 1000
    /**
     * Both positions come from the intent, default to 0 when absent, and are handed unchanged to
     * the adapter.
     */
    var documentGroupPosition = 0
    var documentPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_document)


        val statusBarColor = VerifiMe2Manager.getInstance(applicationContext).style.primary_dark_color as String
        UIUtils.changeStatusBarColor(this, statusBarColor)

        findViewById<Toolbar>(R.id.toolbar_preview).setTitleTextColor(Color.parseColor("#ffffff"))
        // Color.parseColor throws IllegalArgumentException if the style's color string cannot be
        // parsed.
        findViewById<Toolbar>(R.id.toolbar_preview).setBackgroundColor(Color.parseColor(VerifiMe2Manager.getInstance(applicationContext).style.primary_color))

        setSupportActionBar( findViewById<Toolbar>(R.id.toolbar_preview))

        // Group and name are only assigned here, and the document lookup below reads both, so the
        // activity expects to be started with these extras.
        if (intent.extras != null) {
            documentName = intent.getStringExtra("document_name")
            documentGroup  = intent.getStringExtra("document_group")
            documentGroupPosition = intent.getIntExtra("document_group_position", 0)
            documentPosition = intent.getIntExtra("document_position", 0)

            supportActionBar!!.title = documentName
        }

        // Fetched again on every onCreate, including after recreate, so newly captured filenames
        // are picked up.
        document = VerifiMe2Manager.getInstance(applicationContext).documentConfiguration.getDocument(documentGroup, documentName)
        documentsContainer = findViewById(R.id.review_documents_container)

        val applicationCode = VerifiMe2Manager.getInstance(applicationContext).applicationCode
        val applicationId = VerifiMe2Manager.getInstance(applicationContext).applicationId

        // The adapter receives the application code and id plus the positions, group and name it
        // needs to locate this document's pages.
        documentsContainer.adapter = DocumentPageListAdapter(this, applicationCode, applicationId, documentGroupPosition, documentPosition, documentGroup, documentName)

        doneButton = findViewById(R.id.submit)
        doneButton.text = TranslationUtils.translate("done")

        addMoreButton = findViewById(R.id.add_more)
        addMoreButton.text = TranslationUtils.translate("add_more_pages")

        val whiteColor = ContextCompat.getColor(applicationContext, android.R.color.white)
        val primaryColor = Color.parseColor(VerifiMe2Manager.getInstance(applicationContext).style.primary_color)
        val primaryDarkColor = Color.parseColor(VerifiMe2Manager.getInstance(applicationContext).style.primary_dark_color)
        primaryDarkColorDrawable = ColorDrawable(primaryDarkColor)
        primaryColorDrawable = ColorDrawable(primaryColor)
        whiteColorDrawable = ColorDrawable(whiteColor)

        // Done gets the normal state-list background and text colors, add-more the inverse pair,
        // so the two buttons contrast.
        doneButton.background = UIUtils.makeButtonBackgroundStateListDrawable(applicationContext)
        doneButton.setTextColor(UIUtils.makeButtonTextColorStateList(applicationContext))

        addMoreButton.background = UIUtils.makeButtonInverseBackgroundStateListDrawable(applicationContext)
        addMoreButton.setTextColor(UIUtils.makeButtonInverseTextColorStateList(applicationContext))

        // Both buttons share this activity's onClick, which dispatches on the view id.
        doneButton.setOnClickListener(this)
        addMoreButton.setOnClickListener(this)

        // Adding is blocked once the stored filename count equals maxDocPage, e.g. maxDocPage 3
        // with 3 filenames disables it, with 2 it stays enabled.
        if (document.maxDocPage == document.filenames.size) {
            addMoreButton.isEnabled = false
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.submit -> {
                // No result is set, so a caller waiting for one receives RESULT_CANCELED.
                finish()
            }
            R.id.add_more -> {
                var intent: Intent?
                intent = when(document.type) {
                    // Types 1000 and 1001 open CaptureDoctActivity; every other type opens
                    // CaptureSignatureActivity.
                    1000, 1001 -> Intent(this, CaptureDoctActivity::class.java)
                    else -> Intent(this, CaptureSignatureActivity::class.java)
                }
                intent?.putExtra("application_id", VerifiMe2Manager.getInstance(applicationContext).applicationId)
                intent?.putExtra("application_code", VerifiMe2Manager.getInstance(applicationContext).applicationCode)
                intent?.putExtra("document_type", document.type)
                intent?.putExtra("document_group", documentGroup)
                // The document's own label, not the name from the intent, is sent as
                // document_name.
                intent?.putExtra("document_name", document.label)
                startActivityForResult(intent, TAKE_MORE_PAGES)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAKE_MORE_PAGES && resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK for this request triggers recreate, which re-runs onCreate with the
            // same intent so the grid and the add-more state reflect the new pages; a cancelled
            // capture leaves the screen unchanged.
            recreate()
        }
    }
}
