/*
 * Shows a captured document image saved at filesDir/document.jpg, uploads it, then has a server
 * check it over a web socket. onCreate shows the preview, and the submit button calls startUpload,
 * which builds an UploadItem and hands it to UploadManager. The nested UploadListener gets
 * progress and success, and on success postBinaryChunkComplete posts completion through
 * AuthV3ApiManager. BinaryCompleteCallback then stores uploadToken and uploadedFile and calls
 * postAuthorizeChunkComplete, which sends a hello item and then an upload_complete request over
 * the socket. A passing check leads to the thank-you panel; a failing one opens
 * DocumentResultActivity, and an OK result from there resends the request with force_pass true.
 * The preview, upload and thank-you RelativeLayouts are switched so only one is visible at a time,
 * and the small nested listener classes keep a reference to the activity so that snackbar retries
 * can repeat the same call.
 */
package com.tallatia.mobile.onboardingsdk.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.tallatia.mobile.R
import com.tallatia.mobile.core.AuthV3ApiManager
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.core.http.ScarletProvider
import com.tallatia.mobile.core.http.SocketApi
import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener
import com.tallatia.mobile.core.models.socket.SocketItem
import com.tallatia.mobile.core.models.socket.items.Auth
import com.tallatia.mobile.core.models.socket.items.Headers
import com.tallatia.mobile.core.models.socket.response.Result
import com.tallatia.mobile.core.models.socket.response.SocketResponse
import com.tallatia.mobile.onboardingsdk.models.BinaryCompleteFailedReponse
import com.tallatia.mobile.onboardingsdk.models.ChunkItem
import com.tallatia.mobile.onboardingsdk.models.PostBinaryCompleteResponse
import com.tallatia.mobile.onboardingsdk.models.UploadItem
import com.tallatia.mobile.onboardingsdk.utils.FileUtils
import com.tallatia.mobile.onboardingsdk.utils.OnFileUploadListener
import com.tallatia.mobile.onboardingsdk.utils.OnboardingConfiguration
import com.tallatia.mobile.onboardingsdk.utils.UploadManager
import com.tallatia.mobile.verifime.util.TextFormatter
import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.ShutdownReason
import com.tinder.scarlet.WebSocket
import com.tinder.scarlet.lifecycle.LifecycleRegistry
import io.reactivex.functions.Consumer
import org.json.JSONObject

class DocumentPreviewActivity : AppCompatActivity() {

    /**
     * Required document_type_id extra, read in onCreate and copied into every UploadItem that
     * startUpload builds.
     */
    private var docTypeId = ""
    /**
     * Zero-based part number from the partIndex extra: with withParts it picks the front or back
     * caption, otherwise it is shown one-based on the thank-you screen.
     */
    private var partIndex = 0
    private var withParts = false
    private var documentName = ""
    private var showAddAnother = false
    private var showDone = false
    /**
     * True from startUpload until showThankYou runs; while it is true, onBackPressed ignores the
     * back key.
     */
    private var isUploading = false
    /**
     * Assigned only in startUpload; the 424 retry path in BinaryCompleteCallback reads it, which
     * works because that callback only exists after an upload has started.
     */
    lateinit var uploadItem: UploadItem
    /**
     * Request code that onActivityResult uses to recognise the result coming back from
     * DocumentResultActivity.
     */
    private val activityRequestCode: Int = 7365

    val logTag = DocumentPreviewActivity::class.java.simpleName
    /**
     * Both stay empty until BinaryCompleteCallback.onComplete fills them; onActivityResult reuses
     * them to resend the check with forcePass set to true.
     */
    var uploadToken = ""
    var uploadedFile = ""
    /**
     * One listener instance, shared by every UploadItem that startUpload creates.
     */
    private val fileUploadListener = UploadListener(this)

    /**
     * Passes UploadManager events back to the owning activity: progress goes to the bar, success
     * starts the completion post, and failure offers a single-chunk retry.
     */
    class UploadListener(val activity: DocumentPreviewActivity) : OnFileUploadListener {

        override fun onSuccessUpload(uploadToken: String, format: String, filepath: String, progressValue: Int) {
            Log.d("onSuccessChunkUpload()", "File has been uploaded.")
            // Only the text change is posted to the UI thread; the completion request below is
            // issued on whatever thread called onSuccessUpload.
            activity.runOnUiThread(UploadCompleteTextRunnable(this))
            // Progress is fixed at 100 here, and BinaryCompleteCallback keeps that value so its
            // retries repeat the same call.
            activity.postBinaryChunkComplete(uploadToken, format, filepath, 100)
        }

        override fun onPublishProgress(progressValue: Int) {
            activity.setProgressBar(progressValue)
        }

        override fun onFailedUpload(uploadIndex: Int, chunkItem: ChunkItem, uploadItem: UploadItem) {
            Log.d("onFailedChunkUpload()", "File has not been uploaded.")

            // A new UploadManager is built around the failed item, so the retry below sends only
            // the failed chunk and does not restart processUpload.
            val uploadManager = UploadManager(uploadItem, activity.applicationContext)

            val snackbar = Snackbar.make(activity.findViewById(R.id.layout_docpreview_upload), activity.resources.getString(R.string.global_upload_failed), Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(activity.resources.getString(R.string.retry_allcaps), RetryUploadClickListener(uploadManager, chunkItem, uploadItem))
            snackbar.show()
        }
    }

    /**
     * Changes the status text once the upload succeeds; it touches views, so it has to run on the
     * UI thread through runOnUiThread.
     */
    class UploadCompleteTextRunnable(private val listener: UploadListener) : Runnable {
        override fun run() {
            val tvProcessing = listener.activity.findViewById<TextView>(R.id.tv_docpreview_upload)
            tvProcessing.text = listener.activity.getString(R.string.upload_complete)
        }

    }

    /**
     * Resends one failed chunk. The upload token is read from the item at click time, so any token
     * the upload stored on the item after the snackbar appeared is still used.
     */
    class RetryUploadClickListener(private val manager: UploadManager, private val item: ChunkItem, private val uploadItem: UploadItem) : View.OnClickListener {
        override fun onClick(p0: View?) {
            val uploadToken = uploadItem.uploadToken
            manager.performUploadSingleChunk(item, uploadToken)
        }
    }

    /**
     * Switches to the upload panel and begins the upload. The file path is the same fixed path
     * that onCreate decodes and uploadComplete deletes.
     */
    private fun startUpload() {
        isUploading = true

        val layoutPreview: RelativeLayout = findViewById(R.id.layout_docpreview_preview)
        layoutPreview.visibility = View.INVISIBLE

        val layout: RelativeLayout = findViewById(R.id.layout_docpreview_upload)
        layout.visibility = View.VISIBLE

        val layoutThankYou: RelativeLayout = findViewById(R.id.layout_docpreview_thankyou)
        layoutThankYou.visibility = View.INVISIBLE

        val imgView: ImageView = findViewById(R.id.iv_document_preview)
        // The cast needs the preview image's parent to be a ConstraintLayout; the right margin is
        // then reset to zero.
        val layoutParams: ConstraintLayout.LayoutParams = imgView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.rightMargin = 0

        // A fresh item is made on every submit, with an empty token, upload index 0, empty
        // location and no signature JSON path.
        uploadItem = UploadItem()
        uploadItem.format = "jpg"
        uploadItem.filePath =  applicationContext.filesDir.toString() + "/document.jpg"
        uploadItem.uploadToken = ""
        uploadItem.partIndex = partIndex
        uploadItem.uploadIndex = 0
        uploadItem.fileUploadListener = fileUploadListener
        uploadItem.latitude = ""
        uploadItem.longitude = ""
        uploadItem.docTypeId = docTypeId
        uploadItem.signatureJsonPath = ""

        val manager = UploadManager(uploadItem, applicationContext)
        // Progress and the result of processUpload come back through fileUploadListener, not
        // through a return value.
        manager.processUpload()
    }

    /**
     * Shows the result panel after the server check passes. It turns the screen back to portrait,
     * because onCreate forces landscape, and it clears isUploading so the back key works again.
     */
    private fun showThankYou() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        isUploading = false
        val layoutPreview: RelativeLayout = findViewById(R.id.layout_docpreview_preview)
        layoutPreview.visibility = View.INVISIBLE

        val layout: RelativeLayout = findViewById(R.id.layout_docpreview_upload)
        layout.visibility = View.INVISIBLE

        val layoutThankYou: RelativeLayout = findViewById(R.id.layout_docpreview_thankyou)
        layoutThankYou.visibility = View.VISIBLE

        val imgView: ImageView = findViewById(R.id.iv_document_preview)
        val layoutParams: ConstraintLayout.LayoutParams = imgView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.rightMargin = 0

        val thankyouImgView: ImageView = findViewById(R.id.img_thankyou_document_logo)
        // Tints the logo with the theme's primary colour; Color.parseColor throws
        // IllegalArgumentException if that string cannot be parsed.
        thankyouImgView.setColorFilter(Color.parseColor(OnboardingConfiguration.instance.theme.primary_color), PorterDuff.Mode.MULTIPLY)

        val caption: String
        if (withParts) {
            val partName: String
            // Same as partIndex == 0. For example, partIndex 0 gives the front caption, and 1 or
            // any higher value gives back.
            if (partIndex + 1 == 1) {
                partName = getString(R.string.front)
            } else {
                partName = getString(R.string.back)
            }

            var thankyouCaption = getString(R.string.the_document_has_been_successfully_processed)
            // The format string gets the part name first, then the formatted document name.
            thankyouCaption = String.format(thankyouCaption, partName, TextFormatter.format(documentName))
            caption = thankyouCaption

        } else {
            var thankyouCaption = getString(R.string.the_document_has_been_successfully_processed_proof)
            // Pages here are numbered from one, so partIndex 2 is shown as page 3.
            thankyouCaption = String.format(thankyouCaption, partIndex + 1, TextFormatter.format(documentName))

            caption = thankyouCaption
        }
        val tvThankYouCaption: TextView = findViewById(R.id.tv_thankyou_caption_document)
        tvThankYouCaption.text = caption

        val btnAddAnotherPage: Button = findViewById(R.id.btn_documentthankyou_addanotherpage)
        btnAddAnotherPage.background =  ButtonUtils.makeButtonBackground(applicationContext)
        // Add another closes with a plain RESULT_OK and no isDone extra, which tells the caller
        // this path apart from Done, whose intent carries isDone=true.
        if (showAddAnother) {
            findViewById<Button>(R.id.btn_documentthankyou_addanotherpage).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.btn_documentthankyou_addanotherpage).visibility = View.INVISIBLE
        }

        findViewById<Button>(R.id.btn_documentthankyou_addanotherpage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setResult(RESULT_OK)
                finish()
            }
        })

        if (showDone) {
            findViewById<Button>(R.id.btn_documentthankyou_done).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.btn_documentthankyou_done).visibility = View.INVISIBLE
        }
        findViewById<Button>(R.id.btn_documentthankyou_done).setOnClickListener(DoneClickListener(this))
    }

    /**
     * Posts the step-complete request when Done is tapped; the activity only closes once the
     * server confirms it.
     */
    class DoneClickListener(val activity: DocumentPreviewActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            val postStepListener = PostStepCompleteCallback(this)
            activity.postOnboardingUploadStepComplete(postStepListener)
        }
    }

    /**
     * Handles the step-complete reply. Success finishes the activity, and error or failure shows
     * an indefinite snackbar whose retry reuses this same callback, so each retry reports back
     * here.
     */
    class PostStepCompleteCallback(val listener: DoneClickListener) : OnTallatiaQueryCompleteListener {
        override fun onComplete(responseRaw: String?) {
            listener.activity.apply {
                Log.d(logTag, "postOnboardingUploadStepComplete() SUCCESS")
                // runOnUiThread runs the runnable at once when already on the main thread and
                // posts it otherwise, so the finish always happens on the UI thread.
                runOnUiThread(FinishWithResultRunnable(this@PostStepCompleteCallback))
            }
        }

        override fun onError(statusCode: Int, errorString: String?) {
            listener.activity.apply {
                Log.e(logTag, "postOnboardingUploadStepComplete() $errorString")

                // For any status code the same request is offered again, with no check of
                // statusCode.
                val snackbar = Snackbar.make(findViewById(R.id.layout_docpreview_upload), "Internet Error. Please check your connection.", Snackbar.LENGTH_INDEFINITE)
                snackbar.setAction("RETRY", RetryStepClickListener(this@PostStepCompleteCallback))
                snackbar.show()
            }
        }

        override fun onFailure(throwable: Throwable?) {
            listener.activity.apply {
                Log.e(logTag, "postOnboardingUploadStepComplete() ${throwable?.message}")

                val snackbar = Snackbar.make(findViewById<RelativeLayout>(R.id.layout_docpreview_upload), "Internet Failure. Please check your connection.", Snackbar.LENGTH_INDEFINITE)
                snackbar.setAction("RETRY", RetryStepFailureClickListener(this@PostStepCompleteCallback))
                snackbar.show()
            }
        }
    }

    /**
     * Closes the activity with RESULT_OK and an isDone=true extra, which tells the caller the
     * whole step is finished.
     */
    class FinishWithResultRunnable(private val callback: PostStepCompleteCallback) : Runnable {
        override fun run() {
            val intent = Intent()
            intent.putExtra("isDone", true)
            callback.listener.activity.setResult(RESULT_OK, intent)
            callback.listener.activity.finish()
        }
    }

    private fun postOnboardingUploadStepComplete(callback: OnTallatiaQueryCompleteListener) {
        AuthV3ApiManager.getInstance(applicationContext).postOnboardingUploadStepComplete(callback)
    }

    /**
     * Retry used after onError; it repeats the identical request with the same callback.
     */
    class RetryStepClickListener(private val callback: PostStepCompleteCallback): View.OnClickListener {
        override fun onClick(v: View?) {
            callback.listener.activity.postOnboardingUploadStepComplete(callback)
        }
    }

    /**
     * Retry used after onFailure; it behaves the same as RetryStepClickListener.
     */
    class RetryStepFailureClickListener(private val callback: PostStepCompleteCallback): View.OnClickListener {
        override fun onClick(v: View?) {
            callback.listener.activity.postOnboardingUploadStepComplete(callback)
        }
    }

    /**
     * Runs when the socket check passes. It hides the spinner, deletes the local image, sets
     * RESULT_OK and shows the thank-you panel. Because the result is already set, leaving later
     * with the back key also returns RESULT_OK.
     */
    private fun uploadComplete() {
        Log.d(logTag, "uploadComplete()")
        runOnUiThread {
            val progressBarUpload: ProgressBar = findViewById(R.id.progress_docpreview_upload)
            progressBarUpload.visibility = View.GONE

            val fileUtils = FileUtils.getInstance()
            val filepath = "${applicationContext.filesDir}/document.jpg"
            fileUtils.deleteFile(filepath)

            setResult(RESULT_OK)
            showThankYou()
        }
    }

    /**
     * Turns failed rule names into messages for DocumentResultActivity. Passing rules, null rules
     * and unknown names are skipped, so the list can be empty. For example, bluriness failed, dark
     * passed and glare failed gives [error_blur, error_glare].
     */
    private fun onUploadCompleteFailure(resultList: MutableList<Result>) {
        val resultResponse = ArrayList<String>()
        for (result in resultList) {
            Log.d(logTag, result.rule + " - " + result.success)
            val errorCode = result.rule
            if (!result.success) {
                if (errorCode != null) {
                    when (errorCode) {
                        "bluriness" -> {
                            resultResponse.add(getString(R.string.error_blur))
                        }
                        "dark" -> {
                            resultResponse.add(getString(R.string.error_dark))
                        }
                        "color" -> {
                            resultResponse.add(getString(R.string.error_color))
                        }
                        "glare" -> {
                            resultResponse.add(getString(R.string.error_glare))
                        }
                        "brightness" -> {
                            resultResponse.add(getString(R.string.error_bright))
                        }
                        "cropped" -> {
                            resultResponse.add(getString(R.string.error_cropped))
                        }
                    }
                }
            }
        }

        // Copied into an ArrayList because putStringArrayListExtra takes that type.
        val errModel = ArrayList(resultResponse)
        val intent = Intent(this@DocumentPreviewActivity, DocumentResultActivity::class.java)
        intent.putStringArrayListExtra("authorize_result", errModel)
        // The user's choice comes back in onActivityResult under activityRequestCode.
        startActivityForResult(intent, activityRequestCode)
    }

    /**
     * Builds the first socket message, with id 1 and type hello, carrying the service token in the
     * authorization header; it is sent as soon as the connection opens.
     */
    private fun createHelloItem(serviceToken: String): SocketItem {
        val socketItem = SocketItem()
        socketItem.id = 1
        socketItem.version = "2"
        socketItem.type = "hello"

        val auth = Auth()
        val headers = Headers()
        headers.authorization = "X-QUERY-DIGEST method=token&token=$serviceToken"

        auth.headers = headers
        socketItem.auth = auth

        return socketItem
    }

    /**
     * Builds the check request, with id 2, method GET and path upload_complete. forcePass is false
     * on the first attempt and true when resent from onActivityResult.
     */
    private fun createUploadCompleteItem(uploadToken: String, documentId: String, forcePass: Boolean): SocketItem {
        val socketItem = SocketItem()
        socketItem.id = 2
        socketItem.version = "2"
        socketItem.type = "request"
        socketItem.method = "GET"
        socketItem.path = "upload_complete"

        val payload = JsonObject()
        payload.addProperty("upload_token", uploadToken)
        payload.addProperty("document_id", documentId)
        payload.addProperty("force_pass", forcePass)

        socketItem.payload = payload

        return socketItem
    }

    /**
     * Connects two streams: connection events decide what to send, and typed responses decide the
     * outcome. Both callbacks run on whatever scheduler the socket uses, which is why the success
     * path posts its view work to the UI thread.
     */
    @SuppressLint("CheckResult")
    private fun subscribeToSocket(socket: SocketApi, helloItem: SocketItem, uploadCompleteItem: SocketItem, lifecycleRegistry: LifecycleRegistry, onSuccess: () -> Unit, onFailure: (resultList: MutableList<Result>) -> Unit) {

        // Say hello once connected; request the upload check after the first heartbeat
        socket.events()
                .subscribe(Consumer<WebSocket.Event> { event ->
                    if (event is WebSocket.Event.OnConnectionOpened<*>) {
                        socket.send(helloItem)
                    } else if (event is WebSocket.Event.OnMessageReceived) {
                        val response = event.message.toString()
                        Log.d(logTag, response)
                        // The check request is sent on each received message whose text contains
                        // heartbeat, not only the first one.
                        if (response.contains("heartbeat")) {
                            socket.send(uploadCompleteItem)
                        }
                    }
                })

        socket.responses()
                .subscribe(Consumer<SocketResponse> {
                    // Only responses of type request are handled. When payload.success is null,
                    // nothing happens and the socket stays open.
                    when (it.type) {
                        "request" -> {
                            Log.d(logTag, Gson().toJson(it.payload))
                            if (it.payload.success == true) {
                                Log.d(logTag, "uploadCompleteSuccess")
                                // The lifecycle is stopped before the callback, which closes the
                                // socket so no later response can fire a second outcome.
                                lifecycleRegistry.onNext(Lifecycle.State.Stopped.WithReason(ShutdownReason.GRACEFUL))
                                onSuccess()
                            } else if (it.payload.success == false) {
                                Log.d(logTag, "uploadCompleteFailure")
                                lifecycleRegistry.onNext(Lifecycle.State.Stopped.WithReason(ShutdownReason.GRACEFUL))
                                onFailure(it.payload.results)
                            }
                        }
                    }
                })
    }

    /**
     * Reads the launch extras, shows only the preview panel, styles the progress bar and displays
     * the saved image.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Landscape for the preview; showThankYou switches back to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_document_preview)

        // A required extra: !! throws NullPointerException if document_type_id is missing. The
        // extras below are optional and keep their defaults when absent.
        docTypeId = intent.getStringExtra("document_type_id")!!

        if (intent.hasExtra("partIndex")) {
            partIndex = intent.getIntExtra("partIndex", 0)
            Log.d(logTag, "partIndex = $partIndex")
        }

        if (intent.hasExtra("withParts")) {
            withParts = intent.getBooleanExtra("withParts", false)
            Log.d(logTag, "withParts = $withParts")
        }

        if (intent.hasExtra("document_name")) {
            documentName = intent.getStringExtra("document_name")!!
            Log.d(logTag, "documentName = $documentName")
        }

        if (intent.hasExtra("is_show_add_another")) {
            showAddAnother = intent.getBooleanExtra("is_show_add_another", false)
            Log.d(logTag, "isShowAddAnother = $showAddAnother")
        }

        if (intent.hasExtra("is_show_done")) {
            showDone = intent.getBooleanExtra("is_show_done", false)
            Log.d(logTag, "isShowDone = $showDone")
        }

        val layoutPreview: RelativeLayout = findViewById(R.id.layout_docpreview_preview)
        layoutPreview.visibility = View.VISIBLE

        val layout: RelativeLayout = findViewById(R.id.layout_docpreview_upload)
        layout.visibility = View.INVISIBLE

        val layoutThankYou: RelativeLayout = findViewById(R.id.layout_docpreview_thankyou)
        layoutThankYou.visibility = View.INVISIBLE

        val progressBarUpload: ProgressBar = findViewById(R.id.progressbar_docupload)
        // A maximum of 100 makes progress values percentages, matching the "%" label that
        // setProgressBar writes.
        progressBarUpload.max = 100

        // progressTintList needs API 21 or later; older devices tint the drawable with SRC_IN
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<ProgressBar>(R.id.progressbar_docupload).progressTintList = ColorStateList.valueOf(Color.parseColor(OnboardingConfiguration.instance.theme.primary_dark_color))
        } else {
            findViewById<ProgressBar>(R.id.progressbar_docupload).progressDrawable.setColorFilter(Color.parseColor(OnboardingConfiguration.instance.theme.primary_dark_color), PorterDuff.Mode.SRC_IN)
        }

        val btnDelete: ImageButton = findViewById(R.id.btn_docpreview_delete)
        btnDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Discarding returns RESULT_CANCELED; the image file itself is left in place.
                setResult(RESULT_CANCELED)
                finish()
            }
        })

        val btnSubmit: ImageButton = findViewById(R.id.btn_docpreview_done)
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startUpload()
            }
        })

        // The image must already exist at this path and decode; decodeFile returns null otherwise,
        // and reading its width then throws.
        val imgFile = "${applicationContext.filesDir}/document.jpg"

        val bmp = BitmapFactory.decodeFile(imgFile)
        Log.i(logTag, "W:${bmp.width} H:${bmp.height}")

        val imgView: ImageView = findViewById(R.id.iv_document_preview)
        imgView.setImageBitmap(bmp)

        isUploading = false
    }

    /**
     * The back key is ignored while isUploading is true, meaning from submit until the thank-you
     * screen.
     */
    override fun onBackPressed() {
        if (isUploading) {
            // do nothing
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Can be called from the upload thread, so the view updates are posted to the UI thread; API
     * 24 and later animate the change.
     */
    fun setProgressBar(progressValue: Int) {
        runOnUiThread {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                findViewById<ProgressBar>(R.id.progressbar_docupload).progress = progressValue
            } else {
                findViewById<ProgressBar>(R.id.progressbar_docupload).setProgress(progressValue, true)
            }
            findViewById<TextView>(R.id.tv_document_progress_percentage).text = "$progressValue %"
        }
    }

    /**
     * Keeps every argument of postBinaryChunkComplete so the retry listeners can repeat the exact
     * same call.
     */
    class BinaryCompleteCallback(val activity: DocumentPreviewActivity, val uploadToken: String, val format: String, val filepath: String, val progressValue: Int) : OnTallatiaQueryCompleteListener {
        override fun onComplete(responseRaw: String?) {
            Log.d(activity.logTag, "postBinaryChunkComplete() SUCCESS for uploadtoken $uploadToken")
            Log.d(activity.logTag, "postBinaryChunkComplete() SUCCESS $responseRaw")

            val gson = Gson()
            // responseRaw must be non-null JSON; its file field becomes the document id sent in
            // the socket check.
            val response = gson.fromJson(responseRaw!!, PostBinaryCompleteResponse::class.java)

            activity.uploadToken = uploadToken
            activity.uploadedFile = response.file
            activity.postAuthorizeChunkComplete(uploadToken, activity.uploadedFile, false)

            activity.runOnUiThread(ProcessingTextRunnable(this))
        }

        override fun onError(statusCode: Int, errorString: String?) {
            Log.e(activity.logTag, "postBinaryChunkComplete() $errorString")
            when (statusCode) {
                // Some chunks are missing on the server; retry only those
                424 -> {
                    val toJson = JSONObject(errorString)
                    val message = toJson.get("message")

                    val reponse = Gson().fromJson(message.toString(), BinaryCompleteFailedReponse::class.java);
                    val uploadManager = UploadManager(activity.uploadItem, activity.applicationContext)

                    val snackbar = Snackbar.make(activity.findViewById<RelativeLayout>(R.id.layout_docpreview_upload), "Some items are not uploaded. Please try again.", Snackbar.LENGTH_INDEFINITE)
                    snackbar.setAction("RETRY", RetryChunkClickListener(this, uploadManager, reponse))
                    snackbar.show()
                }
                else -> {
                    // Any other status retries the whole completion post.
                    val snackbar = Snackbar.make(activity.findViewById<RelativeLayout>(R.id.layout_docpreview_upload), "Internet Error. Please check your connection.", Snackbar.LENGTH_INDEFINITE)
                    snackbar.setAction("RETRY", RetryBinaryClickListener(this))
                    snackbar.show()
                }
            }
        }

        override fun onFailure(throwable: Throwable?) {
            Log.e(activity.logTag, "postBinaryChunkComplete() ${throwable?.message}")

            val snackbar = Snackbar.make(activity.findViewById<RelativeLayout>(R.id.layout_docpreview_upload), activity.resources.getString(R.string.global_upload_on_failure), Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(activity.resources.getString(R.string.retry_allcaps), DocumentPreviewActivity.RetryFailureClickListener(this))
            snackbar.show()
        }
    }

    /**
     * Shows the spinner and the processing text while the socket check runs.
     */
    class ProcessingTextRunnable(private val callback: BinaryCompleteCallback) : Runnable {
        override fun run() {
            val progressBar = callback.activity.findViewById<ProgressBar>(R.id.progress_docpreview_upload)
            progressBar.visibility = View.VISIBLE
            val tvProcessing = callback.activity.findViewById<TextView>(R.id.tv_docpreview_upload)
            tvProcessing.text = callback.activity.getString(R.string.processing_image)
        }
    }

    /**
     * Resends the chunk stored on the activity's uploadItem at the missing index the server
     * reported, using the token kept in the callback.
     */
    class RetryChunkClickListener(private val callback: BinaryCompleteCallback, private val manager: UploadManager, private val reponse: BinaryCompleteFailedReponse) : View.OnClickListener {
        override fun onClick(p0: View?) {
            val chunkItem = callback.activity.uploadItem.chunkItem
            val uploadToken = callback.uploadToken
            val missingIndex = reponse.missingIndex
            manager.performUploadSingleChunk(chunkItem, uploadToken, missingIndex)
        }
    }

    class RetryBinaryClickListener(private val callback: BinaryCompleteCallback) : View.OnClickListener {
        override fun onClick(p0: View?) {
            callback.activity.apply {
                postBinaryChunkComplete(callback.uploadToken, callback.format, callback.filepath, callback.progressValue)
            }
        }
    }

    /**
     * Retry used after onFailure; it repeats the completion post with the same arguments.
     */
    class RetryFailureClickListener(private val callback: BinaryCompleteCallback) : View.OnClickListener {
        override fun onClick(p0: View?) {
            callback.activity.apply {
                postBinaryChunkComplete(callback.uploadToken, callback.format, callback.filepath, callback.progressValue)
            }
        }
    }

    /**
     * Each call creates a new callback holding these arguments, so a retry starts a fresh chain.
     */
    fun postBinaryChunkComplete(uploadToken: String, format: String, filepath: String, progressValue: Int) {
        AuthV3ApiManager.getInstance(applicationContext).postBinaryUploadComplete(uploadToken, BinaryCompleteCallback(this, uploadToken, format, filepath, progressValue))
    }

    /**
     * Each call builds a new lifecycle registry, provider and socket. The service token must
     * already be set on AuthV3ApiManager, because it goes into the hello header.
     */
    @SuppressLint("CheckResult")
    fun postAuthorizeChunkComplete(uploadToken: String, documentId: String, forcePass: Boolean) {
        val lifecycleRegistry = LifecycleRegistry(0L)
        val token = AuthV3ApiManager.getInstance(this).serviceToken.token
        val scarletProvider = ScarletProvider(this, lifecycleRegistry)
        val socket = scarletProvider.createWebSocketApi()
        val helloItem = createHelloItem(token)
        val uploadCompleteItem = createUploadCompleteItem(uploadToken, documentId, forcePass)

        subscribeToSocket(socket, helloItem, uploadCompleteItem, lifecycleRegistry,
            onSuccess = {
                uploadComplete()
              },
            onFailure = {
                onUploadCompleteFailure(it)
              }
        )
        // The lifecycle is started after the subscriptions are attached, so the connection's
        // opening, which sends hello, is not missed.
        lifecycleRegistry.onNext(Lifecycle.State.Started)
    }

    /**
     * After DocumentResultActivity: OK resends the check with forcePass true, using the stored
     * token and document id; CANCELED closes this activity as cancelled; any other result code for
     * this request does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            activityRequestCode -> {
                when (resultCode) {
                    RESULT_OK -> {
                        Log.d(logTag, "onActivityResult RESULT_OK")

                        // Hides the progress bar container and shows the spinner while the forced
                        // check runs.
                        runOnUiThread {
                            val layout: LinearLayout = findViewById(R.id.progressBar_container)
                            layout.visibility = View.INVISIBLE
                            val progressBar: ProgressBar = findViewById(R.id.progress_docpreview_upload)
                            progressBar.visibility = View.VISIBLE
                            val tvUpload: TextView = findViewById(R.id.tv_docpreview_upload)
                            tvUpload.text = getString(R.string.processing_image)
                        }

                        postAuthorizeChunkComplete(uploadToken, uploadedFile, true)
                    }
                    RESULT_CANCELED -> {
                        Log.d(logTag, "onActivityResult RESULT_CANCELED")
                        setResult(RESULT_CANCELED)
                        finish()
                    }
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
