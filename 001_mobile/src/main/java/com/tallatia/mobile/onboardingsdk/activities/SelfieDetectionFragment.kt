/*
 * Shows a camera preview and takes one still picture, saving it scaled to 480 pixels wide as
 * selfie.jpg in the app's files directory. The host SelfieOnlyActivity stores the chosen camera
 * facing and the flash preference; the buttons here read and write those values. onCreateView
 * wires the flash and switch-camera buttons, then onViewCreated configures the CameraView before
 * registering the capture listener, because setupRecordControls reads the facing. Capturing runs
 * from the record button to SelfieCameraListener, then SelfieBitmapCallback, which writes the file
 * and calls onSelfieCaptured. For the front camera, "flash" means full screen brightness, and
 * savedBrightness holds the level to restore.
 */
package com.tallatia.mobile.onboardingsdk.activities

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.tallatia.mobile.R
import com.tallatia.mobile.core.TallatiaCoreUtils
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.onboardingsdk.utils.Utils
import com.otaliastudios.cameraview.Audio
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraUtils
import com.otaliastudios.cameraview.CameraUtils.BitmapCallback
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.Facing
import com.otaliastudios.cameraview.Flash
import com.otaliastudios.cameraview.SessionType
import it.sephiroth.android.library.tooltip.Tooltip
import it.sephiroth.android.library.tooltip.Tooltip.AnimationBuilder
import it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy
import it.sephiroth.android.library.tooltip.Tooltip.TooltipView
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Fragment that shows the camera preview and captures a selfie picture.
 */

class SelfieDetectionFragment : Fragment() {

    private val logTag = SelfieDetectionFragment::class.java.simpleName
    private var cameraView: CameraView? = null
    private lateinit var tooltip: TooltipView
    /**
     * Starts at 0.5, but onCreateView replaces it with the current brightness; setFlash restores
     * this value whenever flash is off or the back camera is used.
     */
    private var savedBrightness = 0.5f
    private lateinit var previewDialog: PreviewDialog


    private fun setupCamera(view: View) {
        // camera view
        cameraView = view.findViewById<CameraView>(R.id.selfie_camera)
        // Stops an already running preview before it is bound to this fragment's lifecycle, which
        // then starts and stops the camera with the fragment.
        if (cameraView?.isStarted!!) cameraView?.stop()
        cameraView?.setLifecycleOwner(this)

        // pick camera
        this.cameraView?.setFacing((activity as SelfieOnlyActivity).getFacing())
        this.cameraView?.setFlash(Flash.OFF)
        this.cameraView?.setPlaySounds(false)
        this.cameraView?.setJpegQuality(100)
        this.cameraView?.setAudio(Audio.ON)
        this.cameraView?.setSessionType(SessionType.PICTURE)

    }



    /**
     * A nested class, not an inner one, so it reaches the fragment only through this constructor
     * reference; the bitmap callback and dialog listener reach it in turn through the listener.
     */
    class SelfieCameraListener(val fragment: SelfieDetectionFragment): CameraListener() {
        override fun onPictureTaken(jpeg: ByteArray?) {
            Log.i(fragment.logTag, "onPictureTaken")
            // Decoding is asynchronous; the result arrives later in
            // SelfieBitmapCallback.onBitmapReady.
            CameraUtils.decodeBitmap(jpeg, SelfieBitmapCallback(this))
            super.onPictureTaken(jpeg)

        }
        override fun onCameraError(exception: CameraException) {
            super.onCameraError(exception)
            Log.e(fragment.logTag, exception.message!!)
            // Only the three listed reasons get their own text; any other reason keeps this
            // default.
            var description : String = "Unknown camera error. No further info available."
            if (exception.reason == CameraException.REASON_FAILED_TO_CONNECT)
                description = "We failed to connect to the camera service.\nThe camera might be in use by another app."
            else if (exception.reason == CameraException.REASON_FAILED_TO_START_PREVIEW)
                description = "Failed to start the camera preview.\nAgain, the camera might be in use by another app."
            else if (exception.reason == CameraException.REASON_DISCONNECTED)
                description = "Camera was forced to disconnect.\nIn Camera1, this is thrown when android.hardware.Camera.CAMERA_ERROR_EVICTED is caught."

            // The dialog's only button is OK, and its listener finishes the host activity, so a
            // camera error ends the screen.
            TallatiaCoreUtils.displayPopUpDialog(fragment.activity, null, description,
                null, "OK", null,
                FinishActivityClickListener(this), false )
        }
    }

    class FinishActivityClickListener(val camera: SelfieCameraListener) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {
            // If the fragment is already detached, activity is null and nothing happens.
            camera.fragment.activity?.finish()
        }
    }

    class SelfieBitmapCallback(val camera: SelfieCameraListener) : BitmapCallback {
        override fun onBitmapReady(saveBitmap: Bitmap?)  { val timestamp = Thread()
            // Decoding is asynchronous: the user may have left the screen since the picture.
            val filesDir = camera.fragment.context?.filesDir ?: return
            val file = File(filesDir, "selfie.jpg")
            Log.i(camera.fragment.logTag,"onBitmapReady "+file.absolutePath)
            // use closes the stream even if scaling or compression throws; each capture overwrites
            // the same file.
            BufferedOutputStream(FileOutputStream(file)).use { bos ->
                val newWidth = 480
                // The height keeps the picture's aspect ratio; a 1080x1440 bitmap gives a scale of
                // 2.25 and becomes 480x640.
                val newHeight = camera.fragment.computeScaledHeight(newWidth,saveBitmap!!.width,saveBitmap!!.height)
                val b = Bitmap.createScaledBitmap(saveBitmap, newWidth, newHeight, true)
                b.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            }
            Log.i(camera.fragment.logTag,"selfie.jpg filesize: "+file.length())
            // The as? cast yields null when the fragment is detached or hosted elsewhere, and then
            // no one is notified.
            val act = camera.fragment.activity as? SelfieOnlyActivity
            act?.onSelfieCaptured()
        }

    }


    /**
     * Divides the original height by the width ratio and truncates. For example, 1080x1920 to
     * width 480 gives a scale of 2.25 and 1920/2.25 = 853.33, so 853.
     */
    private fun computeScaledHeight(desiredWidth:Int, originalWidth: Int, originalHeight: Int) : Int {
        val widthScale : Double = originalWidth.toDouble() / desiredWidth.toDouble()
        var newHeight : Int = (originalHeight/widthScale).toInt()
        Log.i(logTag, "Orig width:"+originalWidth + " height:"+originalHeight +"   Target width:"+desiredWidth +" height:"+newHeight+"   scale:"+widthScale)
        return newHeight
    }

    private fun setupRecordControls(view: View) {

        // The screen-brightness flash works only for the front camera, so its button is hidden for
        // the back camera.
        if (cameraView?.facing == Facing.BACK) {
            view.findViewById<ImageButton>(R.id.btn_selfieFlash).visibility =
                View.INVISIBLE
        }
        val act = (activity as SelfieOnlyActivity)
        // Reapplies the stored preference when the view opens; the returned state is not written
        // back here.
        setFlash(act.getFlashEnabled())

        cameraView?.addCameraListener(SelfieCameraListener(this))

        // Hint anchored below the record button. Touching inside or outside closes it, and it also
        // closes on its own after 4000 ms.
        tooltip = Tooltip.make(
            activity,
            Tooltip.Builder(101)
                .anchor(
                    view.findViewById<ImageButton>(R.id.btn_record),
                    Tooltip.Gravity.BOTTOM
                )
                .closePolicy(
                    ClosePolicy()
                        .insidePolicy(true, false)
                        .outsidePolicy(true, false), 4000
                )
                .activateDelay(5000)
                .showDelay(300)
                .fadeDuration(200L)
                .maxWidth(720)
                .withArrow(true)
                .withStyleId(R.style.ToolTipLayoutCustomStyle)
                .withOverlay(false)
                .floatingAnimation(AnimationBuilder.DEFAULT)
                .text(resources.getString(R.string.selfie_press_icon))
                .build()
        )
        tooltip.show()
        Log.d(logTag, "INIT ON CLICK!")

        view.findViewById<ImageButton>(R.id.btn_record)
            .setOnClickListener {
                Log.i(logTag, "Record Button clicked")
                // The first press removes the hint and hides the button, so each view allows one
                // capture; nothing here shows the button again.
                tooltip.remove()
                val recordBtn =
                    view.findViewById<ImageButton>(R.id.btn_record)
                recordBtn.visibility = View.INVISIBLE
                cameraView?.capturePicture()
            }
    }

    /**
     * Returns the state to store, not whether the brightness changed. Enabling it while the back
     * camera is active restores the brightness but still returns true, so the preference stays on
     * for a later switch to the front camera.
     */
    private fun setFlash(enableFlash: Boolean): Boolean {
        var flashOn: Boolean
        if (enableFlash ==!true) {

            Utils.setBrightness(requireActivity(), savedBrightness)
            requireView().findViewById<ImageButton>(R.id.btn_selfieFlash)
                .setBackgroundResource(R.drawable.flash_off)
            flashOn = false
        } else {
            //Check the current camera to see if it is front (set screen brightness)
            if (cameraView?.facing == Facing.FRONT) {
                // Saves the current level before forcing full brightness so that turning flash off
                // can restore it.
                savedBrightness = Utils.getBrightness(requireActivity())
                Utils.setBrightness(requireActivity(), 1.0f)
                requireView().findViewById<ImageButton>(R.id.btn_selfieFlash)
                    .setBackgroundResource(R.drawable.flash_on)
            } else {
                Utils.setBrightness(requireActivity(), savedBrightness)
            }
            flashOn = true
        }
        return flashOn
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        Log.i(logTag, "onCreateView()")
        val rootView: View =
            inflater.inflate(R.layout.fragment_selfieonlydetection, container, false)

        // Records the user's brightness before any flash change raises it.
        savedBrightness = Utils.getBrightness(requireActivity())

        rootView.findViewById<ImageButton>(R.id.btn_selfieFlash)
            .setOnClickListener {
                val act = (activity as SelfieOnlyActivity)
                // Flips the stored preference; the activity keeps whatever setFlash reports.
                val flashOn = !act.getFlashEnabled()
                act.setFlash(setFlash(flashOn))
            }

        rootView.findViewById<ImageButton>(R.id.btn_switch_cam)
            .setOnClickListener {
                cameraView?.toggleFacing()
                val act = (activity as SelfieOnlyActivity)
                // Stores the new facing so the next setupCamera opens the same camera.
                act.setFacing(cameraView?.facing!!)
                if (cameraView?.facing == Facing.FRONT) {
                    rootView.findViewById<ImageButton>(R.id.btn_selfieFlash).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_caption).text = getString(R.string.liveness_initial_instruction)
                } else if (cameraView?.facing == Facing.BACK) {
                    rootView.findViewById<ImageButton>(R.id.btn_selfieFlash).visibility =
                        View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.tv_caption).text = getString(R.string.selfie_instruction_back_cam)
                }
                Log.d(logTag, "Flash = "+act.getFlashEnabled())
                // Reapplies the preference for the new camera. Switching to the back camera
                // restores brightness; switching to the front camera with flash on raises it
                // again.
                act.setFlash(setFlash(act.getFlashEnabled()))
            }



        return rootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before setupRecordControls, which reads cameraView and its facing.
        setupCamera(view)
        setupRecordControls(view)


    }

    override fun onResume() {
        // Hides the host toolbar on every resume; nothing in this fragment shows it again.
        super.onResume()
        (activity as SelfieOnlyActivity).findViewById<Toolbar>(R.id.toolbar)?.visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()
        // The isInitialized check is needed because reading an unassigned lateinit property
        // throws.
        if (::previewDialog.isInitialized && previewDialog.isShowing)
            previewDialog.dismiss()

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
