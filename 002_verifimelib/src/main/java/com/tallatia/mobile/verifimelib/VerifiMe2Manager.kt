/*
 * Wraps calls to the VerifiMe service and the document upload screen for a host app. The settings
 * properties keep nothing themselves: each reads and writes the shared manager in another package,
 * obtained through getOrCreate(context). The query methods pass their arguments to
 * VerifiMeApiManager, log the outcome, and forward it unchanged to the caller's listener.
 * showDocumentUploader shows a progress dialog, makes sure a service token is valid, then starts
 * DocumentGroupActivity for a result, which the host must route back through onActivityResult
 * here.
 */
package com.tallatia.mobile.verifimelib

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent

import com.google.gson.JsonElement
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.core.VerifiMeApiManager
import com.tallatia.mobile.core.listeners.TokenListener
import com.tallatia.mobile.core.models.ServiceToken
import com.tallatia.mobile.verifime.listeners.OnVerifiMeQueryCompleteListener
import com.tallatia.mobile.verifime.models.ApplicationsThemesResponse
import com.tallatia.mobile.verifime.callbacks.VerifiMeCallback
import com.tallatia.mobile.verifimelib.listeners.OnDocumentUploadCompleteListener
import com.tallatia.mobile.verifime.models.DocumentConfiguration
import com.tallatia.mobile.verifimelib.ui.DocumentGroupActivity
import com.tallatia.mobile.verifimelib.ui.ProgressDialog
import com.tallatia.mobile.verifimelib.utils.SingletonHolder

import verifime.tallatia.com.verifimelib.R

/**
 * Instances are built only through the companion, which hands this private constructor to
 * SingletonHolder; the stored context is the one every call below uses to reach VerifiMeApiManager
 * and the shared manager.
 */
class VerifiMe2Manager private constructor(private var context: Context) {

    /** The state lives in the 001 manager, which the uploads and the document files read. */
    private val shared get() = com.tallatia.mobile.verifime.VerifiMe2Manager.getOrCreate(context)
    /**
     * None of these properties has a backing field: get and set both go to shared, so a value set
     * here is the same value the shared manager's readers see.
     */
    var style: ApplicationsThemesResponse.Style
        get() = shared.style
        set(value) { shared.style = value }
    var documentConfiguration: DocumentConfiguration
        get() = shared.documentConfiguration
        set(value) { shared.documentConfiguration = value }
    var applicationId: String
        get() = shared.applicationId
        set(value) { shared.applicationId = value }
    var applicationCode: String
        get() = shared.applicationCode
        set(value) { shared.applicationCode = value }
    var partnerScriptId: String
        get() = shared.partnerScriptId
        set(value) { shared.partnerScriptId = value }
    /**
     * Holds the most recent progress dialog from showDocumentUploader; a second call overwrites
     * the reference, so only the newest dialog is dismissed later.
     */
    private var alertDialog: Dialog? = null

    /**
     * Requests a token and forwards success, error or failure to the given listener after logging
     * it; nothing is cached or retried here.
     */
    fun getVerifiMeServiceToken(listener: TokenListener) {
        VerifiMeApiManager.getInstance(context).requestVerifiMeServiceToken(context, object : TokenListener {
            override fun onSuccess(token: ServiceToken) {
                Log.d(TAG, "getVerifiMeServiceToken() Success")
                listener.onSuccess(token)
            }

            override fun onError(statusCode: Int, rawResponse: String?) {
                Log.e(TAG, "getVerifiMeServiceToken() Error: $statusCode $rawResponse")
                listener.onError(statusCode, rawResponse)
            }

            override fun onFailure(t: Throwable) {
                Log.e(TAG, "getVerifiMeServiceToken() Failure: ${t.message}")
                listener.onFailure(t)
            }
        })
    }

    /**
     * On success the whole raw JSON response is written to the debug log before being passed on.
     */
    fun getVerifiMeApplications(applicationCode: String, listener: OnVerifiMeQueryCompleteListener) {
        VerifiMeApiManager.getInstance(context).getApplications(context, applicationCode,
                object : OnVerifiMeQueryCompleteListener {
                    override fun onComplete(rawResponse: JsonElement) {
                        Log.d(TAG, "getVerifiMeApplications() Success: $rawResponse")
                        listener.onComplete(rawResponse)
                    }

                    override fun onError(statusCode: Int, rawResponse: JsonElement?) {
                        Log.e(TAG, "getVerifiMeApplications() Error: $statusCode $rawResponse")
                        listener.onError(statusCode, rawResponse)
                    }

                    override fun onFailure(t: Throwable) {
                        Log.e(TAG, "getVerifiMeApplications() Failure: ${t.message}")
                        listener.onFailure(t)
                    }
                })
    }

    /**
     * Same pass-through pattern as getVerifiMeApplications, for the themes query of the given
     * application code.
     */
    fun getVerifiMeApplicationsThemes(applicationCode: String, listener: OnVerifiMeQueryCompleteListener) {
        VerifiMeApiManager.getInstance(context).getApplicationsThemes(context, applicationCode,
                object : OnVerifiMeQueryCompleteListener {
                    override fun onComplete(rawResponse: JsonElement) {
                        Log.d(TAG, "getVerifiMeApplicationsThemes() Success: $rawResponse")
                        listener.onComplete(rawResponse)
                    }

                    override fun onError(statusCode: Int, rawResponse: JsonElement?) {
                        Log.e(TAG, "getVerifiMeApplicationsThemes() Error: $statusCode $rawResponse")
                        listener.onError(statusCode, rawResponse)
                    }

                    override fun onFailure(t: Throwable) {
                        Log.e(TAG, "getVerifiMeApplicationsThemes() Failure: ${t.message}")
                        listener.onFailure(t)
                    }
                })
    }

    /**
     * Same pass-through pattern, for the fields query.
     */
    fun getVerifiMeApplicationsFields(applicationCode: String, listener: OnVerifiMeQueryCompleteListener) {
        VerifiMeApiManager.getInstance(context).getApplicationsFields(context, applicationCode,
                object : OnVerifiMeQueryCompleteListener {
                    override fun onComplete(rawResponse: JsonElement) {
                        Log.d(TAG, "getVerifiMeApplicationsFields() Success: $rawResponse")
                        listener.onComplete(rawResponse)
                    }

                    override fun onError(statusCode: Int, rawResponse: JsonElement?) {
                        Log.e(TAG, "getVerifiMeApplicationsFields() Error: $statusCode $rawResponse")
                        listener.onError(statusCode, rawResponse)
                    }

                    override fun onFailure(t: Throwable) {
                        Log.e(TAG, "getVerifiMeApplicationsFields() Failure: ${t.message}")
                        listener.onFailure(t)
                    }
                })
    }

    /**
     * Same pass-through pattern, for the attachments query.
     */
    fun getVerifiMeApplicationsAttachments(applicationCode: String, listener: OnVerifiMeQueryCompleteListener) {
        VerifiMeApiManager.getInstance(context).getApplicationsAttachments(context, applicationCode,
                object : OnVerifiMeQueryCompleteListener {
                    override fun onComplete(rawResponse: JsonElement) {
                        Log.d(TAG, "getVerifiMeApplicationsAttachments() Success: $rawResponse")
                        listener.onComplete(rawResponse)
                    }

                    override fun onError(statusCode: Int, rawResponse: JsonElement?) {
                        Log.e(TAG, "getVerifiMeApplicationsAttachments() Error: $statusCode $rawResponse")
                        listener.onError(statusCode, rawResponse)
                    }

                    override fun onFailure(t: Throwable) {
                        Log.e(TAG, "getVerifiMeApplicationsAttachments() Failure: ${t.message}")
                        listener.onFailure(t)
                    }
                })
    }

    /**
     * Decides in showDocumentUploader whether a new token must be requested before the screen
     * opens.
     */
    fun isVerifiMeTokenExpired(): Boolean {
        return VerifiMeApiManager.getInstance(context).isTokenExpired()
    }

     /**
     * Show Activity form to let users send documents to VerifiMe
     * @param activity context calling the documents screen
      * @param listener callback listener after documents are uploaded
     */
    fun showDocumentUploader(activity: Activity, listener: OnDocumentUploadCompleteListener) {
        // The dialog text comes from the library's string resources, resolved against the calling
        // activity.
        val message = activity.getString(R.string.please_wait)
        // Create and show a progress dialog as we try to retrieve the service token.
         alertDialog = ProgressDialog.progressDialog(activity, message)
        // The dialog is shown before the token check, so both branches below must dismiss it: the
        // valid-token path does so in loadDocumentUploaderActivity, the error paths in their
        // handlers.
        alertDialog!!.show()

        if (!isVerifiMeTokenExpired()) {
            loadDocumentUploaderActivity(activity)
        } else {
            // The activity, not the stored context, is passed as the context for this token
            // request.
            VerifiMeApiManager.getInstance(context).requestVerifiMeServiceToken(activity, object: TokenListener{
                override fun onSuccess(token: ServiceToken) {
                    loadDocumentUploaderActivity(activity)
                }

                // On an error the dialog is dismissed before the listener is told, and the
                // document screen is never started.
                override fun onError(statusCode: Int, rawResponse: String) {
                         if (alertDialog != null && alertDialog?.isShowing as Boolean) {
                             alertDialog?.dismiss()
                         }
                        listener.onVerifiMeUploadError(statusCode, rawResponse)
                }

                // A thrown failure is handled like an error: dismiss the dialog, then report
                // through onVerifiMeUploadFailure.
                override fun onFailure(t: Throwable) {
                         if (alertDialog != null && alertDialog?.isShowing as Boolean) {
                             alertDialog?.dismiss()
                         }
                        listener.onVerifiMeUploadFailure(t)
                }

            })
        }
    }

    // Loads the Document Activity for handling documents
    private fun loadDocumentUploaderActivity(activity: Activity) {
        // Dismiss the progressbar
        if (alertDialog != null && alertDialog?.isShowing as Boolean) {
            alertDialog?.dismiss()
        }
        // The intent carries no extras.
        val intent = Intent(activity, DocumentGroupActivity::class.java)
        // Because the screen is started for a result, the outcome comes back to the host
        // activity's onActivityResult with request code START_VERIFICATION.
        activity.startActivityForResult(intent, START_VERIFICATION)

    }

    fun clearDocuments() {
    }

    /**
     * Handler for result return after the Document Screen closes.
     * On RESULT_OK the returned application ID is passed to the callback;
     * on RESULT_CANCELED the callback is told that the screen was canceled.
     * Call this function on your Activity's onActivityResult().
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?,
                         verifiMeCallback: VerifiMeCallback) {
        // Results for any other request code are ignored, so the host can forward every result
        // here without filtering.
        if (requestCode == START_VERIFICATION) {
            if (resultCode == Activity.RESULT_OK) {
                // The id is null when no data intent came back or it lacks the application_id
                // extra, and it is passed to onSuccess as is.
                val id = data?.getStringExtra("application_id")
                verifiMeCallback.onSuccess(id)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                verifiMeCallback.onCanceled()
            }
        }
    }
    /**
     * The companion extends SingletonHolder with the constructor reference as its factory, which
     * is how callers get an instance.
     */
    companion object : SingletonHolder<VerifiMe2Manager, Context>(::VerifiMe2Manager) {
        internal val TAG = VerifiMe2Manager::class.java.simpleName
        /**
         * If the host used 20155 for its own requests, onActivityResult here would treat those
         * results as coming from the document screen.
         */
        const val START_VERIFICATION = 20155
    }
}
