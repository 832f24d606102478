/*
 * Shows the captured selfie for review and, on submit, uploads it and then confirms the upload
 * with the server in three steps before handing control back to SelfieOnlyActivity. The upload is
 * handed to UploadManager with an UploadItem that carries fileUploadListener, the fragment's only
 * link to upload progress and outcome. On success the chain is completeBinaryUpload, then
 * completeOnboardingUpload, then postUploadStepComplete, each started from the previous step's
 * callback. Any error or failure shows an indefinite Snackbar whose retry repeats that same step.
 * After the last step a one-second delay leads to deleting the selfie file, removing this fragment
 * and calling onSelfieUploaded.
 */
package com.tallatia.mobile.onboardingsdk.activities

import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.work.Constraints
import androidx.work.NetworkType

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.tallatia.mobile.R
import com.tallatia.mobile.core.AuthV3ApiManager
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener
import com.tallatia.mobile.onboardingsdk.models.BinaryCompleteFailedReponse
import com.tallatia.mobile.onboardingsdk.models.ChunkItem
import com.tallatia.mobile.onboardingsdk.models.UploadItem
import com.tallatia.mobile.onboardingsdk.utils.FileUtils
import com.tallatia.mobile.onboardingsdk.utils.OnFileUploadListener
import com.tallatia.mobile.onboardingsdk.utils.OnboardingConfiguration
import com.tallatia.mobile.onboardingsdk.utils.UploadManager

import java.io.File

import org.json.JSONObject

class SelfiePreviewFragment : Fragment() {

    private val logTag = SelfiePreviewFragment::class.java.simpleName

    /**
     * Defaults to 0 and is replaced by the activity intent's "partIndex" extra when present;
     * startUpload copies it into the UploadItem.
     */
    private var partIndex = 0

    /**
     * Assigned in onCreateView, so updateProgress before the view exists would hit an
     * uninitialized lateinit and throw.
     */
    lateinit var progressBar: ProgressBar

    /**
     * Set only by startUpload; the 424 branch of BinaryChunkCallback and MissingChunkRetryListener
     * read it, and they can only run after an upload has been started.
     */
    private lateinit var uploadItem: UploadItem

    init {
        // Built but never used
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresBatteryNotLow(true)
            .build()
    }

    /**
     * Single listener instance that startUpload attaches to each UploadItem; progress goes to the
     * bar and a successful upload starts the first server confirmation step.
     */
    private val fileUploadListener = object : OnFileUploadListener {
        override fun onPublishProgress(progress: Int) {
            updateProgress(progress)
        }

        // A fresh UploadManager is built for the same item so the retry action can re-send just
        // the failed chunk.
        override fun onFailedUpload(uploadIndex: Int, chunkItem: ChunkItem, uploadItem: UploadItem) {
            Log.d("onFailedChunkUpload()", "File has not been uploaded.")

            val context = activity!!.applicationContext
            val manager = UploadManager(uploadItem, context)

            Snackbar.make(
                requireView().findViewById(R.id.layout_selfie_previewfooter),
                resources.getString(R.string.global_upload_failed),
                Snackbar.LENGTH_INDEFINITE
            ).setAction(
                resources.getString(R.string.retry_allcaps),
                RetryChunkClickListener(manager, chunkItem, uploadItem)
            ).show()
        }

        override fun onSuccessUpload(
            uploadToken: String,
            format: String,
            filepath: String,
            progress: Int
        ) {
            Log.d("onSuccessChunkUpload()", "File has been uploaded.")
            // The progress argument received here is not forwarded; 100 is passed instead, and
            // that value then travels unchanged through every later step and retry.
            completeBinaryUpload(uploadToken, format, filepath, 100)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        Log.i(logTag, "onCreateView()")

        (activity as SelfieOnlyActivity).let {
            (activity as SelfieOnlyActivity).findViewById<Toolbar>(R.id.toolbar).apply {
                setBackgroundColor(Color.parseColor(OnboardingConfiguration.getInstance().theme.primary_color))
            }
            (activity as SelfieOnlyActivity).findViewById<Toolbar>(R.id.toolbar)
                .setVisibility(View.GONE)
        }

        // The layout is inflated after the activity toolbar is tinted with the theme colour and
        // hidden.
        val v = inflater.inflate(R.layout.fragment_selfieonlypreview, container, false)

        // intent is force-unwrapped, so this needs an activity with an intent; a missing extra
        // leaves partIndex at 0.
        if (activity?.intent!!.hasExtra("partIndex")) {
            partIndex = activity?.intent!!.getIntExtra("partIndex", 0)
        }

        // The same filesDir/selfie.jpg path is rebuilt in startUpload and DeleteSelfieRunnable, so
        // all three must stay in step.
        val selfieFile = File("${context?.filesDir}/selfie.jpg")
        val selfieBitmap = BitmapFactory.decodeFile(selfieFile.absolutePath)

        val previewImageView = v.findViewById<ImageView>(R.id.selfie_preview)
        previewImageView.setImageBitmap(selfieBitmap)

        progressBar = v.findViewById(R.id.progressbar_selfie_upload)
        progressBar.max = 100
        // progressTintList needs API 21; older devices get the same colour through a SRC_IN colour
        // filter on the progress drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.progressTintList =
                ColorStateList.valueOf(Color.parseColor(OnboardingConfiguration.getInstance().theme.primary_dark_color))
        } else {
            progressBar.progressDrawable.setColorFilter(
                Color.parseColor(OnboardingConfiguration.getInstance().theme.primary_dark_color),
                PorterDuff.Mode.SRC_IN
            )
        }

        // Starts in the review state: submit and retake buttons shown, upload progress hidden;
        // startUpload swaps the two.
        showRetakeLayout(v)

        v.findViewById<Button>(R.id.btn_selfie_submit).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    startUpload(v)
                }
            })
        }
        // Retake removes this fragment first and then asks the activity to show the camera again
        // with a null argument.
        v.findViewById<Button>(R.id.btn_selfie_retake).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {

                    (activity as SelfieOnlyActivity)
                        .supportFragmentManager
                        .beginTransaction()
                        .remove(this@SelfiePreviewFragment)
                        .commit()
                    (activity as SelfieOnlyActivity).showCameraFragment(null)
                }
            })
        }

        // Submit gets the normal button style and retake the inverse one, both built from the
        // activity context.
        v.findViewById<Button>(R.id.btn_selfie_submit).apply {
            background = ButtonUtils.makeButtonBackground(activity!!.applicationContext)
        }
        v.findViewById<Button>(R.id.btn_selfie_retake).apply {
            background = ButtonUtils.makeInverseButtonBackground(activity!!.applicationContext)
        }
        v.findViewById<Button>(R.id.btn_selfie_submit).apply {
            setTextColor(ButtonUtils.makeButtonTextColors(activity!!))
        }
        v.findViewById<Button>(R.id.btn_selfie_retake).apply {
            setTextColor(ButtonUtils.makeInverseButtonTextColors(activity!!))
        }

        return v
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Puts the screen back in the review state.
     */
    private fun showRetakeLayout(v: View) {
        val submitLayout = v.findViewById<LinearLayout>(R.id.layout_selfie_submit_retake)
        submitLayout.visibility = View.VISIBLE

        val uploadingLayout = v.findViewById<LinearLayout>(R.id.layout_selfie_uploadingprogress)
        uploadingLayout.visibility = View.GONE
    }

    /**
     * Hides the buttons and shows progress before anything is sent, so the user cannot submit
     * again while the upload runs.
     */
    private fun startUpload(v: View) {
        val submitLayout = v.findViewById<LinearLayout>(R.id.layout_selfie_submit_retake)
        submitLayout.visibility = View.GONE

        val uploadingLayout = v.findViewById<LinearLayout>(R.id.layout_selfie_uploadingprogress)
        uploadingLayout.visibility = View.VISIBLE

        // Every submit builds a new item and overwrites the field, so later retries always work on
        // the latest item.
        uploadItem = UploadItem().apply {
            format = "jpg"
            filePath = "${context?.filesDir}/selfie.jpg"
            uploadToken = ""
            partIndex = this@SelfiePreviewFragment.partIndex
            uploadIndex = 0
            fileUploadListener = this@SelfiePreviewFragment.fileUploadListener
            // Location and document type come from the host activity at submit time, so the
            // activity must be a SelfieOnlyActivity.
            latitude = (activity as SelfieOnlyActivity).currentLocation().latitude
            longitude = (activity as SelfieOnlyActivity).currentLocation().longitude
            docTypeId = (activity as SelfieOnlyActivity).docTypeId()
            signatureJsonPath = ""
        }

        val context = activity!!.applicationContext
        val uploadManager = UploadManager(uploadItem, context)
        // Only starts the transfer; the fragment learns what happens next through
        // fileUploadListener.
        uploadManager.processUpload()
    }

    /**
     * Upload callbacks may arrive off the main thread, so all view updates are posted to the UI
     * thread. Once the user has left the screen there is nothing to update.
     */
    fun updateProgress(percentage: Int) {
        activity?.runOnUiThread {
            // The animated setProgress(Int, Boolean) overload exists only from API 24 (N); earlier
            // versions set progress without animation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                progressBar.progress = percentage
            } else {
                progressBar.setProgress(percentage, true)
            }

            val percentageTextView = requireView().findViewById<TextView>(R.id.tv_selfie_progress_percentage)
            // For example, 40 is shown as "40 %".
            val progressPercentage = "$percentage %"

            percentageTextView.text = progressPercentage
        }
    }

    /**
     * First server step after the file transfer: reports the binary upload for this token, and
     * BinaryChunkCallback keeps the arguments so a retry can repeat the same request.
     */
    fun completeBinaryUpload(
        uploadToken: String,
        format: String,
        filepath: String,
        progress: Int
    ) {
        val context = activity!!.applicationContext
        AuthV3ApiManager.getInstance(context)
            .postBinaryUploadComplete(
                uploadToken,
                BinaryChunkCallback(this, uploadToken, format, filepath, progress)
            )
    }

    /**
     * Second step, started only from BinaryChunkCallback.onComplete or its retry listeners.
     */
    fun completeOnboardingUpload(
        uploadToken: String,
        format: String,
        filepath: String,
        progress: Int
    ) {
        val context = activity!!.applicationContext
        AuthV3ApiManager.getInstance(context)
            .postOnboardingUploadComplete(
                uploadToken,
                AuthorizeChunkCallback(this, format, uploadToken, filepath, progress)
            )
    }

    /**
     * Third and last step; it carries no upload data, only the callback that finishes the screen.
     */
    private fun postUploadStepComplete() {
        AuthV3ApiManager.getInstance(activity)
            .postOnboardingUploadStepComplete(
                OnboardingUploadStepCallback(this)
            )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds the arguments of completeBinaryUpload so its retry listeners can replay the exact call
     * without keeping their own copies.
     */
    private class BinaryChunkCallback(
        val fragment: SelfiePreviewFragment,
        val uploadToken: String,
        val format: String,
        val filepath: String,
        val progress: Int
    ) : OnTallatiaQueryCompleteListener {
        override fun onComplete(rawResponse: String?) {
            Log.d(
                fragment.logTag,
                "postBinaryChunkComplete() SUCCESS for uploadtoken $uploadToken"
            )
            // Success moves the chain on to the onboarding confirmation with the same token,
            // format, path and progress.
            fragment.completeOnboardingUpload(uploadToken, format, filepath, progress)
        }

        override fun onError(statusCode: Int, rawResponse: String?) {
            Log.e(fragment.logTag, "postBinaryChunkComplete() $rawResponse")

            // Status 424 is the only case treated as a partial upload; every other status gets a
            // generic retry of this same confirmation call.
            if (statusCode != 424) {
                Snackbar.make(
                    fragment.requireView().findViewById(R.id.layout_selfie_previewfooter),
                    "Internet Error. Please check your connection.",
                    Snackbar.LENGTH_INDEFINITE
                ).setAction(
                    "RETRY",
                    BinaryErrorRetryListener(this)
                ).show()
            } else {
                // The body's "message" value is itself read as JSON by Gson, so for a 424 the
                // server has to nest the failure details there; a body without "message" makes
                // JSONObject.get throw.
                val message = JSONObject(rawResponse).get("message")
                val binaryResponse = Gson()
                    .fromJson(message.toString(), BinaryCompleteFailedReponse::class.java)

                val item = fragment.uploadItem
                val context = fragment.activity!!.applicationContext
                // A new manager for the current item is built so the retry can re-send the missing
                // chunk.
                val manager = UploadManager(item, context)

                Snackbar.make(
                    fragment.requireView().findViewById(R.id.layout_selfie_previewfooter),
                    "Some items are not uploaded. Please try again.",
                    Snackbar.LENGTH_INDEFINITE
                ).setAction(
                    "RETRY",
                    MissingChunkRetryListener(this, manager, binaryResponse)
                ).show()
            }
        }

        override fun onFailure(throwable: Throwable?) {
            Log.e(fragment.logTag, "postBinaryChunkComplete() ${throwable?.message}")

            Snackbar.make(
                fragment.requireView().findViewById(R.id.layout_selfie_previewfooter),
                "Internet Failure. Please check your connection.",
                Snackbar.LENGTH_INDEFINITE
            ).setAction(
                "RETRY",
                BinaryFailureRetryListener(this)
            ).show()
        }
    }

    /**
     * Re-sends one chunk of the current upload, the item's chunkItem, under the original token at
     * the missingIndex reported in the 424 response.
     */
    private class MissingChunkRetryListener(
        private val callback: BinaryChunkCallback,
        private val manager: UploadManager,
        private val reponse: BinaryCompleteFailedReponse
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            manager.performUploadSingleChunk(
                callback.fragment.uploadItem.chunkItem,
                callback.uploadToken,
                reponse.missingIndex
            )
        }
    }

    /**
     * Note the constructor order: format comes before uploadToken, the reverse of
     * BinaryChunkCallback, and completeOnboardingUpload passes them in this order.
     */
    private class AuthorizeChunkCallback(
        val fragment: SelfiePreviewFragment,
        val format: String,
        val uploadToken: String,
        val filepath: String,
        val progress: Int
    ) : OnTallatiaQueryCompleteListener {
        override fun onComplete(rawResponse: String?) {
            Log.d(fragment.logTag, "postAuthorizeChunkComplete() SUCCESS for ${format}")
            // Success moves on to the final step-complete call.
            fragment.postUploadStepComplete()
        }

        override fun onError(statusCode: Int, rawResponse: String?) {
            Log.e(fragment.logTag, "postAuthorizeChunkComplete() $rawResponse")

            Snackbar.make(
                fragment.requireView().findViewById(R.id.layout_selfie_previewfooter),
                fragment.resources.getString(R.string.global_upload_on_error),
                Snackbar.LENGTH_INDEFINITE
            ).setAction(
                fragment.resources.getString(R.string.retry_allcaps),
                AuthorizeErrorRetryListener(this)
            ).show()
        }

        override fun onFailure(throwable: Throwable?) {
            Log.e(
                fragment.logTag,
                "postAuthorizeChunkComplete() ${throwable?.message}"
            )

            Snackbar.make(
                fragment.requireView().findViewById(R.id.layout_selfie_previewfooter),
                fragment.resources.getString(R.string.global_upload_on_failure),
                Snackbar.LENGTH_INDEFINITE
            ).setAction(
                fragment.resources.getString(R.string.retry_allcaps),
                AuthorizeFailureRetryListener(this)
            ).show()
        }
    }

    /**
     * Error and failure retries for the binary step both repeat completeBinaryUpload with the
     * stored arguments; they differ only in which Snackbar showed them.
     */
    private class BinaryErrorRetryListener(private var callback: BinaryChunkCallback) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            callback.fragment.completeBinaryUpload(
                callback.uploadToken, callback.format, callback.filepath, callback.progress
            )
        }
    }

    private class BinaryFailureRetryListener(private var callback: BinaryChunkCallback) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            callback.fragment.completeBinaryUpload(
                callback.uploadToken, callback.format, callback.filepath, callback.progress
            )
        }
    }

    /**
     * Both onboarding retry listeners repeat completeOnboardingUpload with the arguments stored on
     * the callback.
     */
    private class AuthorizeErrorRetryListener(private var callback: AuthorizeChunkCallback) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            callback.fragment.completeOnboardingUpload(
                callback.uploadToken, callback.format, callback.filepath, callback.progress
            )
        }
    }

    private class AuthorizeFailureRetryListener(private var callback: AuthorizeChunkCallback) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            callback.fragment.completeOnboardingUpload(
                callback.uploadToken, callback.format, callback.filepath, callback.progress
            )
        }
    }

    /**
     * The token is read from the item when the user taps, not when the listener is built, so any
     * token stored on the item after the failure is the one used.
     */
    private class RetryChunkClickListener(
        private val manager: UploadManager,
        private val item: ChunkItem,
        private val uploadItem: UploadItem
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val uploadToken = uploadItem.uploadToken
            manager.performUploadSingleChunk(item, uploadToken)
        }
    }

    /**
     * Ends the chain: success schedules cleanup and navigation, while error or failure offer a
     * retry of the step call.
     */
    private class OnboardingUploadStepCallback(val fragment: SelfiePreviewFragment) :
        OnTallatiaQueryCompleteListener {
        override fun onComplete(rawResponse: String?) {
            Log.d(fragment.logTag, "postOnboardingUploadStepComplete() SUCCESS")
            // Posted to the UI thread so the Handler in StepCompleteDelayRunnable is created on
            // the main looper.
            fragment.activity?.runOnUiThread(StepCompleteDelayRunnable(this))
        }

        override fun onError(statusCode: Int, rawResponse: String?) {
            Log.e(fragment.logTag, "postOnboardingUploadStepComplete() $rawResponse")

            Snackbar.make(
                fragment.requireView().findViewById(R.id.layout_selfie_previewfooter),
                "Internet Error. Please check your connection.",
                Snackbar.LENGTH_INDEFINITE
            ).setAction(
                "RETRY",
                StepErrorRetryListener(this)
            ).show()
        }

        override fun onFailure(throwable: Throwable?) {
            Log.e(
                fragment.logTag,
                "postOnboardingUploadStepComplete() ${throwable?.message}"
            )

            Snackbar.make(
                fragment.requireView().findViewById(R.id.layout_selfie_previewfooter),
                "Internet Failure. Please check your connection.",
                Snackbar.LENGTH_INDEFINITE
            ).setAction(
                "RETRY",
                StepFailureRetryListener(this)
            ).show()
        }
    }

    /**
     * Both step retry listeners simply call postUploadStepComplete again; the step call takes no
     * upload arguments.
     */
    private class StepErrorRetryListener(private var callback: OnboardingUploadStepCallback) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            callback.fragment.postUploadStepComplete()
        }
    }

    private class StepFailureRetryListener(private var callback: OnboardingUploadStepCallback) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            callback.fragment.postUploadStepComplete()
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread it runs on, here the main thread,
     * and waits 1000 ms before cleanup.
     */
    private class StepCompleteDelayRunnable(val callback: OnboardingUploadStepCallback) : Runnable {
        override fun run() {
            Handler().postDelayed(
                DeleteSelfieRunnable(this),
                1000
            )
        }
    }

    /**
     * Order matters: the selfie file is deleted and this fragment removed before the activity is
     * told the upload is done.
     */
    private class DeleteSelfieRunnable(private var delayRunnable: StepCompleteDelayRunnable) :
        Runnable {
        override fun run() {
            val fragment = delayRunnable.callback.fragment

            val fileUtils = FileUtils.getInstance()
            fileUtils.deleteFile("${fragment.context?.filesDir}/selfie.jpg")

            (fragment.activity as SelfieOnlyActivity)
                .supportFragmentManager
                .beginTransaction()
                .remove(fragment)
                .commit()

            (fragment.activity as SelfieOnlyActivity).onSelfieUploaded()
        }
    }
}
