/*
 * Runs a timed, recorded liveness check with the front camera: it downloads a list of action
 * names, saves a selfie, records video, then prompts the user through each action in turn.
 * onViewCreated configures the camera and shows a waiting dialog while instructions are fetched.
 * InstructionsListener moves each result onto the UI thread, where a success builds actions and
 * calls setupRecording. The record button triggers a snapshot, and its bitmap callback saves
 * selfie.jpg and then calls startRecording, which schedules the action prompts and finally the
 * preview dialog. The flash and sound toggles change screen brightness and music volume, and the
 * saved values are restored when the preview is dismissed.
 */
package com.tallatia.mobile.onboardingsdk.activities

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.tallatia.mobile.R
import com.tallatia.mobile.core.AuthV3ApiManager
import com.tallatia.mobile.core.TallatiaCoreUtils
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.onboardingsdk.listeners.OnGetLivenessInstructionListener
import com.tallatia.mobile.onboardingsdk.models.LivenessDetectionAction
import com.tallatia.mobile.onboardingsdk.models.LivenessTestInstructions
import com.tallatia.mobile.onboardingsdk.utils.Utils
import com.otaliastudios.cameraview.Audio
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraUtils
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.Facing
import com.otaliastudios.cameraview.SessionType
import com.otaliastudios.cameraview.VideoCodec
import com.otaliastudios.cameraview.VideoQuality
import it.sephiroth.android.library.tooltip.Tooltip
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

class LivenessDetectionFragment : Fragment() {
    private val tag = LivenessDetectionFragment::class.java.simpleName

    private var cameraView: CameraView? = null
    /**
     * Starts empty and is replaced once instructions arrive; setupRecording and scheduleActions
     * both read it, so it must be filled before the record button exists.
     */
    private var actions: ArrayList<LivenessDetectionAction> = ArrayList()
    private lateinit var instructionsDialog: AlertDialog
    private lateinit var previewDialog: PreviewDialog
    /**
     * Assigned in setupRecording before the record button's click can run, so the remove() in that
     * click always finds it set.
     */
    private lateinit var mTooltip: Tooltip.TooltipView
    private var flashEnabled: Boolean = false
    /**
     * Holds the brightness to return to when the screen flash is turned off; it stays at 0.5 only
     * until onCreateView reads the real value.
     */
    private var savedBrightness: Float = 0.5f
    private var soundEnabled: Boolean = true
    /**
     * Music volume read at view creation, written back when the preview is dismissed.
     */
    private var savedVolume: Int = 0
    /**
     * Always points at the most recent action's player, so setSound can stop whichever prompt is
     * currently playing.
     */
    private var mediaPlayer = MediaPlayer()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i(tag, "LivenessDetectionFragment onCreateView()")
        val view = inflater.inflate(R.layout.fragment_livenessdetection, container, false)

        val imgBtnFlash = view.findViewById<ImageButton>(R.id.btn_selfieFlash)
        // Read before any toggle so that turning the flash off can return to the user's own
        // brightness.
        savedBrightness = Utils.getBrightness(activity!!)
        imgBtnFlash.setOnClickListener {
            // The toggled value is only a request; setFlash returns the state actually applied and
            // that becomes the stored flag.
            flashEnabled = !flashEnabled
            flashEnabled = setFlash(flashEnabled)
        }

        val audio = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        savedVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        val imgBtnSound = view.findViewById<ImageButton>(R.id.btn_sound)
        imgBtnSound.setOnClickListener {
            soundEnabled = !soundEnabled
            soundEnabled = setSound(soundEnabled, view)
        }

        // The initial sound state follows the device's music volume: a volume of 0 starts muted,
        // and any other value turns sound on, which also raises the volume to three steps below
        // maximum.
        if (savedVolume != 0) {
            soundEnabled = true
            setSound(soundEnabled, view)
        } else {
            soundEnabled = false
            setSound(soundEnabled, view)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureCamera(view)
        showInstructionsDialog(view)
    }

    /**
     * Re-applied on every resume so the toolbar stays hidden and the status bar stays fullscreen
     * after returning from another screen.
     */
    override fun onResume() {
        super.onResume()
        val helpToolbar = activity?.findViewById<Toolbar>(R.id.toolbar)
        if (helpToolbar != null) {
            helpToolbar.visibility = View.GONE
        }
        val decorView = activity?.window?.decorView
        if(decorView != null) {
            val uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
            decorView.systemUiVisibility = uiOptions
        }
    }

    override fun onStop() {
        super.onStop()
        // previewDialog is only created once all actions have run, so the check avoids touching an
        // uninitialized lateinit.
        if (::previewDialog.isInitialized) {
            if (previewDialog.isShowing)
                previewDialog.dismiss()
        }

        // An interrupted capture cannot be resumed here, so the recording flag is cleared and the
        // activity is closed.
        if ((activity as LivenessActivity).isCaptureInterrupted()) {
            Log.w(tag, "Capture was interrupted, exiting activity")
            (activity as LivenessActivity).setRecording(false)
            activity?.finish()
        }
    }

    private fun configureCamera(view: View) {
        cameraView = view.findViewById(R.id.liveness_camera)

        // A camera left running is stopped before its facing, session and codec settings are
        // changed.
        if (cameraView?.isStarted!!)
            cameraView?.stop()

        // Binding to the fragment lifecycle lets CameraView open and close the camera itself as
        // the fragment resumes and pauses.
        cameraView?.setLifecycleOwner(this)
        cameraView?.setFacing(Facing.FRONT)
        cameraView?.setPlaySounds(false)
        cameraView?.jpegQuality = 100
        cameraView?.audio = Audio.ON
        // A video session is needed for startCapturingVideo; the selfie comes from a preview
        // snapshot instead of a full picture.
        cameraView?.sessionType = SessionType.VIDEO
        cameraView?.videoCodec = VideoCodec.H_264
        cameraView?.videoQuality = VideoQuality.MAX_QVGA
    }

    private fun showInstructionsDialog(view: View) {
        Log.i(tag, "displayInstructionsDownloadingDialog()")
        val builder = AlertDialog.Builder(activity!!)
        builder.setMessage(R.string.downloading_instructions)
        instructionsDialog = builder.create()
        instructionsDialog.show()

        // The dialog shown above stays up until one of the InstructionsListener runnables
        // dismisses it or replaces its message.
        AuthV3ApiManager.getInstance(context)
                .getOnboardingLivenessTestInstructions(InstructionsListener(view))
    }

    /**
     * Keeps the server's order, one action per string; an empty list gives no actions, so only the
     * final preview step is scheduled.
     */
    fun createActions(actionsList: ArrayList<String>): ArrayList<LivenessDetectionAction> {
        val newActions = ArrayList<LivenessDetectionAction>()
        for (s in actionsList) {
            newActions.add(createAction(s))
        }

        return newActions
    }

    private fun setupRecording(view: View) {
        // Cap the recording at one second past the last action: actions only begin 2000 ms after
        // capture starts, and the preview appears one second after the last action's slot.
        cameraView?.videoMaxDuration = Utils.getTotalDuration(actions) + 3000
        // The listener carries the view so that the snapshot callback can later start the
        // recording and the action prompts on it.
        cameraView?.addCameraListener(CameraEventListener(view))
        val recBtn = view.findViewById<ImageButton>(R.id.btn_record)
        recBtn.setOnClickListener {
            Log.i(tag, "Record Button clicked")
            (activity as LivenessActivity).setRecording(true)

            mTooltip.remove()

            val imageButton1 = view.findViewById<ImageButton>(R.id.btn_record)
            imageButton1.visibility = View.INVISIBLE

            // Starts the chain snapshot, then onPictureTaken, then SelfieBitmapCallback, then
            // startRecording, so video only begins after the selfie is saved.
            cameraView?.captureSnapshot()
        }

        // Tooltip 101 points at the record button, closes on a touch inside or outside it or after
        // 4000 ms, and is removed as soon as recording starts.
        mTooltip = Tooltip.make(activity,
                Tooltip.Builder(101)
                        .anchor(view.findViewById<ImageButton>(R.id.btn_record), Tooltip.Gravity.BOTTOM)
                        .closePolicy(Tooltip.ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false), 4000)
                        .activateDelay(5000)
                        .showDelay(300)
                        .fadeDuration(200)
                        .maxWidth(720)
                        .withArrow(true)
                        .withStyleId(R.style.ToolTipLayoutCustomStyle)
                        .withOverlay(false)
                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                        .text(resources.getString(R.string.video_capture_tooltip))
                        .build()
        )

        mTooltip.show()
    }

    inner class CameraEventListener(val view: View): CameraListener() {
        override fun onPictureTaken(jpeg: ByteArray?) {
            Log.i(tag, "onPictureTaken")
            // Decoding happens through CameraUtils, which delivers the bitmap to
            // SelfieBitmapCallback rather than returning it.
            CameraUtils.decodeBitmap(jpeg, SelfieBitmapCallback())
            super.onPictureTaken(jpeg)
        }

        override fun onVideoTaken(video: File?) {
            Log.i(tag, "video.mp4 filesize: ${video?.length()}")
        }

        /**
         * Clears the recording flag, turns the library's failure reason into a readable message,
         * and shows a dialog whose OK button finishes the activity.
         */
        override fun onCameraError(exception: CameraException) {
            super.onCameraError(exception)
            Log.e(tag, exception.message!!)
            val activity = activity as LivenessActivity
            activity.setRecording(false)

            var msg = "Unknown camera error. No further info available."

            if (exception.reason == CameraException.REASON_FAILED_TO_CONNECT) {
                msg = "We failed to connect to the camera service.\n" +
                        "The camera might be in use by another app."
            } else if (exception.reason == CameraException.REASON_FAILED_TO_START_PREVIEW) {
                msg = "Failed to start the camera preview.\n" +
                        "Again, the camera might be in use by another app."
            } else if (exception.reason == CameraException.REASON_DISCONNECTED) {
                msg = "Camera was forced to disconnect.\n" +
                        "In Camera1, this is thrown when android.hardware.Camera.CAMERA_ERROR_EVICTED is caught."
            }

            val cameraErrorDismissListener = CameraErrorDismissListener()
            TallatiaCoreUtils.displayPopUpDialog(activity, null, msg, null, "OK",
                    null, cameraErrorDismissListener, false)
        }

        inner class SelfieBitmapCallback: CameraUtils.BitmapCallback {
            override fun onBitmapReady(bitmap: Bitmap?) {
                // A fixed name in internal storage, so each capture overwrites the previous
                // selfie.
                val selfieFile = File(context?.filesDir, "selfie.jpg")
                Log.i(tag, "onBitmapReady ${selfieFile.absolutePath}")
                val fos = BufferedOutputStream(FileOutputStream(selfieFile))
                val width = 360
                // The width is fixed at 360 and the height keeps the aspect ratio, for example
                // 1080×1440 becomes 360×480.
                val height = calculateScaledHeight(width, bitmap!!.width, bitmap.height)
                Bitmap.createScaledBitmap(bitmap, width, height, true).compress(Bitmap.CompressFormat.JPEG, 100, fos)
                Log.i(tag, "selfie.jpg filesize: ${selfieFile.length()}")

                fos.close()

                // Recording is started only from here, after the selfie has been written.
                startRecording(view)
            }
        }

        inner class CameraErrorDismissListener: DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
                activity?.finish()
            }
        }
    }

    private fun calculateScaledHeight(targetWidth: Int, origWidth: Int, origHeight: Int): Int {
        // Worked example: 1080 wide to 360 gives a ratio of 3.0, and a height of 1440 / 3.0 is
        // 480; fractional results are truncated by toInt.
        val ratio = origWidth.toDouble() / targetWidth
        val targetHeight = (origHeight / ratio).toInt()
        Log.i(tag, "Orig width:${origWidth} height:${origHeight}   Target width:${targetWidth} height:${targetHeight}   scale:${ratio}")
        return targetHeight
    }

    private fun startRecording(view: View) {
        val videoFile = File(context?.filesDir, "video.mp4")
        Log.i(tag, "startRecording() " + videoFile.absolutePath)
        Log.i(tag, "video duration:  ${Utils.getTotalDuration(actions) + 3000}")
        cameraView?.startCapturingVideo(videoFile)
        // The first prompt comes 2000 ms after capture starts, which gives the user time to settle
        // before the first action.
        Handler().postDelayed({
            scheduleActions(view)
        }, 2000)
    }

    private fun scheduleActions(view: View) {
        // Delays add up, so each action starts when the previous action's duration ends: blink
        // (3500) then look_left (5500) are posted at 0 and 3500 ms.
        var delay: Long = 0
        val timer = Handler()
        for (action in actions) {
            timer.postDelayed(ActionRunnable(action, view), delay)
            delay += action.duration_ms
        }

        // The preview comes one second after the last slot; in the example above that is 9000 +
        // 1000 = 10000 ms after scheduling, or 12000 ms after capture starts.
        timer.postDelayed(StartTestRunnable(view), delay + 1000)
    }

    /**
     * The caption is first chosen by exact name, and any unknown name gets the look_front caption.
     * The duration is then chosen by substring: "read" wins first (5000 ms, name forced to
     * "read"), then "look" (5500 ms), and everything else gets 3500 ms.
     */
    private fun createAction(s: String): LivenessDetectionAction {
        val action = LivenessDetectionAction(s)

        when (s) {
            "blink" -> action.caption = getString(R.string.blink)
            "smile" -> action.caption = getString(R.string.smile)
            "look_front" -> action.caption = getString(R.string.look_front)
            "look_right" -> action.caption = getString(R.string.look_right)
            "look_left" -> action.caption = getString(R.string.look_left)
            "show_id" -> action.caption = getString(R.string.show_id)
            else -> action.caption = getString(R.string.look_front)
        }

        if (s.contains("read")) {
            action.duration_ms = 5000
            action.action_name = "read"
            action.caption = buildReadCaption(s)
        } else if (s.contains("look")) {
            action.duration_ms = 5500
        } else {
            action.duration_ms = 3500
        }
        return action
    }

    /**
     * The localized "read" text, a newline, then characters at indices 6 to 10 of the action
     * string.
     */
    private fun buildReadCaption(s: String): String {
        val sb = StringBuilder()
        sb.append(getString(R.string.read))
        sb.append("\n")
        sb.append(s.substring(6, 11))
        return sb.toString()
    }

    inner class ActionRunnable(private val action: LivenessDetectionAction, private val view: View): Runnable {
        override fun run() {
            if (activity != null) {
                if (!activity!!.isFinishing) {
                    val captionTV = view.findViewById<TextView>(R.id.tv_caption)
                    captionTV.text = action.caption
                    val visualcues = view.findViewById<ImageView>(R.id.img_visualcues)
                    visualcues.visibility = View.VISIBLE

                    // Captions containing left or right get an animated vector cue that is started
                    // here; every other action shows a static drawable with the same name.
                    if (action.caption.contains("left") or action.caption.contains("right")){
                        val context = activity!!.applicationContext
                        val drawable = AnimatedVectorDrawableCompat.create(context,
                                Utils.getResourceIdentifier(context, "drawable", action.action_name))

                        view.findViewById<ImageView>(R.id.img_visualcues).setImageDrawable(drawable)

                        drawable?.start()
                    } else {
                        val imageView = view.findViewById<ImageView>(R.id.img_visualcues)
                        val resourceId = Utils.getResourceIdentifier(activity!!.applicationContext, "drawable", action.action_name)

                        imageView.setImageResource(resourceId)
                    }

                    // The prompt sound is a raw resource named after action_name, matching the
                    // drawable lookup above.
                    val resourceId = Utils.getResourceIdentifier(activity!!.applicationContext, "raw", action.action_name)

                    var mp = MediaPlayer.create(activity, resourceId)
                    action.mediaPlayer = mp
                    // The countdown is tied to the end of the spoken prompt, so with sound on, its
                    // timing depends on the clip's length.
                    action.mediaPlayer.setOnCompletionListener {
                        action.mediaPlayer.reset()
                        action.mediaPlayer.release()
                        startCountdown(3, 700)
                    }
                    // Publishes this player so that muting mid-prompt through setSound can stop it
                    // and start the countdown early.
                    mediaPlayer = action.mediaPlayer

                    if (soundEnabled) {
                        action.mediaPlayer.start()
                    } else {
                        // With sound off there is no completion callback, so the player is
                        // released here and the countdown starts after a fixed second.
                        action.mediaPlayer.release()
                        Handler().postDelayed({
                            startCountdown(3, 700)
                        }, 1000)
                    }
                }
            }
        }
    }

    inner class StartTestRunnable(private val view: View): Runnable {
        override fun run() {
            if (activity != null) {
                if (!activity!!.isFinishing) {
                    val captionTV = view.findViewById<TextView>(R.id.tv_caption)
                    captionTV.visibility = View.INVISIBLE
                    val visualcues = view.findViewById<ImageView>(R.id.img_visualcues)
                    visualcues.visibility = View.INVISIBLE
                    // Created only at the end of the scheduled sequence; it cannot be cancelled,
                    // so the user must use the preview's own click listener to continue.
                    previewDialog = PreviewDialog(activity)
                    previewDialog.setCanceledOnTouchOutside(false)
                    previewDialog.setCancelable(false)
                    previewDialog.show()
                    previewDialog.setPreviewClickListener(PreviewDismissListener(view))
                }
            }
        }

        /**
         * Ends the attempt: it clears recording, re-shows the record button, switches off the
         * screen flash, restores the saved volume, then hands control back to LivenessActivity.
         */
        inner class PreviewDismissListener(private val view: View): View.OnClickListener {
            override fun onClick(p0: View?) {
                (activity as LivenessActivity).setRecording(false)

                if (previewDialog.isShowing) {
                    previewDialog.dismiss()
                }

                val btnRec = view.findViewById<ImageButton>(R.id.btn_record)
                btnRec.visibility = View.VISIBLE

                if (flashEnabled) {
                    flashEnabled = setFlash(false)
                }

                val audio = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // Undoes the volume that setSound may have raised, using the value captured in
                // onCreateView.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0)

                (activity as LivenessActivity).onPreviewDismissed()
            }
        }
    }

    /**
     * Network callbacks may arrive off the main thread, so each outcome is posted through
     * runOnUiThread before touching the dialog or views.
     */
    inner class InstructionsListener(val view: View): OnGetLivenessInstructionListener {
        override fun onComplete(instructions: LivenessTestInstructions) {
            Log.i(tag, "getOnboardingLivenessTestInstructions onComplete")
            activity?.runOnUiThread(InstructionsReadyRunnable(view, instructions))
        }

        override fun onError(statusCode: Int, rawResponse: String?) {
            Log.e(tag, "getOnboardingLivenessTestInstructions onError")
            activity?.runOnUiThread(InstructionsErrorRunnable())
        }

        override fun onFailure(throwable: Throwable?) {
            Log.i(tag, "getOnboardingLivenessTestInstructions onFailure")
            activity?.runOnUiThread(InstructionsFailureRunnable())
        }

        inner class InstructionsReadyRunnable(val view: View, private val instructions: LivenessTestInstructions): Runnable {
            override fun run() {
                if (instructionsDialog.isShowing)
                    instructionsDialog.dismiss()

                // Replaces any earlier actions before setupRecording computes the video length and
                // wires the record button.
                actions = createActions(instructions.instructions)

                setupRecording(view)
            }
        }

        /**
         * Only changes the dialog while it is still showing; the EXIT button it adds dismisses the
         * dialog and finishes the activity.
         */
        inner class InstructionsErrorRunnable: Runnable {
            override fun run() {
                if (instructionsDialog.isShowing) {
                    instructionsDialog.setMessage("Error downloading instructions!")
                    instructionsDialog.setButton(DialogInterface.BUTTON_POSITIVE, "EXIT", ErrorExitClickListener())
                }
            }

            inner class ErrorExitClickListener: DialogInterface.OnClickListener {
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    instructionsDialog.dismiss()
                    activity!!.finish()
                }
            }
        }

        /**
         * Same handling as the error path, used when the request itself failed rather than
         * returning a status code.
         */
        inner class InstructionsFailureRunnable: Runnable {
            override fun run() {
                if (instructionsDialog.isShowing) {
                    instructionsDialog.setMessage("Failure in downloading instructions!")
                    instructionsDialog.setButton(DialogInterface.BUTTON_POSITIVE, "EXIT", FailureExitClickListener())
                }
            }

            inner class FailureExitClickListener: DialogInterface.OnClickListener {
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    instructionsDialog.dismiss()
                    activity!!.finish()
                }
            }
        }
    }

    /**
     * Posts digits num down to 0 at delayMs steps; for (3, 700) it shows 3 at 0, 2 at 700, 1 at
     * 1400 and 0 at 2100 ms.
     */
    private fun startCountdown(num: Int, delayMs: Int) {
        val timer = Handler()

        for (x in num downTo 0) {
            timer.postDelayed({
                // Each step checks again, because the activity may finish while these delayed
                // posts are still queued.
                if (!(activity == null || activity!!.isFinishing)) {
                    val tvCountdown = view?.findViewById<TextView>(R.id.tv_countdown)
                    if (tvCountdown != null) {
                        tvCountdown.visibility = View.VISIBLE
                        tvCountdown.text = x.toString()
                    }
                }
            }, ((num - x) * delayMs).toLong())
        }
        // Posted after the loop with the same delay as the 0 step, so it runs after that step and
        // hides the counter.
        timer.postDelayed({
            if (!(activity == null || activity!!.isFinishing)) {
                val tvCountdown = view?.findViewById<TextView>(R.id.tv_countdown)
                if (tvCountdown != null) {
                    tvCountdown.text = "0"
                    tvCountdown.visibility = View.INVISIBLE
                }
            }
        }, (num*delayMs).toLong())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The front camera has no flash, so full screen brightness serves as one. The current
     * brightness is saved on the way up and written back on the way down, and the return value
     * becomes the caller's flag.
     */
    private fun setFlash(on: Boolean): Boolean {
        if (on) {
            //turn on
            savedBrightness = Utils.getBrightness(activity!!)
            Utils.setBrightness(activity!!, 1f)
            view!!.findViewById<ImageButton>(R.id.btn_selfieFlash).setBackgroundResource(R.drawable.flash_on)
            return true
        } else {
            //turn off
            Utils.setBrightness(activity!!, savedBrightness)
            view!!.findViewById<ImageButton>(R.id.btn_selfieFlash).setBackgroundResource(R.drawable.flash_off)
            return false
        }
    }

    private fun setSound(on: Boolean, view: View): Boolean {
        val audio = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (on) {
            // Sound on means three steps below the stream's maximum; on a maximum of 15 that is
            // 12.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 3, 0)
            view.findViewById<ImageButton>(R.id.btn_sound).setBackgroundResource(R.drawable.speaker)
            return true
        } else {
            // A player stopped with stop() gives no completion callback, so the countdown that the
            // callback would have started is started here instead.
            try {
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.stop()
                    mediaPlayer.release()
                    startCountdown(3, 700)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            view.findViewById<ImageButton>(R.id.btn_sound).setBackgroundResource(R.drawable.mute_speaker)
            return false
        }
    }
}
