/*
 * Wraps the remote service's endpoints for the SDK. Each public method builds a URL from the
 * shared companion baseUrl and prepares a JSON or string body. It then hands both to the one
 * TallatiaOkHttp via query, passing an anonymous OnTallatiaQueryCompleteListener that maps
 * onComplete, onError and onFailure onto the caller's listener type. Only verifyInstallation,
 * fetchStatus and sendData parse the response; the other methods pass it on as a string, wrapped
 * in a JsonObject under "response" where their listener expects JSON. baseUrl lives in the
 * companion, so changing it affects every later request from every ServiceClient instance.
 */
package com.tallatia.mobile.datasdk.network

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.core.http.TallatiaHttpOptions
import com.tallatia.mobile.core.http.TallatiaOkHttp
import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener
import com.tallatia.mobile.datasdk.listeners.AnalyticsCallback
import com.tallatia.mobile.datasdk.listeners.DataUploadListener
import com.tallatia.mobile.datasdk.listeners.LongResultListener
import com.tallatia.mobile.datasdk.listeners.StringResponseListener
import com.tallatia.mobile.datasdk.listeners.StringResultListener
import com.tallatia.mobile.datasdk.utils.AndroidDataUtils

/**
 * Each call builds its URL from the shared baseUrl, sends through one TallatiaOkHttp, and relays the
 * outcome to an optional listener. With a null listener the request is still sent and the result
 * is dropped.
 */
@Suppress("unused")
class ServiceClient(context: Context) {
    /**
     * Fetched once when the client is built; every method below sends through this same object.
     */
    private val http: TallatiaOkHttp = TallatiaOkHttp.getInstance(context)

    companion object {
        private val TAG = ServiceClient::class.java.simpleName
        var baseUrl = "https://api.example"
    }


    /**
     * Posts the partner token with its provider metadata; token is put into the query string as
     * given, without URL encoding.
     */
    fun sendPartnerToken(token: String, partnerToken: String,
                         provider: String, providerId: String,
                         scheme: String, extraData: Any?,
                         expirationTimestamp: Long,
                         listener: StringResponseListener?) {
        val url = "$baseUrl/mobile/PartnerToken?service_token=$token"
        val params = JsonObject().apply {
            addProperty("provider", provider)
            // provider_id is left out of the body when empty, rather than sent as "".
            if (!TextUtils.isEmpty(providerId)) {
                addProperty("provider_id", providerId)
            }
            addProperty("token_scheme", scheme)
            addProperty("access_token", partnerToken)
            // Sent as a JSON number, not as a string.
            addProperty("expiration_timestamp", expirationTimestamp)
            // A null extraData leaves extra_data out entirely; String and non-String values take
            // separate paths below.
            if (extraData != null) {
                if (extraData is String) {
                    val dataString:String = extraData
                    // Non-emptiness is checked first, so "" never reaches isJSONValid and falls to
                    // the plain-text branch, giving {"extra_data":""} nested inside extra_data.
                    val isValidJson = dataString.isNotEmpty() && AndroidDataUtils.isJSONValid(dataString)

                    // add extra data
                    try {
                        if (isValidJson) {
                            // The JSON object is inserted as-is: "{\"a\":1}" becomes extra_data
                            // {"a":1}. A valid non-object such as "42" makes asJsonObject throw
                            // IllegalStateException, which the catch below handles.
                            val parsedData = JsonParser().parse(extraData)
                            add("extra_data", parsedData.asJsonObject)
                        } else {
                            // Plain text is nested one level down: "abc" becomes
                            // "extra_data":{"extra_data":"abc"}.
                            val extraDataObject = JsonObject().apply {
                                add("extra_data", JsonPrimitive(dataString))
                            }
                            add("extra_data", extraDataObject)
                        }
                    } catch (ex: IllegalStateException) {
                        if (dataString.isNotEmpty()) {
                            val wrappedObject = JsonObject().apply {
                                // This is reached only after asJsonObject rejected valid JSON. The
                                // parsed value is nested the same way as plain text, but keeps its
                                // JSON type: "42" becomes the number 42, "[1]" an array.
                                val parser = JsonParser().parse(dataString)
                                add("extra_data", parser)
                            }
                            add("extra_data",wrappedObject)

                        }
                    }
                } else {
                    // Non-String values go through Gson reflection: a Map becomes a JSON object
                    // and a number becomes a primitive.
                    add("extra_data", Gson().toJsonTree(extraData))
                }
            }
        }

        // No extra headers are sent; the same empty map pattern repeats in every method.
        val headers = HashMap<String, String>()
        http.query(url, headers, null, params.toString(), 2, null, object: OnTallatiaQueryCompleteListener {
            override fun onComplete(response: String) {
                Log.d(TAG, "response = $response")
                // The raw response string is forwarded without parsing.
                listener?.onSuccess(response)
            }

            override fun onError(code: Int, response: String) {
                listener?.onError(code, response)
            }

            override fun onFailure(t: Throwable) {
                listener?.onFailure(t)
            }
        })
    }

    fun verifyInstallation(partnerScriptId: String, installationId: String,
                           deviceId: String, applicationId: String,
                           listener: StringResultListener?) {

        // Registers the installation and expects a service_token back; this is the only method
        // that reads a token from a response rather than taking one as an argument.
        val url = "$baseUrl/service_token/VerifymeInstallation"
        val requestBody = JsonObject().apply {
            addProperty("installation_id", installationId)
            addProperty("application_id", applicationId)
            addProperty("device_id", deviceId)
            addProperty("partner_script_id", partnerScriptId)
            addProperty("platform", "android")
        }

        val headers = HashMap<String, String>()
        http.query(url, headers, null, requestBody.toString(), 2, null, object : OnTallatiaQueryCompleteListener {
            override fun onComplete(response: String) {
                // Parsing runs even when listener is null. A response that is not a JSON object,
                // or that lacks service_token, throws inside onComplete before onSuccess is
                // called.
                val jsonResponse = JsonParser().parse(response)
                val jsonObject = jsonResponse.asJsonObject

                listener?.onSuccess(jsonObject.get("service_token").asString)
            }

            override fun onError(code: Int, response: String) {
                listener?.onError(code, response)
            }

            override fun onFailure(t: Throwable) {
                listener?.onFailure(t)
            }
        })
    }

    fun fetchStatus(listener: LongResultListener?) {
        val url = "$baseUrl/Status"
        val headers = HashMap<String, String>()
        // Sends no body and no options, unlike the other requests.
        http.query(url, headers, null, null, 1, null, object : OnTallatiaQueryCompleteListener {
            override fun onComplete(response: String) {
                val jsonResponse = JsonParser().parse(response)
                val jsonObject = jsonResponse.asJsonObject

                // The timestamp is reported through onProgress, not onSuccess; a non-object
                // response or a missing key throws here.
                listener?.onProgress(jsonObject.get("timestamp").asLong)
            }

            override fun onError(code: Int, response: String) {
                listener?.onError(code, response)
            }

            override fun onFailure(t: Throwable) {
                listener?.onFailure(t)
            }
        })
    }

    /**
     * Uploads the caller's body and reports the size of its "details" array to every callback.
     */
    fun sendData(tag: String, serviceToken: String, body: JsonObject, listener: DataUploadListener?) {

        val detailsElement = body.get("details")
        // Stays 0 when "details" is absent or not an array; with three entries, each callback
        // below receives 3.
        var detailsLength = 0

        if (detailsElement != null && detailsElement is JsonArray) {
            detailsLength = detailsElement.size()
        }

        val url = "$baseUrl/mobile/Data?service_token=$serviceToken"

        val headers = HashMap<String, String>()
        // These writes change the caller's JsonObject and replace any existing "version" or "tz"
        // keys; they run after detailsLength has been counted.
        body.addProperty("version", "3.0.0-alpha01")
        body.addProperty("tz", AndroidDataUtils.getTimeZone())
        http.query(url, headers, null, body.toString(), 2, null, object: OnTallatiaQueryCompleteListener {
            override fun onComplete(response: String) {
                Log.d(TAG, "response = $response")

                // The response is parsed only when a listener exists, so a null listener avoids
                // the parse and any exception from it.
                listener?.let {
                    val parsedData = JsonParser().parse(response)
                    val responseJson = parsedData.asJsonObject
                    it.onResponse(tag, responseJson, detailsLength)
                }
            }

            override fun onError(code: Int, response: String) {
                listener?.onUploadError(tag, code, response, detailsLength)
            }

            override fun onFailure(t: Throwable) {
                listener?.onRequestFailed(t, detailsLength)
            }
        })
    }

    /**
     * Uses the same Data endpoint as sendData, told apart by the "type" field added below; the
     * caller's body is modified in place.
     */
    fun sendFormFillingAnalytics(tag: String, serviceToken: String, body: JsonObject, listener: AnalyticsCallback?) {

        val url = "$baseUrl/mobile/Data?service_token=$serviceToken"

        val headers = HashMap<String, String>()
        body.addProperty("type", "formfilling_analytics")
        body.addProperty("version", "3.0.0-alpha01")
        body.addProperty("tz", AndroidDataUtils.getTimeZone())
        http.query(url, headers, null, body.toString(), 2, null, object: OnTallatiaQueryCompleteListener {
            override fun onComplete(response: String) {
                Log.d(TAG, "response = $response")
                // The raw response is not parsed but wrapped as {"response":"<raw text>"} to fit
                // AnalyticsCallback.onSuccess.
                val responseJson = JsonObject()
                responseJson.addProperty("response", response)

                listener?.onSuccess(tag, responseJson)
            }

            override fun onError(code: Int, response: String) {
                listener?.onError(tag, code, response)
            }

            override fun onFailure(t: Throwable) {
                listener?.onFailure(t)
            }
        })
    }

    /**
     * Sends to an endpoint that takes no service_token; the body is serialized without being
     * changed.
     */
    fun sendStats(eventname: String, body: JsonObject, listener: AnalyticsCallback?) {

        val url = "$baseUrl/services/Stats"

        val headers = HashMap<String, String>()
        // The only request here that sets isAsyncCall to false and isEventTracking to true;
        // hideRawPostData is also set. Their effect is decided inside TallatiaOkHttp.
        val httpOptions = TallatiaHttpOptions().apply {
            isAsyncCall = false
            hideRawPostData = true
            isEventTracking = true
        }
        http.query(url, headers, null, body.toString(), 2, httpOptions, object: OnTallatiaQueryCompleteListener {
            override fun onComplete(response: String) {
                Log.d(TAG, "response = $response")

                val responseJson = JsonObject()
                responseJson.addProperty("response", response)

                // The callbacks are keyed by eventname where the other AnalyticsCallback users
                // pass tag.
                listener?.onSuccess(eventname, responseJson)
            }

            override fun onError(code: Int, response: String) {
                listener?.onError(eventname, code, response)
            }

            override fun onFailure(t: Throwable) {
                listener?.onFailure(t)
            }
        })
    }

    /**
     * body is sent exactly as given, with no JSON building or extra fields added.
     */
    fun submitPartnerApplication(tag: String, serviceToken: String, body: String, listener: AnalyticsCallback?) {

        val url = "$baseUrl/application/Partner?service_token=$serviceToken"

        val headers = HashMap<String, String>()
        val httpOptions = TallatiaHttpOptions().apply {
            hideRawPostData = true
        }

        http.query(url, headers, null, body, 2, httpOptions, object: OnTallatiaQueryCompleteListener {
            override fun onComplete(response: String) {
                Log.d(TAG, "response = $response")
                val responseJson = JsonObject()
                responseJson.addProperty("response", response)

                listener?.onSuccess(tag, responseJson)
            }

            override fun onError(code: Int, response: String) {
                listener?.onError(tag, code, response)
            }

            override fun onFailure(t: Throwable) {
                listener?.onFailure(t)
            }
        })
    }

    /**
     * applicationId is placed in the URL path as given, without encoding.
     */
    fun completePartnerApplication(tag: String, serviceToken: String, applicationId: String, listener: AnalyticsCallback?) {

        val url = "$baseUrl/application/Partner/$applicationId?service_token=$serviceToken"

        val headers = HashMap<String, String>()
        val httpOptions = TallatiaHttpOptions().apply {
            hideRawPostData = true
        }

        // The body is a fixed literal {"status":"complete"}, so callers cannot add fields. The
        // integer argument differs from the one the other POST-style calls pass.
        http.query(url, headers, null, "{\n" +
                "  \"status\": \"complete\"\n" +
                "}", 3, httpOptions, object: OnTallatiaQueryCompleteListener {
            override fun onComplete(response: String) {
                Log.d(TAG, "response = $response")
                val responseJson = JsonObject()
                responseJson.addProperty("response", response)

                listener?.onSuccess(tag, responseJson)
            }

            override fun onError(code: Int, response: String) {
                listener?.onError(tag, code, response)
            }

            override fun onFailure(t: Throwable) {
                listener?.onFailure(t)
            }
        })
    }
}
