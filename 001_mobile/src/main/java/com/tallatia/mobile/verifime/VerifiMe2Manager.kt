/*
 * Wraps AuthV3ApiManager queries for applications and partner scripts, and turns the verification
 * activity's result into VerifiMeCallback calls. Each query method gives the backend call an
 * anonymous OnVerifiMeQueryCompleteListener that logs the outcome under TAG and then passes the
 * same arguments to the caller's listener, so the caller sees exactly what AuthV3ApiManager
 * reports. Instances come from the SingletonHolder companion, which builds one from a Context. The
 * public vars hold configuration values that none of the methods in this class read or write.
 */
package com.tallatia.mobile.verifime

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.gson.JsonElement
import com.tallatia.mobile.core.AuthV3ApiManager
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.core.SingletonHolder
import com.tallatia.mobile.verifime.callbacks.VerifiMeCallback
import com.tallatia.mobile.verifime.listeners.OnVerifiMeQueryCompleteListener
import com.tallatia.mobile.verifime.models.ApplicationsThemesResponse
import com.tallatia.mobile.verifime.models.DocumentConfiguration

class VerifiMe2Manager private constructor(private val context: Context) {

    /**
     * The companion hands the private constructor to SingletonHolder, so callers get instances
     * through the holder and cannot construct one directly.
     */
    companion object : SingletonHolder<VerifiMe2Manager, Context>(::VerifiMe2Manager) {
        private val TAG = VerifiMe2Manager::class.java.simpleName
        /**
         * onActivityResult only reacts to this request code, so an activity started with any other
         * code has its result ignored here.
         */
        const val START_VERIFICATION = 20155
    }

    var style = ApplicationsThemesResponse.Style()
    var documentConfiguration = DocumentConfiguration()
    var applicationId = ""
    var applicationCode = ""
    var partnerScriptId = ""
    /**
     * Unlike partnerScriptId this one is nullable, though it starts as an empty string rather than
     * null.
     */
    var dataCollectionPartnerScriptId: String? = ""
    var enableDataCollection = false

    /**
     * The `return` only passes on the Unit of the backend call; the result reaches the caller
     * solely through the listener.
     */
    fun getVerifiMeApplications(applicationCode: String, listener: OnVerifiMeQueryCompleteListener) {
        return AuthV3ApiManager.getInstance(context).getApplications(context, applicationCode, object : OnVerifiMeQueryCompleteListener {
            override fun onComplete(response: JsonElement?) {
                // The response is interpolated into the log, so a null response is logged as the
                // text "null".
                Log.d(TAG, "getVerifiMeApplications() Success: $response")
                listener.onComplete(response)
            }

            override fun onError(errorCode: Int, response: JsonElement?) {
                Log.e(TAG, "getVerifiMeApplications() Error: $errorCode $response")
                listener.onError(errorCode, response)
            }

            override fun onFailure(throwable: Throwable) {
                // throwable.message may be null, in which case the log reads "Failure: null"; the
                // throwable itself still goes to the listener unchanged.
                Log.e(TAG, "getVerifiMeApplications() Failure: ${throwable.message}")
                listener.onFailure(throwable)
            }
        })
    }

    /**
     * queryParam is passed through unchanged and also put in every log line, so logs from
     * different queries can be told apart.
     */
    fun getApplicationsWithQuery(applicationCode: String, queryParam: String, listener: OnVerifiMeQueryCompleteListener) {
        return AuthV3ApiManager.getInstance(context).getApplicationsWithQuery(context, applicationCode, queryParam,
            object : OnVerifiMeQueryCompleteListener {
                override fun onComplete(response: JsonElement?) {
                    Log.d(TAG, "getApplicationsWithQuery($queryParam) Success: $response")
                    listener.onComplete(response)
                }

                override fun onError(errorCode: Int, response: JsonElement?) {
                    Log.e(TAG, "getApplicationsWithQuery($queryParam) Error: $errorCode $response")
                    listener.onError(errorCode, response)
                }

                override fun onFailure(throwable: Throwable) {
                    Log.e(TAG, "getApplicationsWithQuery($queryParam) Failure: ${throwable.message}")
                    listener.onFailure(throwable)
                }
            })
    }

    fun getPartnerScriptInfo(partnerScriptId: String, listener: OnVerifiMeQueryCompleteListener) {
        // Unlike the two application queries, the backend call here takes only the script id and
        // no Context.
        AuthV3ApiManager.getInstance(context).getPartnerScriptInfo(partnerScriptId, object : OnVerifiMeQueryCompleteListener {
            override fun onComplete(response: JsonElement?) {
                Log.d(TAG, "getPartnerScriptInfo Success: $response")
                listener.onComplete(response)
            }

            override fun onError(errorCode: Int, response: JsonElement?) {
                Log.e(TAG, "getPartnerScriptInfo Error: $errorCode $response")
                listener.onError(errorCode, response)
            }

            override fun onFailure(throwable: Throwable) {
                Log.e(TAG, "getPartnerScriptInfo Failure: ${throwable.message}")
                listener.onFailure(throwable)
            }
        })
    }

    fun getPartnerScriptsWorkflow(partnerScriptId: String, listener: OnVerifiMeQueryCompleteListener) {
        // Same forwarding pattern as getPartnerScriptInfo: log first, then hand the identical
        // arguments to the caller's listener.
        AuthV3ApiManager.getInstance(context).getPartnerScriptsWorkflow(partnerScriptId, object : OnVerifiMeQueryCompleteListener {
            override fun onComplete(response: JsonElement?) {
                Log.d(TAG, "getPartnerScriptsWorkflow Success: $response")
                listener.onComplete(response)
            }

            override fun onError(errorCode: Int, response: JsonElement?) {
                Log.e(TAG, "getPartnerScriptsWorkflow Error: $errorCode $response")
                listener.onError(errorCode, response)
            }

            override fun onFailure(throwable: Throwable) {
                Log.e(TAG, "getPartnerScriptsWorkflow Failure: ${throwable.message}")
                listener.onFailure(throwable)
            }
        })
    }

    fun clearDocuments() {
    }

    /**
     * Only RESULT_OK and RESULT_CANCELED reach the callback; any other result code, or any request
     * code besides START_VERIFICATION, is dropped without a callback. On success the id comes from
     * the "application_id" extra, which is null when absent or when the result has no Intent, as
     * after a cancel.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, verifiMeCallback: VerifiMeCallback) {
        if (requestCode == START_VERIFICATION) {
            if (resultCode == Activity.RESULT_OK) {
                // The safe call means a null Intent yields onSuccess(null) instead of a crash.
                verifiMeCallback.onSuccess(data?.getStringExtra("application_id"))
            } else if (resultCode == Activity.RESULT_CANCELED) {
                verifiMeCallback.onCanceled()
            }
        }
    }


}
