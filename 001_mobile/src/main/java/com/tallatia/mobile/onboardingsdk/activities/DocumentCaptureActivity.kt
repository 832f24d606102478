/*
 * Runs a landscape, fullscreen back-camera screen that photographs a document one page at a time.
 * onCreate reads the intent extras, which set the document's name, its minimum and maximum page
 * counts and whether the pages are front and back parts, then builds the camera and the capture
 * button. A capture flows from CameraEventListener to BitmapSaveCallback, which scales the photo,
 * writes it to document.jpg and opens DocumentPreviewActivity. onActivityResult then either
 * advances partIndex and re-captions the screen or finishes with RESULT_OK. The nested listeners
 * share the activity's partIndex, min, max and withParts state, and the upload listener retries
 * through sendUploadStepComplete.
 */
package com.tallatia.mobile.onboardingsdk.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonParser
import com.tallatia.mobile.R
import com.tallatia.mobile.core.AuthV3ApiManager
import com.tallatia.mobile.core.TallatiaCoreUtils
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener
import com.tallatia.mobile.verifime.util.TextFormatter
import com.otaliastudios.cameraview.Audio
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraUtils
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.Facing
import com.otaliastudios.cameraview.SessionType
import com.otaliastudios.cameraview.VideoQuality
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class DocumentCaptureActivity : AppCompatActivity() {
    private val tag = DocumentCaptureActivity::class.java.simpleName
    /**
     * Marks the DocumentPreviewActivity launch so that onActivityResult can tell its result from
     * any other.
     */
    private val captureRequestCode = 7364
    private lateinit var cameraView: CameraView
    /**
     * Set to true in onBitmapReady when a photo is taller than it is wide, and never reset; in
     * this file it is only logged.
     */
    var shouldRotate = false
    var documentTypeId = ""
    var documentName = ""

    /**
     * Zero-based index of the page being captured; captions use partIndex+1 as the page number
     * shown to the user.
     */
    var partIndex = 0
    /**
     * parseDocuments keeps max at least as large as min; both stay 1 when no "documents" extra is
     * given.
     */
    var min = 1
    var max = 1
    /**
     * True only when the document JSON lists "parts"; captions then say front/back instead of a
     * page number.
     */
    var withParts = false

    private fun setupCamera() {
        cameraView = findViewById(R.id.doccapture_camera)
        // With the activity as lifecycle owner, the view opens and closes the camera as the
        // activity starts and stops.
        cameraView.setLifecycleOwner(this)
        cameraView.setFacing(Facing.BACK)
        cameraView.setPlaySounds(true)
        cameraView.setJpegQuality(100)
        cameraView.setAudio(Audio.OFF)
        cameraView.setSessionType(SessionType.PICTURE)
        cameraView.setVideoQuality(VideoQuality.MAX_1080P)
        cameraView.addCameraListener(CameraEventListener(this))
    }

    /**
     * With parts, page 1 is captioned as the front and every other page as the back; without
     * parts, the page number goes into the caption, e.g. partIndex 0 gives page 1.
     */
    private fun buildCaption(pageNumber: Int, name: String): String {
        var caption = ""
        if (this.withParts) {
            val side = if (pageNumber==1) getString(R.string.front) else getString(R.string.back)
            caption = String.format(getString(R.string.global_position_document), side.toLowerCase(Locale.getDefault()), TextFormatter.format(name))
        } else {
            caption = String.format(getString(R.string.global_position_document_proof), pageNumber, TextFormatter.format(name))
        }
        return caption
    }

    private fun setupViews() {
        val captionText = findViewById<TextView>(R.id.tv_caption)
        captionText.text = buildCaption(partIndex+1, documentName)

        findViewById<ImageButton>(R.id.btn_capture).setOnClickListener {
            Log.i(tag, "Record Button clicked")
            // Disabled until the photo arrives, the camera fails or the preview returns, so
            // repeated taps cannot start overlapping captures.
            findViewById<ImageButton>(R.id.btn_capture).setEnabled(false)
            cameraView.capturePicture()
        }

    }

    internal class CameraEventListener(private val activity: DocumentCaptureActivity) : CameraListener() {
        override fun onPictureTaken(jpeg: ByteArray?) {
            Log.i(activity.tag, "onPictureTaken")
            activity.findViewById<ImageButton>(R.id.btn_capture).setEnabled(true)
            // Create a bitmap
            CameraUtils.decodeBitmap(jpeg, BitmapSaveCallback(activity))
            super.onPictureTaken(jpeg)
        }

        //Camera error
        override fun onCameraError(exception: CameraException) {
            super.onCameraError(exception)
            Log.e(activity.tag, exception.message.toString())
            activity.findViewById<ImageButton>(R.id.btn_capture).setEnabled(true)
            // The canceled result is set before the dialog, so finishing from its button reports a
            // cancel to the caller.
            activity.setResult(Activity.RESULT_CANCELED)
            var cameraErrorMessage = "Unknown camera error. No further info available."

            if (exception.reason == CameraException.REASON_FAILED_TO_CONNECT) {
                cameraErrorMessage = "We failed to connect to the camera service.\nThe camera might be in use by another app."
            } else if (exception.reason == CameraException.REASON_FAILED_TO_START_PREVIEW) {
                cameraErrorMessage = "Failed to start the camera preview.\nAgain, the camera might be in use by another app."
            } else if (exception.reason == CameraException.REASON_DISCONNECTED) {
                cameraErrorMessage = "Camera was forced to disconnect.\nIn Camera1, this is thrown when android.hardware.Camera.CAMERA_ERROR_EVICTED is caught."
            }
            TallatiaCoreUtils.displayPopUpDialog(activity, null, cameraErrorMessage, null, "OK", null, CameraErrorDismissListener(activity), false)
        }

        /**
         * Closes the activity when the camera-error dialog's button is pressed.
         */
        internal class CameraErrorDismissListener(private val activity: DocumentCaptureActivity) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                activity.finish()
            }
        }

        internal class BitmapSaveCallback(private val activity: DocumentCaptureActivity) : CameraUtils.BitmapCallback {

            override fun onBitmapReady(bitmap: Bitmap) {
                Thread()
                //check isLandScape and rotate;
                val address = activity.applicationContext
                        .filesDir
                // Every capture writes to the same file name, so each page overwrites the previous
                // one.
                val docFile = File(address, "document.jpg")
                Log.d(activity.tag, "onBitmapReady " + docFile.absolutePath)
                val fileOut = BufferedOutputStream(FileOutputStream(docFile))
                val scaledWidth = 1024
                var finalBmp: Bitmap
                // Portrait photos are scaled and then rotated -90 degrees to landscape. For
                // example, 3000x4000 gives scale 2.93 and a 1024x1365 bitmap, which becomes
                // 1365x1024 after rotation. A 4000x3000 photo is only scaled, to 1024x768.
                if (bitmap.height > bitmap.width) {
                    activity.shouldRotate = true
                    val matrix = Matrix()
                    matrix.postRotate(-90f)
                    val scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, activity.computeScaledHeight(scaledWidth, bitmap.width, bitmap.height), true)
                    finalBmp = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.width, scaledBitmap.height, matrix, true)
                } else {
                    finalBmp = Bitmap.createScaledBitmap(bitmap, scaledWidth, activity.computeScaledHeight(scaledWidth, bitmap.width, bitmap.height), true)
                }
                // Quality 100 is the highest JPEG setting; the stream is closed only after
                // compress has written the file.
                finalBmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOut)
                Log.i(activity.tag, "selfie.jpg filesize: " + docFile.length() + "  shouldRotate:" + activity.shouldRotate)
                fileOut.close()
                Log.d(activity.tag, "partIndex=" + activity.partIndex + " min=" + activity.min + ", max=" + activity.max)

                val i = Intent(activity, DocumentPreviewActivity::class.java)
                i.putExtra("document_type_id", activity.documentTypeId)
                i.putExtra("document_name", activity.documentName)
                i.putExtra("partIndex", activity.partIndex)
                i.putExtra("withParts", activity.withParts)
                // "Done" is hidden only while the page count is below both min and max. With min 2
                // and max 3: partIndex 0 gives 1<2 and 1<3, so it is hidden; partIndex 1 gives 2<2
                // false, so it is shown.
                val isShowDone = if(activity.partIndex+1 < activity.min && activity.partIndex+1 < activity.max) false else true
                i.putExtra("is_show_done", isShowDone)
                // "Add another" is offered while pages so far are fewer than max: with max 3 it is
                // shown for partIndex 0 and 1 but not for 2.
                val isShowAdd = if(activity.partIndex+1 < activity.max) true else false
                i.putExtra("is_show_add_another", isShowAdd)
                // The outcome comes back through onActivityResult under captureRequestCode.
                activity.startActivityForResult(i, activity.captureRequestCode)
            }

        }
    }

    /**
     * Keeps the aspect ratio at the target width, truncating toward zero: 4000x3000 at width 1024
     * gives scale 3.906 and height 768.
     */
    internal fun computeScaledHeight(scaledWidth: Int, origWidth: Int, origHeight: Int): Int {
        val scale = origWidth.toDouble() / scaledWidth
        val scaledHeight = (origHeight / scale).toInt()

        Log.i(tag, "Orig width:" + origWidth + " height:" + origHeight
                + "   Target width:" + scaledWidth + " height:" + scaledHeight + "   scale:" + scale)
        return (scaledHeight)
    }

    /**
     * Reads only the first element of the array, so the array must not be empty. min is read
     * before max, and "parts" counts only when there is no "max". Examples: {"min":2} gives min 2
     * and max 2; {"min":1,"max":3} gives max 3; {"parts":[a,b]} gives min 2, max 2 and withParts
     * true.
     */
    private fun parseDocuments(documentsStr: String) {
        val documents = JsonParser().parse(documentsStr).asJsonArray
        if (documents[0].asJsonObject["min"] != null) {
            val min = documents[0].asJsonObject["min"]
            this.min = min.asInt
            if (this.min > this.max)
                this.max = this.min
            this.withParts = false
        }
        if (documents[0].asJsonObject["max"] != null) {
            val max = documents[0].asJsonObject["max"]
            this.max = max.asInt
            if (this.min > this.max)
                this.max = this.min
            this.withParts = false
        } else if(documents[0].asJsonObject["parts"] != null) {
            val parts = documents[0].asJsonObject["parts"]
            val partsArr = parts.asJsonArray
            this.min = partsArr.size()
            if (this.min > this.max)
                this.max = this.min
            this.withParts = true
        }
        // The name feeds the captions and the preview intent.
        if (documents[0].asJsonObject["name"] != null) {
            val name = documents[0].asJsonObject["name"]
            documentName = name.asString
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_document_capture)
        setSupportActionBar(null)

        // The extra is required; !! throws if it is absent.
        documentTypeId = intent.getStringExtra("document_type_id")!!
        // Without this extra, the defaults apply: one page, no parts and an empty name.
        if (intent.hasExtra("documents")) {
            val documentsStr = intent.getStringExtra("documents")!!
            parseDocuments(documentsStr)
        }
        val decorView = getWindow().getDecorView()
        // Hide the status bar.
        val uiOptions: Int
        uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN

        decorView.setSystemUiVisibility(uiOptions)

        // setupCamera must come first because the capture button's listener uses the lateinit
        // cameraView.
        setupCamera()
        setupViews()
    }

    /**
     * When the preview returns OK with isDone true, capture finishes. With isDone false, nothing
     * changes and the same page can be retaken. With no isDone extra, the next page starts. For
     * example, with max 2, partIndex 0 becomes 1 and is captioned page 2, then 1 becomes 2 and
     * capture finishes because 3 > 2. A non-OK result only re-enables the button.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == captureRequestCode) {
            findViewById<ImageButton>(R.id.btn_capture).setEnabled(true)
            if(resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("isDone")) {
                    if(data.getBooleanExtra("isDone", false)) {
                        Log.d(tag, "onActivityResult() isDone = true")
                        finishCapture()
                    }
                } else {
                    partIndex++
                    if(partIndex+1 > max) {
                        finishCapture()
                    } else {
                        val captionText = findViewById<TextView>(R.id.tv_caption)
                        captionText.text = buildCaption(partIndex+1, documentName)
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Handles the outcome of the upload-step post. Success, or an error with code 404, finishes
     * capture with RESULT_OK. Any other error or failure shows an indefinite snackbar whose retry
     * action posts again.
     */
    class UploadCompleteListener constructor(private val activity: DocumentCaptureActivity) : OnTallatiaQueryCompleteListener {
        override fun onComplete(result: String?) {
            activity.finishCapture()
        }

        override fun onError(code: Int, result: String?) {
            Log.e(activity.tag, "sendPostOnboardingUploadStepComplete() ERROR " + result)
            // A 404 is treated the same as success.
            if (code == 404) {
                activity.finishCapture()
            } else {
                Snackbar.make(activity.findViewById<ImageView>(R.id.document_overlay),
                        activity.getResources().getString(R.string.global_upload_on_error),
                Snackbar.LENGTH_INDEFINITE)
                        .setAction(activity.getResources().getString(R.string.retry_allcaps), UploadCompleteListener.RetryOnErrorClickListener(activity))
                        .show()
            }
        }

        override fun onFailure(t: Throwable?) {
            Log.e(activity.tag, "sendPostOnboardingUploadStepComplete() FAILURE " + t?.message)
            Snackbar.make(activity.findViewById<ImageView>(R.id.document_overlay), activity.getResources().getString(R.string.global_upload_on_failure),
            Snackbar.LENGTH_INDEFINITE)
                    .setAction(activity.getResources().getString(R.string.retry_allcaps), UploadCompleteListener.RetryOnFailureClickListener(activity))
                    .show()
        }

        /**
         * Both retry listeners call the same method; each retry posts again with a new
         * UploadCompleteListener.
         */
        internal class RetryOnErrorClickListener(private val activity: DocumentCaptureActivity) : View.OnClickListener {
            override fun onClick(v: View?) {
                activity.sendUploadStepComplete()
            }
        }

        internal class RetryOnFailureClickListener(private val activity: DocumentCaptureActivity) : View.OnClickListener {
            override fun onClick(v: View?) {
                activity.sendUploadStepComplete()
            }
        }


    }

    /**
     * Takes the manager for the application context and reports the result to a new
     * UploadCompleteListener bound to this activity.
     */
    internal fun sendUploadStepComplete() {
        var authApiMgr: AuthV3ApiManager = AuthV3ApiManager.getInstance(applicationContext)
        authApiMgr.postOnboardingUploadStepComplete(DocumentCaptureActivity.UploadCompleteListener(this))
    }

    /**
     * Returns RESULT_OK to the caller with no data intent and closes the screen.
     */
    internal fun finishCapture() {
        setResult(Activity.RESULT_OK)
        finish()
    }

}
