/*
 * Shows the recorded liveness video from the app's files directory as a preview and, when the user
 * submits, uploads the selfie and then the video before closing the step. The chain runs through
 * callbacks: the selfie's listener starts the selfie's binary-complete call and then the video
 * upload, and the video's listener drives the progress bar and starts the video's binary-complete
 * call. Each binary-complete success posts an onboarding-upload-complete call, and only the
 * video's goes on to the step-complete call, whose success deletes both files and hands control
 * back to LivenessActivity. Each network failure shows an indefinite Snackbar whose retry action
 * repeats the failed call with the same arguments, so callbacks carry the values they need rather
 * than reading the shared uploadItem field later.
 */
package com.tallatia.mobile.onboardingsdk.activities

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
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
import org.json.JSONObject

/**
 * Expects a LivenessActivity host: every cast of activity to it is unchecked except in the cleanup
 * runnable, so any other host throws ClassCastException on submit, retake or upload success.
 */
class LivenessPreviewFragment : Fragment() {

	/**
	 * Part number sent with both uploads; it stays 0 unless the host intent carries a partIndex
	 * extra, read in onCreateView.
	 */
	private var partIndex: Int = 0
	private val logTag = this.javaClass.simpleName
	/**
	 * Set in onCreateView with max 100, so progress values are whole percentages; updateProgress
	 * relies on it being initialized first.
	 */
	lateinit var progressbar: ProgressBar
	/**
	 * Holds the selfie item after submit and is replaced by the video item once the selfie upload
	 * succeeds; uploadBinaryComplete reads it as its default item.
	 */
	private lateinit var uploadItem: UploadItem

	private val uploadConstraints: Constraints = Constraints.Builder()
			.setRequiredNetworkType(NetworkType.CONNECTED)
			.setRequiresBatteryNotLow(true)
			.build()

	/**
	 * Attached to the selfie item by startSelfieUpload; its success closes the selfie and starts
	 * the video upload.
	 */
	private val videoUploadListener = object : OnFileUploadListener {

		// Selfie progress is not shown; the bar tracks only the video upload.
		override fun onPublishProgress(progress: Int) {}

		override fun onSuccessUpload(uploadToken: String, format: String, filepath: String, progress: Int) {
			// Runs before uploadItem is reassigned, so the default item argument evaluates to the
			// selfie item and flag stays false: the selfie's chain stops after the
			// onboarding-upload-complete call.
			uploadBinaryComplete(uploadToken, format, filepath, progress)
			uploadItem = UploadItem()
			uploadItem.format = "mp4"
			// Same path the preview plays, so the uploaded video is the one the user watched.
			uploadItem.filePath = "${context?.filesDir}/video.mp4"
			uploadItem.uploadToken = ""
			uploadItem.partIndex = partIndex
			uploadItem.uploadIndex = 0
			// The chunk listener makes the video's success pass flag true, so only this upload
			// reaches the step-complete call.
			uploadItem.setFileUploadListener(chunkUploadListener)
			// Location is read again from the activity at this moment, not copied from the selfie
			// item.
			uploadItem.latitude = (activity as LivenessActivity).currentLocation().latitude
			uploadItem.longitude = (activity as LivenessActivity).currentLocation().longitude
			uploadItem.docTypeId = (activity as LivenessActivity).videoDocTypeId()
			uploadItem.signatureJsonPath = ""
			// A new UploadManager is built for each upload and for each retry below.
			UploadManager(uploadItem, activity!!.applicationContext).processUpload()
		}

		// The uploadItem parameter shadows the field, so the retry uses the item the upload code
		// reports, not whatever the field holds by then.
		override fun onFailedUpload(uploadIndex: Int, chunkItem: ChunkItem, uploadItem: UploadItem) {
			Log.d("onFailedChunkUpload()", "File has not been uploaded.")
			val uploadManager = UploadManager(uploadItem, activity!!.applicationContext)
			// Indefinite, so the message stays until the user acts; the retry resends only the
			// reported chunk with the item's token.
			Snackbar.make(requireView().findViewById<LinearLayout>(R.id.layout_previewfooter),
					resources.getString(R.string.global_upload_failed), Snackbar.LENGTH_INDEFINITE)
					.setAction(resources.getString(R.string.retry_allcaps), VideoRetryClick(uploadManager, chunkItem, uploadItem)).show()
		}
	}
	private val chunkUploadListener = object : OnFileUploadListener {

		override fun onPublishProgress(progress: Int) {
			// Forwarded as is; updateProgress moves the view update to the main thread.
			updateProgress(progress)
		}

		override fun onSuccessUpload(uploadToken: String, format: String, filepath: String, progress: Int) {
			Log.d("onSuccessChunkUpload()", "File has been uploaded.")
			// flag true marks the last upload, so this completion chain ends in the step-complete
			// call.
			uploadBinaryComplete(uploadToken, format, filepath, progress, true)
		}

		override fun onFailedUpload(uploadIndex: Int, chunkItem: ChunkItem, uploadItem: UploadItem) {
			Log.d("onFailedChunkUpload()", "File has not been uploaded.")
			val uploadManager = UploadManager(uploadItem, activity!!.applicationContext)
			Snackbar.make(requireView().findViewById<LinearLayout>(R.id.layout_previewfooter),
					resources.getString(R.string.global_upload_failed), Snackbar.LENGTH_INDEFINITE)
					.setAction(resources.getString(R.string.retry_allcaps), ChunkRetryClick(uploadManager, chunkItem, uploadItem)).show()
		}
	}

	override fun onStart() {
		// Puts the player at 100 ms on each start so a frame of the recording is displayed before
		// playback.
		requireView().findViewById<VideoView>(R.id.video_preview).seekTo(100)
		super.onStart()
	}

	override fun onStop() {
		// The player is stopped and suspended while hidden, and the play icon is shown again so a
		// tap restarts playback after returning.
		requireView().findViewById<VideoView>(R.id.video_preview).stopPlayback()
		requireView().findViewById<VideoView>(R.id.video_preview).suspend()
		requireView().findViewById<ImageView>(R.id.play_video).visibility = View.VISIBLE
		super.onStop()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		Log.i(logTag, "LivenessPreviewFragment onCreateView()")
		val rootView = inflater.inflate(R.layout.fragment_livenesspreview, container, false)

		// activity is force-unwrapped, so the fragment must be attached when its view is created;
		// without the extra partIndex keeps 0.
		if (activity?.intent!!.hasExtra("partIndex")) {
			partIndex = activity?.intent!!.getIntExtra("partIndex", 0)
		}

		rootView.findViewById<VideoView>(R.id.video_preview).setVideoPath("${context?.filesDir}/video.mp4")
		rootView.findViewById<VideoView>(R.id.video_preview).seekTo(100)
		// Tapping the video starts it only when idle; tapping during playback does not pause it.
		rootView.findViewById<VideoView>(R.id.video_preview).setOnClickListener{
			Log.d(logTag, "VideoView clicked!")
			if (!rootView.findViewById<VideoView>(R.id.video_preview).isPlaying)
				rootView.findViewById<VideoView>(R.id.video_preview).start()
			if (rootView.findViewById<ImageView>(R.id.play_video).visibility == View.VISIBLE)
				rootView.findViewById<ImageView>(R.id.play_video).visibility = View.GONE
		}
		// Restores the play icon when playback ends, so either the icon or the video can start it
		// again.
		rootView.findViewById<VideoView>(R.id.video_preview).setOnCompletionListener(VideoCompletionListener(rootView))

		progressbar = rootView.findViewById(R.id.progressbar_upload) as ProgressBar
		progressbar.max = 100

		// progressTintList needs API 21; older versions tint the drawable with SRC_IN instead.
		// Color.parseColor throws IllegalArgumentException if the theme color cannot be parsed.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			progressbar.progressTintList = ColorStateList.valueOf(Color.parseColor(OnboardingConfiguration.getInstance().theme.primary_dark_color))
		} else {
			progressbar.getProgressDrawable().setColorFilter(Color.parseColor(OnboardingConfiguration.getInstance().theme.primary_dark_color),
					PorterDuff.Mode.SRC_IN)
		}
		// Starts in the submit/retake state; startSelfieUpload switches to the progress layout.
		showSubmitRetake(rootView)
		rootView.findViewById<Button>(R.id.btn_submit).setOnClickListener { startSelfieUpload(rootView) }
		// Retake removes this preview and reopens the camera; the recorded files are not deleted
		// here.
		rootView.findViewById<Button>(R.id.btn_retake).setOnClickListener {
			(activity as LivenessActivity).supportFragmentManager.beginTransaction().remove(this@LivenessPreviewFragment).commit()
			(activity as LivenessActivity).startCamera(null)
		}
		// The play icon only starts playback and hides itself only when it actually started the
		// video.
		rootView.findViewById<ImageView>(R.id.play_video).setOnClickListener {
			Log.d(logTag, "Preview control is clicked!")
			if (!rootView.findViewById<VideoView>(R.id.video_preview).isPlaying) {
				rootView.findViewById<VideoView>(R.id.video_preview).start()
				it.visibility = View.GONE
			}
		}
		//get the button and set the theme properly
		val submitbutton = rootView.findViewById(R.id.btn_submit) as Button
		// Backgrounds and text colors come from ButtonUtils, normal style for submit and inverse
		// style for retake.
		submitbutton.background = ButtonUtils.makeButtonBackground(activity!!.applicationContext)
		val retakebutton = rootView.findViewById(R.id.btn_retake) as Button
		retakebutton.background = ButtonUtils.makeInverseButtonBackground(activity!!.applicationContext)

		val submit = rootView.findViewById(R.id.btn_submit) as Button
		submit.setTextColor(ButtonUtils.makeButtonTextColors(activity!!))

		val retake = rootView.findViewById(R.id.btn_retake) as Button
		retake.setTextColor(ButtonUtils.makeInverseButtonTextColors(activity!!))
		return rootView
	}

	/**
	 * Runs on every return to the screen, so the toolbar color and status bar flags are reset each
	 * time; the activity and its toolbar view are force-unwrapped and must exist.
	 */
	override fun onResume() {
		super.onResume()
		val toolbar = activity?.findViewById<Toolbar>(R.id.toolbar)
		toolbar!!.visibility = View.VISIBLE
		//set the toolbar to the primary color on preview
		toolbar.setBackgroundColor(Color.parseColor(OnboardingConfiguration.getInstance().theme.primary_color))
		val window = activity!!.window
		val decorView = window.decorView
		// removing view lights status bar to material
		decorView.systemUiVisibility = 0
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	fun updateProgress(progress: Int) {
		// Upload callbacks may arrive off the main thread, so view updates are posted to it, while
		// the user is still on the screen.
		activity?.runOnUiThread(Runnable {

			// The animated setProgress exists from API 24; earlier versions jump straight to the
			// value.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				progressbar.progress = progress
			} else {
				progressbar.setProgress(progress, true)
			}
			// For example, 40 is shown as "40 %".
			requireView().findViewById<TextView>(R.id.tv_liveness_progress_percentage).text = "$progress %"
		})
	}

	/**
	 * flag defaults to false. Only the chunk listener passes true. It must never be null, because
	 * BinaryUploadCompleteListener force-unwraps it. item is the upload being completed; it
	 * defaults to the uploadItem field, which holds the selfie item only until the video starts.
	 */
	fun uploadBinaryComplete(uploadtoken: String, format: String, filepath: String, progress: Int, flag: Boolean? = false, item: UploadItem = uploadItem) {
		// The listener captures every argument so its retry actions can resend the same call.
		AuthV3ApiManager.getInstance(activity!!.applicationContext)
				.postBinaryUploadComplete(uploadtoken,
						BinaryUploadCompleteListener(uploadtoken, format, filepath, progress, flag, item))
	}

	/**
	 * Handles the answer to one upload's binary-complete call and keeps that upload's arguments
	 * for retries; on success it moves on to the onboarding-upload-complete call with the same
	 * token and flag.
	 */
	private inner class BinaryUploadCompleteListener(private val uploadToken: String,
													  private val format: String,
													  private val filepath: String,
													  private val progress: Int,
		private val flag: Boolean?, private val item: UploadItem) : OnTallatiaQueryCompleteListener {

		override fun onComplete(rawResponse: String?) {
			Log.d(logTag, "postBinaryChunkComplete() SUCCESS for uploadtoken $uploadToken")
			uploadOnboardingComplete(uploadToken, format, filepath, progress, flag!!)
		}

		override fun onFailure(throwable: Throwable?) {
			Log.e(logTag, "postBinaryChunkComplete() ${throwable?.message}")
			Snackbar.make(requireView().findViewById<LinearLayout>(R.id.layout_previewfooter),
					resources.getString(R.string.global_upload_on_failure),
					Snackbar.LENGTH_INDEFINITE).setAction(resources.getString(R.string.retry_allcaps),
					BinaryFailureRetryClick()).show()
		}

		override fun onError(statusCode: Int, rawResponse: String?) {
			Log.e(logTag, "postBinaryChunkComplete() $rawResponse")
			// The status-specific Snackbar below follows right after this one; Snackbar shows one
			// at a time, so that one takes this one's place.
			Snackbar.make(requireView().findViewById<LinearLayout>(R.id.layout_previewfooter),
					resources.getString(R.string.global_upload_on_error),
					Snackbar.LENGTH_INDEFINITE).setAction(resources.getString(R.string.retry_allcaps),
					BinaryCompleteRetryClick()).show()
			// Status 424 is treated as missing chunks: the body must be a JSON object with a
			// message key, or JSONObject throws JSONException out of this callback.
			if (statusCode == 424) {
				//binary complete checking completeness
				val jsondata = JSONObject(rawResponse)
				val msgdata = jsondata["message"]
				// msgdata.toString() turns a nested JSONObject back into JSON text so Gson can map
				// it onto the response class.
				val reponse = Gson().fromJson(msgdata.toString(), BinaryCompleteFailedReponse::class.java)
				// The item of this upload, not the field, which holds the video item once the
				// selfie has succeeded.
				val uploadManager = UploadManager(item, activity!!.applicationContext)

				Snackbar.make(requireView().findViewById<LinearLayout>(R.id.layout_previewfooter),
						"Some items are not uploaded. Please try again.",
						Snackbar.LENGTH_INDEFINITE).setAction("RETRY",
						BinaryMissingChunkRetryClick(uploadManager, reponse)).show()
			} else {
				// Every other status is reported as a connection problem and retried by resending
				// the same binary-complete call.
				Snackbar.make(requireView().findViewById<LinearLayout>(R.id.layout_previewfooter),
						"Internet Error. Please check your connection.",
						Snackbar.LENGTH_INDEFINITE).setAction("RETRY",
						BinaryNetworkRetryClick()).show()
			}
		}


		/**
		 * These binary-complete retries pass the upload's flag and item on, so a retried video still
		 * ends in the step-complete call.
		 */
		private inner class BinaryFailureRetryClick : View.OnClickListener {
			override fun onClick(v: View) {
				uploadBinaryComplete(uploadToken, format, filepath, progress, flag, item)
			}
		}

		private inner class BinaryMissingChunkRetryClick(private val manager: UploadManager,
														  private val reponse: BinaryCompleteFailedReponse) : View.OnClickListener {
			override fun onClick(v: View) {
				// Resends one chunk at the index the server reported, using the chunkItem of the
				// upload being completed and this listener's token.
				val chunkItem = item.chunkItem
				manager.performUploadSingleChunk(chunkItem,
						uploadToken, reponse.missingIndex)
			}
		}

		private inner class BinaryNetworkRetryClick : View.OnClickListener {
			override fun onClick(v: View) {
				uploadBinaryComplete(uploadToken, format, filepath, progress, flag, item)
			}
		}

		private inner class BinaryCompleteRetryClick : View.OnClickListener {
			override fun onClick(v: View) {
				uploadBinaryComplete(uploadToken, format, filepath, progress, flag, item)
			}
		}

	}

	/**
	 * Second server call of each upload's chain; flag decides whether a success goes on to the
	 * step-complete call.
	 */
	fun uploadOnboardingComplete(uploadtoken: String, format: String, filepath: String, progress: Int, flag: Boolean) {
		AuthV3ApiManager.getInstance(activity!!.applicationContext)
				.postOnboardingUploadComplete(uploadtoken, OnboardingUploadCompleteListener(format, flag, uploadtoken, filepath, progress))
	}

	private inner class OnboardingUploadCompleteListener(private val format: String,
														  private val flag: Boolean,
														  private val uploadToken: String,
														  private val filepath: String,
														  private val progress: Int) : OnTallatiaQueryCompleteListener {
		override fun onComplete(rawResponse: String?) {
			Log.d(logTag, "postAuthorizeChunkComplete() SUCCESS for $format")
			// Example: the selfie passes false and its chain stops here; the video passes true and
			// continues to postOnboardingStepComplete.
			if (flag) {
				postOnboardingStepComplete()
			}
		}

		override fun onFailure(throwable: Throwable?) {
			Log.e(logTag, "postAuthorizeChunkComplete() ${throwable?.message}")
			// Both failure paths resend the onboarding-upload-complete call with the captured
			// token and flag, so a retried video still reaches the step-complete call.
			Snackbar.make(requireView().findViewById<LinearLayout>(R.id.layout_previewfooter),
					"Internet Failure. Please check your connection.",
					Snackbar.LENGTH_INDEFINITE).setAction("RETRY",
					OnboardingFailureRetryClick()).show()
		}

		override fun onError(statusCode: Int, rawResponse: String?) {
			Log.e(logTag, "postAuthorizeChunkComplete() $rawResponse")
			Snackbar.make(requireView().findViewById<LinearLayout>(R.id.layout_previewfooter),
					"Internet Error. Please check your connection.",
					Snackbar.LENGTH_INDEFINITE).setAction("RETRY",
					OnboardingErrorRetryClick()).show()
		}

		private inner class OnboardingErrorRetryClick : View.OnClickListener {
			override fun onClick(v: View) {
				uploadOnboardingComplete(uploadToken, format, filepath, progress, flag)
			}
		}

		private inner class OnboardingFailureRetryClick : View.OnClickListener {
			override fun onClick(v: View) {
				uploadOnboardingComplete(uploadToken, format, filepath, progress, flag)
			}
		}

	}

	/**
	 * Takes no upload data because it closes the whole liveness step; in this class it is reached
	 * only from the video's chain or its own retries.
	 */
	fun postOnboardingStepComplete() {
		AuthV3ApiManager.getInstance(activity!!.applicationContext)
				.postOnboardingUploadStepComplete(OnboardingStepCompleteListener())
	}

	private inner class OnboardingStepCompleteListener : OnTallatiaQueryCompleteListener {
		override fun onComplete(rawResponse: String?) {
			Log.d(logTag, "postAuthorizeChunkComplete() SUCCESS")
			// Moved to the UI thread because the handoff that follows changes fragments.
			activity?.runOnUiThread(StepSuccessRunnable())
		}

		override fun onFailure(throwable: Throwable?) {
			Log.e(logTag, "postAuthorizeChunkComplete() ${throwable?.message}")
			Snackbar.make(requireView().findViewById<LinearLayout>(R.id.layout_previewfooter),
					"Internet Failure. Please check your connection.",
					Snackbar.LENGTH_INDEFINITE).setAction("RETRY",
					StepFailureRetryClick()).show()
		}

		override fun onError(statusCode: Int, rawResponse: String?) {
			Log.e(logTag, "postAuthorizeChunkComplete() $rawResponse")
			Snackbar.make(requireView().findViewById<LinearLayout>(R.id.layout_previewfooter),
					"Internet Error. Please check your connection.",
					Snackbar.LENGTH_INDEFINITE).setAction("RETRY",
					StepErrorRetryClick()).show()
		}

		/**
		 * Deletes the selfie and video files, then ends the step; both files are deleted whether
		 * or not the activity is still there.
		 */
		private inner class StepCleanupRunnable : Runnable {
			// Read when the cleanup is scheduled: the user may leave the screen before it runs.
			private val filesDir = context?.filesDir

			override fun run() {
				FileUtils.getInstance()
						.deleteFile("$filesDir/selfie.jpg")
				FileUtils.getInstance()
						.deleteFile("$filesDir/video.mp4")

				//remove this fragment and continue in the activity, if it is still shown
				(activity as? LivenessActivity)?.supportFragmentManager?.beginTransaction()?.remove(this@LivenessPreviewFragment)?.commit()
				(activity as? LivenessActivity)?.onLivenessUploadComplete()
			}
		}

		private inner class StepSuccessRunnable : Runnable {
			override fun run() {
				// Waits 2000 ms on the main looper before cleanup, so the progress layout stays on
				// screen for two seconds after success.
				Handler(Looper.getMainLooper()).postDelayed(StepCleanupRunnable(), 2000)
			}
		}

		private inner class StepErrorRetryClick : View.OnClickListener {
			override fun onClick(v: View) {
				// Both retries repeat only the step-complete call; the uploads themselves are not
				// redone.
				postOnboardingStepComplete()
			}
		}

		private inner class StepFailureRetryClick : View.OnClickListener {
			override fun onClick(v: View) {
				postOnboardingStepComplete()
			}
		}

	}

	/**
	 * The two layouts are toggled together so exactly one of buttons or progress is visible.
	 */
	private fun showSubmitRetake(view: View) {
		view.findViewById<LinearLayout>(R.id.layout_submit_retake).visibility = View.VISIBLE
		view.findViewById<LinearLayout>(R.id.layout_uploadingprogress).visibility = View.GONE
	}

	/**
	 * Hiding the buttons first keeps submit from being tapped twice; nothing in this class shows
	 * them again on failure, so the retry Snackbars are the way forward.
	 */
	private fun startSelfieUpload(view: View) {
		view.findViewById<LinearLayout>(R.id.layout_submit_retake).visibility = View.GONE
		view.findViewById<LinearLayout>(R.id.layout_uploadingprogress).visibility = View.VISIBLE

		uploadItem = UploadItem()
		uploadItem.format = "jpg"
		uploadItem.filePath = "${context?.filesDir}/selfie.jpg"
		uploadItem.uploadToken = ""
		uploadItem.partIndex = partIndex
		uploadItem.uploadIndex = 0
		// The selfie item gets videoUploadListener, whose success starts the video upload, so the
		// selfie always goes first.
		uploadItem.setFileUploadListener(videoUploadListener)
		uploadItem.latitude = (activity as LivenessActivity).currentLocation().latitude
		uploadItem.longitude = (activity as LivenessActivity).currentLocation().longitude
		uploadItem.docTypeId = (activity as LivenessActivity).selfieDocTypeId()
		uploadItem.signatureJsonPath = ""
		UploadManager(uploadItem, activity!!.applicationContext).processUpload()
	}

	/**
	 * A nested class holding only the root view, so it keeps no reference to the fragment.
	 */
	private class VideoCompletionListener(private val rootView: View) :
			MediaPlayer.OnCompletionListener {

		override fun onCompletion(player: MediaPlayer?) {
			rootView.findViewById<ImageView>(R.id.play_video).visibility = View.VISIBLE
		}
	}

	/**
	 * Reads the token from the item at click time, so a token set after the failure is used for
	 * the resent chunk.
	 */
	private class VideoRetryClick(private val manager: UploadManager,
								   private val item: ChunkItem,
								   private val uploadItem: UploadItem) : View.OnClickListener {
		override fun onClick(v: View) {
			val token = uploadItem.uploadToken
			manager.performUploadSingleChunk(item, token)
		}
	}

	/**
	 * Same behaviour as VideoRetryClick, used for failed chunks of the video upload.
	 */
	private class ChunkRetryClick(private val manager: UploadManager,
								   private val item: ChunkItem,
								   private val uploadItem: UploadItem) : View.OnClickListener {
		override fun onClick(v: View) {
			val token = uploadItem.uploadToken
			manager.performUploadSingleChunk(item, token)
		}
	}
}
