/*
 * Uploads the document files listed by the manager's document configuration and switches one
 * screen between sending, error and success views. onCreate loads the list and calls sendDocuments
 * with the activity itself as the UploadProgressCallback. sendDocuments runs an AsyncTask that
 * calls submitDocuments, and that method posts every file from a second AsyncTask with one shared
 * listener. The listener counts the answers and, on the last one, calls sendComplete or onError,
 * which move to the UI thread to show success or error. After success, the back-home button or the
 * back key returns the application id to the caller and finishes the activity.
 */
package com.tallatia.mobile.verifimelib.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import java.util.concurrent.atomic.AtomicInteger

import com.tallatia.mobile.core.Log
import com.tallatia.mobile.core.http.VerifiMeApiClient
import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener
import com.tallatia.mobile.verifimelib.VerifiMe2Manager
import com.tallatia.mobile.verifimelib.callbacks.UploadProgressCallback
import com.tallatia.mobile.verifime.models.VerifiMeDocumentFile
import com.tallatia.mobile.verifimelib.utils.FileUtils
import com.tallatia.mobile.verifimelib.utils.TranslationUtils
import com.tallatia.mobile.verifimelib.utils.UIUtils

import verifime.tallatia.com.verifimelib.R

class DocumentUploadActivity : AppCompatActivity(), UploadProgressCallback {
    internal val TAG = this::class.java.simpleName
    /**
     * Set true only by showSuccess and reset by the other two screens; onBackPressed reads it to
     * decide whether to return a result before leaving.
     */
    private var isUploadSuccessful: Boolean = false

    /**
     * Replaced in onCreate by the configuration's list. As a HashSet, its sending order is not
     * fixed, and entries equal under the model's equals are held only once.
     */
    internal var documentList: HashSet<VerifiMeDocumentFile> = HashSet()


    /**
     * Called from sendDocuments before any task starts. total is the list size, so the bar reaches
     * its maximum once every file has been posted.
     */
    override fun beforeSend(total: Int) {
        showSending()
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.max = total
    }

    /**
     * Reached from the listener on an HTTP client thread, so the screen change is posted to the UI
     * thread.
     */
    override fun sendComplete(applicationId: String?, rawResponse: String) {
        Log.d(TAG, "Document upload complete. $rawResponse")
        runOnUiThread { showSuccess() }
    }

    override fun onProgress(progress: Int) {
        findViewById<ProgressBar>(R.id.progressBar).progress = progress
    }

    override fun onError(statusCode: Int, rawResponse: String?) {
        Log.e(TAG, "Document upload error. $rawResponse")
        runOnUiThread { showError() }
    }

    override fun onFailure(throwable: Throwable) {
        Log.e(TAG, "Document upload failed. " + throwable.message)
        runOnUiThread { showError() }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_document_upload)

        // Status bar and toolbar colours come from the manager's style. Color.parseColor throws on
        // a string it cannot parse, and onCreate then fails.
        val primary_dark_color = VerifiMe2Manager.getInstance(applicationContext).style.primary_dark_color;
        UIUtils.changeStatusBarColor(this, primary_dark_color);

        findViewById<Toolbar>(R.id.toolbar_docupload).setTitleTextColor(Color.parseColor("#ffffff"))
        findViewById<Toolbar>(R.id.toolbar_docupload).setBackgroundColor(Color.parseColor(VerifiMe2Manager.getInstance(applicationContext).style.primary_color))

        // Must come before sendDocuments below, because beforeSend calls showSending, which
        // dereferences supportActionBar with !!.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_docupload))

        val documentConfiguration = VerifiMe2Manager.getInstance(applicationContext).documentConfiguration
        documentList = documentConfiguration.getVerifiMeDocumentMetaInformation(applicationContext)

        // Runs on every creation of this activity, so each new instance sends the whole list
        // again.
        sendDocuments(this)

        findViewById<Button>(R.id.retry_button)
                .setBackground(
                        UIUtils.makeButtonBackgroundStateListDrawable(
                                applicationContext))

        // A retry builds a new transmitter task with a fresh answer counter and error flag, so
        // answers from the failed round are not counted again.
        findViewById<Button>(R.id.retry_button)
                .setOnClickListener {
                    showSending()
                    sendDocuments(this)
                }

        findViewById<Button>(R.id.doc_upload_backtohome).setText(
            TranslationUtils.translate( "back_to_home" ) )

        findViewById<Button>(R.id.doc_upload_backtohome)
                .setBackground(
                        UIUtils.makeButtonBackgroundStateListDrawable(
                                applicationContext))


        findViewById<Button>(R.id.doc_upload_backtohome)
                .setOnClickListener { backtohome() }
    }

    private fun showSending() {
        isUploadSuccessful = false
        supportActionBar!!.setTitle( TranslationUtils.translate( "upload_your_documents" ) )
        findViewById<TextView>(R.id.textView).setText(
            TranslationUtils.translate( "sending_application_message" ) )
            findViewById<LinearLayout>(R.id.sending_screen_container).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.error_container).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.success_container).visibility = View.GONE
    }

    private fun showError() {
        isUploadSuccessful = false
        supportActionBar!!.setTitle( "Error" )
            findViewById<LinearLayout>(R.id.sending_screen_container).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.error_container).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.success_container).visibility = View.GONE
    }

    private fun showSuccess() {
        isUploadSuccessful = true
        supportActionBar!!.setTitle(TranslationUtils.translate( "upload_your_documents" ))
        findViewById<TextView>(R.id.success_message).setText(
            TranslationUtils.translate( "success_sending_to_server" ) )
            findViewById<LinearLayout>(R.id.sending_screen_container).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.error_container).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.success_container).visibility = View.VISIBLE
    }

    private fun backtohome() {
        val returnIntent = Intent(
           "com.verifime.RESULT_ACTION",
            Uri.parse( "verifime://result_uri" ) )
        returnIntent.putExtra(
            "application_id",
            VerifiMe2Manager.getInstance( applicationContext ).applicationId)
        // parent is non-null when this activity is embedded in an ActivityGroup; the result must
        // then be set on that parent to reach the caller.
        if (this.parent == null) {
            this.setResult(Activity.RESULT_OK, returnIntent)
        } else {
            this.parent.setResult(Activity.RESULT_OK, returnIntent)
        }

        finish()
    }

    @SuppressLint("StaticFieldLeak")
    private fun sendDocuments(callbacks: UploadProgressCallback) {
        // With an empty list no file is posted, so the listener never answers; no outcome is
        // reported, and the sending screen stays shown.
        val total = documentList.size

        callbacks.beforeSend(total)

        Log.d(TAG, "send form started.")

        @SuppressLint("StaticFieldLeak") val formTransmitter = object : AsyncTask<Void, Void, Void>() {
            @Volatile var hasErrorInUpload: Boolean = false
            // Files answered so far; the answers come on the HTTP client's threads.
            val answered = AtomicInteger()

            // This only starts submitDocuments, which runs the posts on its own AsyncTask.
            // doInBackground therefore returns as soon as that task is started, without waiting
            // for any file to be answered.
            override fun doInBackground(vararg params: Void): Void? {
                val task = this

                submitDocuments(
                    callbacks,
                    object : OnTallatiaQueryCompleteListener {
                        // Every file is posted with this same listener, so this runs once per
                        // file response. The outcome is reported once, with the last answer: an
                        // error if any file failed, else the success.
                        private fun answer(rawResponse: String?) {
                            // With total 3, the first two answers get the counts 1 and 2 and
                            // return. The third gets 3 and reports, passing only that third
                            // answer's text, even when an earlier file was the one that failed.
                            if (task.answered.incrementAndGet() < total) {
                                return
                            }
                            if (task.hasErrorInUpload) {
                                callbacks.onError(1000, rawResponse)
                            } else {
                                // rawResponse is nullable because the failure path passes the
                                // throwable's message; the elvis operator gives sendComplete a
                                // non-null String.
                                callbacks.sendComplete(VerifiMe2Manager.getInstance(this@DocumentUploadActivity).applicationId, rawResponse ?: "")
                            }
                        }

                        override fun onComplete(rawResponse: String) {
                            answer(rawResponse)
                        }

                        override fun onError(statusCode: Int, rawResponse: String) {
                            // The flag is set before answer runs, so a failing file that is also
                            // the last answer is reported as an error.
                            task.hasErrorInUpload = true
                            answer(rawResponse)
                        }

                        override fun onFailure(throwable: Throwable) {
                            task.hasErrorInUpload = true
                            answer(throwable.message)
                        }
                    }, total)

                return null
            }

            // Runs on the UI thread right after doInBackground returns, and reports an error only
            // if the flag is already set at that moment.
            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)

                if (hasErrorInUpload) {
                    callbacks.onError(1000, "Upload error")
                }

            }
        }
        formTransmitter.execute()
    }

    @SuppressLint("StaticFieldLeak")
    internal fun submitDocuments(callbacks: UploadProgressCallback, listener: OnTallatiaQueryCompleteListener, file_count: Int) {
        // Progress counter shared with the upload task below
        val progress = intArrayOf(0)
        // The counter starts at 0 before any file is sent, then rises by one per file. With three
        // files the bar gets 0, 1, 2 and 3.
        callbacks.onProgress(progress[0])

        val submitDocumentsTask = object : AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg params: Void): Void? {
                // Files are posted one after another from this single background thread, all with
                // the same listener and the same file count.
                for (file in documentList) {
                    Log.d(TAG, "Sending document: " + file.filename)
                    // The answer comes later on the client's threads, so the progress step below
                    // counts files handed to the client, not files answered.
                    VerifiMeApiClient.postVerifiMeFiles(FileUtils.generateVerifiMeFilesBody(file, file_count), listener)
                    progress[0]++
                    runOnUiThread { callbacks.onProgress(progress[0]) }
                }
                return null
            }
        }
        submitDocumentsTask.execute()

    }

    /**
     * After a successful upload, leaving with back first sets the RESULT_OK intent carrying the
     * application id. Otherwise the caller gets the default cancelled result.
     */
    override fun onBackPressed() {
        if (isUploadSuccessful) {
            backtohome()
        }
        super.onBackPressed()
    }
}
