/*
 * Lists the documents of one document group and sends each tap either to a capture screen or to a
 * preview. onCreate reads the group label, minimum count and group position from intent extras,
 * then initViews loads that group's documents from the VerifiMe2Manager configuration into a
 * DocumentListAdapter, which reports taps back through onStepClickListener. A document without
 * filenames goes to capture under TAKE_INITIAL_PAGE, and a RESULT_OK reply reopens it as a
 * preview; a document with filenames is previewed at once. onResume redraws the list and enables
 * Done only while the group reports isComplete.
 */
package com.tallatia.mobile.verifimelib.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import android.widget.Button
import android.widget.TextView
import com.tallatia.mobile.verifimelib.VerifiMe2Manager
import com.tallatia.mobile.verifimelib.adapters.DocumentListAdapter
import com.tallatia.mobile.verifimelib.listeners.RVListClickListener
import com.tallatia.mobile.verifime.models.Document
import com.tallatia.mobile.verifimelib.utils.TranslationUtils
import com.tallatia.mobile.verifimelib.utils.UIUtils
import verifime.tallatia.com.verifimelib.R

class DocumentListActivity : AppCompatActivity(), RVListClickListener {
    /**
     * Assigned in initViews, which onCreate calls, so onResume can rely on it being set.
     */
    lateinit var rvDocumentgroupList: RecyclerView
    /**
     * Stays empty when no "title" extra arrives, yet it is still the key for every group lookup
     * and is forwarded to capture and preview.
     */
    var documentGroupLabel: String = ""
    var documentList: ArrayList<Document> = ArrayList()
    /**
     * Here it only selects the subtitle text.
     */
    var minDocumentsRequired: Int = 1
    /**
     * Never read here except to forward it to the preview screen.
     */
    var documentGroupPosition: Int = 0
    /**
     * Request code that onActivityResult matches to recognise replies from the capture screens.
     */
    private val TAKE_INITIAL_PAGE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_list)

        val primaryDarkColor = VerifiMe2Manager.getInstance(applicationContext).style.primary_dark_color
        UIUtils.changeStatusBarColor(this, primaryDarkColor)

        findViewById<Toolbar>(R.id.toolbar_doclist).setTitleTextColor(Color.parseColor("#ffffff"))

        findViewById<Toolbar>(R.id.toolbar_doclist).setBackgroundColor(Color.parseColor(VerifiMe2Manager.getInstance(applicationContext).style.primary_color))
        setSupportActionBar(findViewById(R.id.toolbar_doclist))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        if (intent.hasExtra("title")) {
            documentGroupLabel = intent.getStringExtra("title")
            supportActionBar!!.title = documentGroupLabel
        }
        if (intent.hasExtra("minDocumentsRequired")) {
            minDocumentsRequired = intent.getIntExtra("minDocumentsRequired", 1)
            // For example, 2 fills the translated "please_choose_num_document" format with 2,
            // while 0 or below shows "optional"; without the extra the subtitle is left unchanged.
            if (minDocumentsRequired > 0) {
                findViewById<TextView>(R.id.tv_documentlist_subtitle).text = String.format(
                        TranslationUtils.translate("please_choose_num_document"),
                        minDocumentsRequired)
            } else {
                findViewById<TextView>(R.id.tv_documentlist_subtitle).text = TranslationUtils.translate("optional")
            }
        }

        if (intent.hasExtra("documentGroupPosition")) {
            documentGroupPosition = intent.getIntExtra("documentGroupPosition", 0)
        }

        initViews()
    }


    private fun initViews() {

        // The same list is handed to the adapter and indexed by onStepClickListener, so adapter
        // positions map directly onto it.
        documentList = VerifiMe2Manager.getInstance(applicationContext).documentConfiguration.getDocumentListFromDocumentGroup(documentGroupLabel)

        rvDocumentgroupList = findViewById(R.id.rv_documentgroup_list)
        rvDocumentgroupList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvDocumentgroupList.adapter = DocumentListAdapter(documentList, this, this)
        rvDocumentgroupList.addItemDecoration(DividerItemDecoration(applicationContext, DividerItemDecoration.VERTICAL))

        findViewById<Button>(R.id.btn_documentlist_done).text = TranslationUtils.translate("done")
        findViewById<Button>(R.id.btn_documentlist_done).background = UIUtils.makeButtonBackgroundStateListDrawable(applicationContext)
        findViewById<Button>(R.id.btn_documentlist_done).setOnClickListener {
            finish()
        }
    }


    override fun onResume() {
        // Redraws every row so that changes made while capture or preview screens were in front
        // show up on return.
        rvDocumentgroupList.adapter!!.notifyDataSetChanged()
        // Done finishes the screen, so it stays disabled until the group is complete; back and up
        // can still leave.
        findViewById<Button>(R.id.btn_documentlist_done).isEnabled = VerifiMe2Manager.getInstance(applicationContext).documentConfiguration.getDocumentGroupWithLabel(documentGroupLabel).isComplete()
        super.onResume()
    }


    override fun onStepClickListener(position: Int) {
        val document = documentList[position]
        val documentType = document.type
        // Both branches preview a document that already has filenames; they differ only in the
        // capture screen, where type 1002 opens CaptureSignatureActivity and every other type
        // opens CaptureDoctActivity.
        if (documentType == 1002) {
            if (document.filenames.size > 0) {
                previewDocument(document, position)
            } else {
                loadCaptureActivity(CaptureSignatureActivity::class.java, documentType, document.label, position)
            }
        } else {
            if (document.filenames.size > 0) {
                previewDocument(document, position)
            } else {
                loadCaptureActivity(CaptureDoctActivity::class.java, documentType, document.label, position)
            }
        }
    }

    /**
     * The capture screen is expected to return document_group, document_name and document_position
     * in its result extras, because onActivityResult reads them back.
     */
    private fun loadCaptureActivity(cls: Class<*>, documentType: Int, documentName: String, documentPosition: Int) {
        val intent = Intent(this, cls)
        intent.putExtra("application_id", VerifiMe2Manager.getInstance(applicationContext).applicationId)
        intent.putExtra("application_code", VerifiMe2Manager.getInstance(applicationContext).applicationCode)
        intent.putExtra("document_type", documentType)
        intent.putExtra("document_group", documentGroupLabel)
        intent.putExtra("document_name", documentName)
        intent.putExtra("document_position", documentPosition)
        startActivityForResult(intent, TAKE_INITIAL_PAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            TAKE_INITIAL_PAGE -> {
                // Cancelled or other results, and replies without extras, do nothing and leave the
                // user on the list.
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val bundle = data?.extras
                        if (bundle != null) {
                            val documentGroupName = bundle.getString("document_group")
                            val documentName = bundle.getString("document_name")
                            // Bundle.getInt yields 0 when the key is absent.
                            val documentPosition = bundle.getInt("document_position")
                            // The document is fetched again by group and name from the
                            // configuration rather than taken from documentList.
                            val document = VerifiMe2Manager.getInstance(applicationContext).documentConfiguration.getDocument(documentGroupName, documentName)
                            previewDocument(document, documentPosition)
                        }
                    }
                }
            }
        }
    }


    /**
     * Started without expecting a result; the list refresh on return comes from onResume.
     */
    private fun previewDocument(document: Document, documentPosition: Int) {
        val intent = Intent(this, PreviewDocumentActivity::class.java)
        intent.putExtra("document_group", documentGroupLabel)
        intent.putExtra("document_name", document.label)
        intent.putExtra("document_group_position", documentGroupPosition)
        intent.putExtra("document_position", documentPosition)
        startActivity(intent)
    }


    /**
     * The up arrow acts like back, so it finishes the screen whether or not the group is complete.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
