/*
 * Runs a single-picture capture screen for a document or selfie on the legacy Camera API. When
 * resumed without a pending picture, the fragment opens the active camera through CameraManager
 * and shows a Preview inside the camera frame. While the preview runs, accelerometer movement and
 * taps on the frame trigger autofocus. A taken JPEG is decoded off the UI thread into
 * currentBitmap and shown for review with retake, rotate and use controls; "use" writes the
 * picture to a file and hands its path to the host CaptureDoctActivity. setupCameraCharacteristics
 * must run before the camera opens so that activeCamera is known, and document mode reshuffles the
 * layout when the orientation changes.
 */
package com.tallatia.mobile.verifimelib.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallatia.mobile.core.Log;
import com.tallatia.mobile.verifimelib.models.Constants;
import com.tallatia.mobile.verifimelib.models.DialogDescription;
import com.tallatia.mobile.verifimelib.utils.FileUtils;
import com.tallatia.mobile.verifimelib.utils.ImageUtils;
import com.tallatia.mobile.verifimelib.utils.TranslationUtils;
import com.tallatia.mobile.verifimelib.widgets.Preview;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import verifime.tallatia.com.verifimelib.R;
import verifime.tallatia.com.verifimelib.kyc.camera.CameraManager;
import verifime.tallatia.com.verifimelib.kyc.camera.CameraManagerAutoFocusCallback;
import verifime.tallatia.com.verifimelib.kyc.camera.OnCameraOpenedListener;
import verifime.tallatia.com.verifimelib.kyc.camera.OnPreviewListener;

public class TakePictureFragment extends Fragment implements  View.OnClickListener, OnCameraOpenedListener, SensorEventListener, OnPreviewListener {

    /**
     * Log tag for every message written by this fragment.
     */
    private static final String TAG = TakePictureFragment.class.getName();
    /**
     * Wrapper around the open camera; null whenever no camera is held, for example after onStop or
     * a failed open, and every camera action checks for that.
     */
    private CameraManager mCamera;
    private Preview mPreview;
    private FrameLayout preview;
    private View takePictureButton;
    private String documentGroup;
    private String documentName;
    private String applicationCode;
    private String applicationId;
    private View cancelCaptureButton;
    private View retakeButton;
    /**
     * Layout params read from the inflated portrait layout in onViewCreated and kept so that
     * switchToPortrait can put the views back after switchToLandscape replaced them.
     */
    private RelativeLayout.LayoutParams retakeButtonPortraitParams;
    private RelativeLayout.LayoutParams rotateButtonPortraitParams;
    private View previewContainer;
    private View captureContainer;
    private ImageView imagePreview;
    private View useButton;
    private View rotateButton;
    /**
     * Latches after the first onCameraOpened call, so the overlay mask and guide text are chosen
     * once for the fragment's lifetime.
     */
    private boolean cameraSizeSet = false;
    private View progressBar;
    /**
     * Full-resolution captured picture awaiting review; non-null means a capture is pending, which
     * makes onResume skip reopening the camera and makes onViewCreated show the review screen.
     */
    public Bitmap currentBitmap = null;
    /**
     * Canonical path of the last written JPEG, or null when writing failed; read by the "use"
     * branch of onClick right after saveBitmapToFile.
     */
    private String savePath;
    private SensorManager mSensorManager;
    private Sensor mAccel;
    /**
     * False until the first accelerometer event, so that event only seeds the last values and
     * cannot trigger focus.
     */
    private boolean mInitialized = false;
    private float mLastX;
    private float mLastY;
    private float mLastZ;
    /**
     * True while an autofocus request accepted by CameraManager is in flight; it suppresses
     * further sensor-triggered requests until the callback clears it.
     */
    private boolean mAutoFocus = false;
    /**
     * Guards against registering the sensor listener twice when the preview restarts without being
     * stopped.
     */
    private boolean mSensorStarted = false;
    private ImageView flashlightButton;
    /**
     * Mirrors the flash mode last written to the camera parameters: true for FLASH_MODE_ON, false
     * for FLASH_MODE_OFF.
     */
    private boolean flashlight = false;
    private TextView selfieGuideTextView;
    private TextView documentGuideTextView;
    private ImageView cameraPreviewOverlayImageView;
    private RelativeLayout imagePreviewControlRelativeLayout;
    private RelativeLayout.LayoutParams imagePreviewControlRelativeLayoutPortraitParams;
    private RelativeLayout cameraPreviewOverlayControlRelativeLayout;
    private RelativeLayout.LayoutParams cameraPreviewOverlayControlRelativeLayoutPortraitParams;
    private LinearLayout cameraControlLinearLayout;
    private RelativeLayout cameraControlRelativeLayout;
    private RelativeLayout.LayoutParams cameraControlRelativeLayoutPortraitParams;
    /**
     * Set through setDialogDescription; onCreate builds alertDialog from it only if it was set
     * before the fragment was created.
     */
    private DialogDescription dialogDescription;
    private AlertDialog alertDialog;

    /**
     * Before the fragment is added, only the mode is stored; setupCameraCharacteristics later
     * picks the camera from it. Once added, a changed mode switches cameras right away. The
     * selfie type selects the front camera and any other value selects the back camera.
     */
    public void setMode(int mode) {
        if(this.isAdded()) {
            if (this.captureMode != mode) {
                this.captureMode = mode;
                if (mode == Constants.DOCUMENT_TYPE_SELFIE)
                    switchToFrontFacing();
                else
                    switchToBackFacing();
            }
        }else
            this.captureMode = mode;
    }

    /**
     * JPEG callback passed as the third argument to takePicture; it hands the encoded bytes to
     * startPreview on the thread the camera delivers callbacks on.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            startPreview(data);
        }
    };
    /**
     * Filled by setupCameraCharacteristics; when a device has only one facing, both front and back
     * fields point to the same camera.
     */
    CameraCharacteristics frontFacing;
    CameraCharacteristics backFacing;
    /**
     * Camera the next open uses; setupPreview passes its index to Preview, and startPreview reads
     * its facing to decide the rotation.
     */
    CameraCharacteristics activeCamera;

    /**
     * Switches from live camera to review: stops the preview and the motion autofocus, shows the
     * review container with only the spinner visible, then decodes on a background thread.
     */
    private void startPreview(final byte[] picture) {

        mCamera.stopPreview();

        stopSensorAutoFocus();

        imagePreviewControlRelativeLayout.setVisibility(View.INVISIBLE);
        previewContainer.setVisibility(View.VISIBLE);
        imagePreview.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        AsyncTask<Object, Object, Bitmap> imageDisplayTask = new AsyncTask<Object, Object, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object[] objects) {
                // Decoding runs in doInBackground because a full-size JPEG can take long enough to
                // stall the UI thread.
                Bitmap bMap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                // Front-camera pictures are turned 180 degrees when the SDK level is above
                // HONEYCOMB_MR2; back-camera pictures and older SDK levels keep the decoded
                // orientation.
                if(activeCamera.getCameraInfo().facing == Camera.CameraInfo.CAMERA_FACING_FRONT && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){
                    return ImageUtils.rotateBitmap(bMap,180f,true);
                }

                return bMap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // The full-size bitmap is kept for saving and rotating; only the copy shown in
                // imagePreview is resized with 1024 and 768.
                currentBitmap = bitmap;
                imagePreviewControlRelativeLayout.setVisibility(View.VISIBLE);
                imagePreview.setImageBitmap(ImageUtils.resize(currentBitmap,1024,768));
                imagePreview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        };
        imageDisplayTask.execute();
    }

    @Override
    public void onClick(View view) {

        // The shutter is only fired when a camera is actually held; otherwise the click falls
        // through to the other branches, none of which match takePictureButton.
        if(mCamera != null && mCamera.getCamera() != null && view == takePictureButton ){
            // Hiding the capture controls at once keeps a second tap from starting another capture
            // before the picture arrives.
            captureContainer.setVisibility(View.GONE);
            mCamera.getCamera().takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    MediaPlayer player = MediaPlayer.create(getActivity(),R.raw.shutter);
                    // Each shutter sound gets its own MediaPlayer, which frees itself when
                    // playback ends.
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }
            }, null, mPicture);
        }else if(view == cancelCaptureButton){
            ((CaptureDoctActivity)getActivity()).cancel();
        }
        else if(view == retakeButton ){
            // Freeing the pending picture first also tells onResume and onViewCreated that no
            // capture is awaiting review.
            if(currentBitmap != null){
                currentBitmap.recycle();
                currentBitmap=null;
            }
            previewContainer.setVisibility(View.GONE);
            // The instructions dialog, when one was built, is shown again before each retake as
            // well as on the first capture.
            if(alertDialog != null)
                alertDialog.show();
            // toggleCamera only posts its work to the UI thread, so this background task just
            // queues the preview restart; passing false reuses the held camera when there is one
            // and starts its preview again.
            AsyncTask task = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    toggleCamera(false);
                    return null;
                }
            };

            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        }else if(view == useButton){
            // saveBitmapToFile sets savePath and recycles currentBitmap, so it must run before
            // close() reads savePath, and the bitmap cannot be shown or reused after this point.
            // A picture that could not be written is not recorded: the capture is canceled.
            saveBitmapToFile(currentBitmap);
            if (savePath != null) {
                ((CaptureDoctActivity)getActivity()).close(savePath);
            } else {
                ((CaptureDoctActivity)getActivity()).cancel();
            }
        }else if(view == rotateButton){
            // Positive postRotate turns the picture 90 degrees clockwise; with filtering on, a
            // 1024x768 bitmap becomes 768x1024, and each tap adds another quarter turn.
            Matrix matrix = new Matrix();
            matrix.postRotate(90);

            Bitmap rotated = Bitmap.createBitmap(currentBitmap,0,0,currentBitmap.getWidth(),currentBitmap.getHeight(),matrix,true);
            imagePreview.setImageBitmap(ImageUtils.resize(rotated, 1024, 768));
            // Later saving and rotation use the rotated bitmap, so the picture written on "use"
            // matches what the review shows.
            currentBitmap = rotated;
        }else if(view == flashlightButton && mCamera != null){

            // Without FLASH_MODE_ON support the click does nothing, leaving both the icon and the
            // flashlight flag unchanged.
            if(!hasFlash())
                return;

            // The flag and the icon are switched together with the camera parameters, so the
            // button always shows the mode last written.
            if (!flashlight) {
                flashlight = true;
                Camera.Parameters p = mCamera.getCamera().getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                mCamera.getCamera().setParameters(p);
                flashlightButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_flashlight_white_24dp));
            } else {
                flashlight = false;
                Camera.Parameters p = mCamera.getCamera().getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.getCamera().setParameters(p);
                flashlightButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_flashlight_off_white_24dp));
                // restart the camera on older API levels
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                    toggleCamera(true);
                }

            }
        }

    }

    /**
     * Reports whether the held camera lists FLASH_MODE_ON among its supported flash modes; it
     * returns false when no Camera is held or when the parameters list no flash modes at all.
     */
    private boolean hasFlash() {
        Camera cam = mCamera.getCamera();
        if (cam != null) {
            Camera.Parameters params = cam.getParameters();
            List<String> flashModes = params.getSupportedFlashModes();
            if (flashModes == null) {
                return false;
            }
            for (String flashMode : flashModes) {
                if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes a 1024x768-bounded JPEG at quality 90. The finally block recycles both the caller's
     * bitmap and the resized copy even when writing fails. A failure is printed and leaves
     * savePath null.
     */
    private void saveBitmapToFile(Bitmap currentBitmap) {
        FileOutputStream outputStream = null;
        // The destination comes from FileUtils, built from the application code, application id,
        // document group and document name taken from the fragment arguments.
        File saveFile = getOutputMediaFile();
        Bitmap resized = null;
        try {
            // getCanonicalPath can throw an IOException; the catch below then clears savePath.
            savePath = saveFile.getCanonicalPath();

            Log.d(TAG,"saving to file " + savePath);
            resized = ImageUtils.resize(currentBitmap, 1024, 768);
            outputStream = new FileOutputStream(savePath);
            // compress returns false when it cannot encode to the stream, and that case is treated
            // the same as an exception.
            if (!resized.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                savePath = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            savePath = null;
        }finally {
            // A failed close also clears savePath, because the JPEG may then be incomplete on
            // disk.
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    savePath = null;
                }
            // This parameter shadows the field of the same name, so the bitmap recycled here is
            // whichever one the caller passed in, normally the pending capture.
            if(currentBitmap != null)
                currentBitmap.recycle();
            if(resized != null)
                try {
                    resized.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

    }


    @Override
    public void onCameraOpened(Camera camera) {
        if (!cameraSizeSet) {

            cameraSizeSet=true;

            if (captureMode == Constants.DOCUMENT_TYPE_SELFIE) {
                cameraPreviewOverlayImageView.setImageDrawable(getResources().getDrawable(R.drawable.selfie_mask));
                selfieGuideTextView.setVisibility(View.VISIBLE);
                documentGuideTextView.setVisibility(View.GONE);
            } else {
                cameraPreviewOverlayImageView.setImageDrawable(getResources().getDrawable(R.drawable.document_mask));
                selfieGuideTextView.setVisibility(View.GONE);
                documentGuideTextView.setVisibility(View.VISIBLE);
            }


        }
    }


    /**
     * Called each time the preview starts; it clears any stale in-flight focus flag and registers
     * the accelerometer listener only once per start/stop cycle, and only if the device has an
     * accelerometer.
     */
    private void startSensorAutoFocus() {
        Log.d(TAG, ">>>> sensor autofocus started...");
        mAutoFocus = false;
        if (!mSensorStarted){
            mSensorStarted=true;
            mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (mAccel!=null) {
                mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * Triggers autofocus when any axis changes by more than 0.6 since the previous event; for
     * example, x moving from 0.1 to 0.8 gives a delta of 0.7 and requests focus. The mAutoFocus
     * check keeps a second axis in the same event from sending another request once the first was
     * accepted. The last values are updated on every event, so slow drift never adds up to a
     * trigger.
     */
    public void onSensorChanged(SensorEvent event) {

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        }
        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);
        if (deltaX > .6 && !mAutoFocus) {
            autoFocus();
        }
        if (deltaY > .6 && !mAutoFocus) {
            autoFocus();
        }
        if (deltaZ > .6 && !mAutoFocus) {
            autoFocus();
        }
        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * A null argument is ignored, keeping any description set earlier; it must be called before
     * onCreate for a dialog to be built.
     */
    public void setDialogDescription(DialogDescription dialogDescription) {
        if(dialogDescription != null)
            this.dialogDescription = dialogDescription;

    }

    @Override
    public void onPreviewStarted() {
        startSensorAutoFocus();
    }

    @Override
    public void onPreviewStoped() {
        stopSensorAutoFocus();
    }

    /**
     * Pairs a camera index, as used by Camera.getCameraInfo and passed on to Preview, with the
     * CameraInfo read for that index.
     */
    static class CameraCharacteristics {

        public Camera.CameraInfo getCameraInfo() {
            return cameraInfo;
        }

        public void setCameraInfo(Camera.CameraInfo cameraInfo) {
            this.cameraInfo = cameraInfo;
        }

        Camera.CameraInfo cameraInfo;

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        private int index;
    }

    // Document type: back camera; selfie type: front camera
    int captureMode = Constants.DOCUMENT_TYPE_DOCUMENT;
    private static final int FOCUS_AREA_SIZE = 300;

    /**
     * Clearing mSensorStarted lets the next startSensorAutoFocus register the listener again.
     */
    private void stopSensorAutoFocus() {
        mSensorStarted=false;
        mSensorManager.unregisterListener(this);
    }

    private File getOutputMediaFile(){
        return FileUtils.getImageTypeFilename(getActivity(), applicationCode, applicationId, documentGroup, documentName);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment TakePictureFragment.
     */
    public static TakePictureFragment newInstance(String applicationCode, String
        applicationId, String documentGroup, String documentName) {
        // Arguments are stored in the bundle under the keys that onCreate reads back, so they are
        // kept when the system recreates the fragment.
        TakePictureFragment fragment = new TakePictureFragment();
        Bundle args = new Bundle();
        args.putString("document_group", documentGroup);
        args.putString("document_name", documentName);
        args.putString("application_code", applicationCode);
        args.putString("application_id", applicationId);
        fragment.setArguments(args);
        return fragment;
    }

    public TakePictureFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is available here because onCreate runs after attach, so the dialog can be
        // built with the activity as its context.
        if (getArguments() != null) {
            documentGroup = getArguments().getString("document_group");
            documentName = getArguments().getString("document_name");
            applicationCode = getArguments().getString("application_code");
            applicationId = getArguments().getString("application_id");


            if(dialogDescription != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(dialogDescription.getTitle())
                        .setMessage(dialogDescription.getMessage())
                        .setPositiveButton(dialogDescription.getOkButton(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog = builder.create();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout must contain every id that onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_take_picture, container, false);
    }


    /**
     * Resets and reopens the camera only when the active camera actually changes; otherwise it
     * only restarts the preview of the camera already held.
     */
    public void switchToFrontFacing() {
        if (activeCamera != frontFacing) {
            // Set first: on the UI thread toggleCamera builds the preview at once.
            activeCamera = frontFacing;
            toggleCamera(true);
        } else {
            this.toggleCamera(false);
        }
        activeCamera = frontFacing;

    }

    public void switchToBackFacing() {
        if (activeCamera != backFacing) {
            activeCamera = backFacing;
            toggleCamera(true);
        } else {
            this.toggleCamera(false);
        }
        activeCamera = backFacing;

    }


    /**
     * Every branch runs on the UI thread through runOnUiThread and is skipped when the fragment
     * has no activity. With reset, the held camera is released and a new one is opened for
     * activeCamera; without reset, the held camera is reused and one is opened only if none is
     * held, then its preview is started. Either way the capture controls are shown again and this
     * fragment becomes the preview-started listener, which restarts motion autofocus.
     */
    private void toggleCamera(final boolean reset) {

        if(getActivity()!= null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (reset) {
                        if (mCamera != null) {
                            mCamera.stopPreview();
                            mCamera.release();
                            mCamera = null;
                        }

                        mCamera = getCameraInstance();

                        if (mCamera == null) {
                            Toast.makeText(getActivity(), getString(R.string.unable_to_open_camera), Toast.LENGTH_LONG).show();
                            // unable to open camera.
                        } else {
                            setupPreview();
                        }
                    } else {
                        if (mCamera == null) {
                            mCamera = getCameraInstance();
                            if (mCamera == null) {
                                Toast.makeText(getActivity(), getString(R.string.unable_to_open_camera), Toast.LENGTH_LONG).show();
                            } else {
                                setupPreview();
                            }
                        }
                        if (mCamera != null) {
                            mCamera.startPreview();
                        }

                    }
                    if (captureContainer != null) {
                        captureContainer.setVisibility(View.VISIBLE);
                    }
                    if (mCamera != null) {
                        mCamera.setOnPreviewStartedListener(TakePictureFragment.this);
                    }
                }
            });
        }
    }

    /**
     * Replaces whatever is inside the camera frame with a new Preview bound to the current mCamera
     * and the active camera's index; it does nothing but log when the activity or activeCamera is
     * missing.
     */
    private void setupPreview(){
        if(getActivity() != null && activeCamera != null) {
            mPreview = new Preview(getActivity(), mCamera, activeCamera.getIndex());
            preview.removeAllViews();
            preview.addView(mPreview);
        } else {
            Log.e(TAG, "setupPreview() getActivity() is null!");
        }
    }

    private Rect calculateFocusArea(float x, float y) {

        int left = clamp(Float.valueOf((x / preview.getWidth()) * 2000 - 1000).intValue(), FOCUS_AREA_SIZE);
        int top = clamp(Float.valueOf((y / preview.getHeight()) * 2000 - 1000).intValue(), FOCUS_AREA_SIZE);

        return new Rect(left, top, left + FOCUS_AREA_SIZE, top + FOCUS_AREA_SIZE);
    }

    private int clamp(int touchCoordinateInCameraReper, int focusAreaSize) {
        int result;
        if (Math.abs(touchCoordinateInCameraReper) + focusAreaSize / 2 > 1000) {
            if (touchCoordinateInCameraReper > 0) {
                result = 1000 - focusAreaSize / 2;
            } else {
                result = -1000 + focusAreaSize / 2;
            }
        } else {
            result = touchCoordinateInCameraReper - focusAreaSize / 2;
        }
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupCameraCharacteristics();
        TextView documentNameTextView = (TextView)view.findViewById(R.id.preview_document_name);
        documentNameTextView.setText(documentName);

        previewContainer = view.findViewById(R.id.previewContainer);
        captureContainer = view.findViewById(R.id.captureContainer);
        preview = (FrameLayout) view.findViewById(R.id.camera_preview);
        // Any touch on the frame requests autofocus and consumes the event, so the touch position
        // is not used.
        preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(mCamera != null) {
                    autoFocus();
                }
                return true;
            }
        });
        imagePreview = (ImageView)view.findViewById(R.id.image_preview);
        takePictureButton = view.findViewById(R.id.takePictureButton);
        takePictureButton.setOnClickListener(this);

        flashlightButton = (ImageView)view.findViewById(R.id.flashlight_button);
        flashlightButton.setOnClickListener(this);


        cancelCaptureButton = view.findViewById(R.id.cancel_button);
        cancelCaptureButton.setOnClickListener(this);

        useButton =  view.findViewById(R.id.useTakePictureButton);

        retakeButton =  view.findViewById(R.id.retake_button);
        rotateButton =  view.findViewById(R.id.rotate_button);
        retakeButtonPortraitParams = (RelativeLayout.LayoutParams) retakeButton.getLayoutParams();
        rotateButtonPortraitParams = (RelativeLayout.LayoutParams) rotateButton.getLayoutParams();
        retakeButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        useButton.setOnClickListener(this);

        progressBar = view.findViewById(R.id.progressBar);

        imagePreviewControlRelativeLayout = (RelativeLayout)view.findViewById(R.id.image_preview_control);
        cameraControlRelativeLayout = (RelativeLayout) view.findViewById(R.id.cam_control_relative_layout);
        cameraControlLinearLayout = (LinearLayout) view.findViewById(R.id.cam_control_linear_layout);
        cameraPreviewOverlayImageView = (ImageView) (view.findViewById(R.id.camera_preview_overlay));
        cameraPreviewOverlayControlRelativeLayout = (RelativeLayout) view.findViewById(R.id.camera_preview_overlay_control_relative_layout);

        documentGuideTextView = (TextView)view.findViewById(R.id.document_type_label);
        documentGuideTextView.setText(TranslationUtils.translate("fit_document_inside_frame"));
        selfieGuideTextView = (TextView)view.findViewById(R.id.selfie_type_label);
        selfieGuideTextView.setText(TranslationUtils.translate("center_your_face_within_frame"));

        cameraControlRelativeLayoutPortraitParams = (RelativeLayout.LayoutParams) cameraControlRelativeLayout.getLayoutParams();
        cameraPreviewOverlayControlRelativeLayoutPortraitParams = (RelativeLayout.LayoutParams) cameraPreviewOverlayControlRelativeLayout.getLayoutParams();
        imagePreviewControlRelativeLayoutPortraitParams = (RelativeLayout.LayoutParams) imagePreviewControlRelativeLayout.getLayoutParams();

        // If a capture survives into a new view, the review screen is shown instead of the
        // instructions dialog.
        if(currentBitmap != null){
            Log.w(TAG,"current bitmap not null....");
            imagePreview.setImageBitmap(currentBitmap);
            previewContainer.setVisibility(View.VISIBLE);
            captureContainer.setVisibility(View.GONE);
        }else if(alertDialog != null)
            alertDialog.show();

        // The portrait params above must be saved before this call, because switchToLandscape
        // replaces them.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            switchToLandscape();
        }

    }

    /**
     * Synchronized so taps on the UI thread and sensor callbacks do not send overlapping requests;
     * the in-flight flag holds what requestAutoFocus returns and is cleared when focus ends. Any
     * exception, for example when no camera is held, is only printed.
     */
    private synchronized void autoFocus() {
        try{
            Log.d(TAG, "autofocus start ...");
            mAutoFocus = mCamera.requestAutoFocus(new CameraManagerAutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean b, Camera c) {
                    Log.d(TAG, "autofocus end " + b);
                    mAutoFocus = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Selfie mode keeps its layout whatever the orientation, so only document capture
        // rearranges its controls.
        if(captureMode != Constants.DOCUMENT_TYPE_SELFIE) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                switchToLandscape();

            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                switchToPortrait();

            }
        }

    }

    /**
     * Puts back the params saved in onViewCreated and the horizontal control bar, then moves the
     * first two children of the bar to its end in swapped order; with exactly two children,
     * [flash, capture] becomes [capture, flash].
     */
    private void switchToPortrait(){
        Toast.makeText(getActivity(),"Portrait",Toast.LENGTH_SHORT).show();
        cameraPreviewOverlayImageView.setImageDrawable(getResources().getDrawable(R.drawable.document_mask));
        imagePreviewControlRelativeLayout.setLayoutParams(imagePreviewControlRelativeLayoutPortraitParams);
        cameraPreviewOverlayControlRelativeLayout.setLayoutParams(cameraPreviewOverlayControlRelativeLayoutPortraitParams);
        cameraControlRelativeLayout.setLayoutParams(cameraControlRelativeLayoutPortraitParams);
        cameraControlLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        retakeButton.setLayoutParams(retakeButtonPortraitParams);
        rotateButton.setLayoutParams(rotateButtonPortraitParams);
        View captureButton =  cameraControlLinearLayout.getChildAt(1);
        View flashButton = cameraControlLinearLayout.getChildAt(0);

        cameraControlLinearLayout.removeViewAt(1);
        cameraControlLinearLayout.removeViewAt(0);

        cameraControlLinearLayout.addView(captureButton);
        cameraControlLinearLayout.addView(flashButton);
    }

    private void switchToLandscape(){
        Toast.makeText(getActivity(),"Landscape",Toast.LENGTH_SHORT).show();
        cameraPreviewOverlayImageView.setImageDrawable(getResources().getDrawable(R.drawable.document_mask_land));

        // In landscape the overlay area fills the space left of the control bar, which is placed
        // as a full-height column on the right.
        RelativeLayout.LayoutParams cameraPreviewOverlayImageViewLandscapeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        cameraPreviewOverlayImageViewLandscapeParams.addRule(RelativeLayout.LEFT_OF,R.id.cam_control_relative_layout);

        cameraPreviewOverlayControlRelativeLayout.setLayoutParams(cameraPreviewOverlayImageViewLandscapeParams);

        // The right-hand column width reuses the portrait bar height, so the bar keeps the same
        // thickness after turning.
        RelativeLayout.LayoutParams cameraControlRelativeLayoutLandscapeParams =
                new RelativeLayout.LayoutParams(cameraControlRelativeLayoutPortraitParams.height,RelativeLayout.LayoutParams.MATCH_PARENT);
        cameraControlRelativeLayoutLandscapeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cameraControlRelativeLayoutLandscapeParams.addRule(RelativeLayout.ALIGN_PARENT_END);

        cameraControlRelativeLayout.setLayoutParams(cameraControlRelativeLayoutLandscapeParams);
        RelativeLayout.LayoutParams imageControlRelativeLayoutLandscapeParams =
                new RelativeLayout.LayoutParams(imagePreviewControlRelativeLayoutPortraitParams.height,RelativeLayout.LayoutParams.MATCH_PARENT);
        imageControlRelativeLayoutLandscapeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageControlRelativeLayoutLandscapeParams.addRule(RelativeLayout.ALIGN_PARENT_END);

        imagePreviewControlRelativeLayout.setLayoutParams(imageControlRelativeLayoutLandscapeParams);

        // Retake and rotate each get fresh params placing them below the use button, centered,
        // with 10-pixel margins.
        RelativeLayout.LayoutParams retakeParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        retakeParams.addRule(RelativeLayout.BELOW, R.id.useTakePictureFrameLayout);
        retakeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        retakeParams.setMargins(10,10,10,10);
        retakeButton.setLayoutParams(retakeParams);

        RelativeLayout.LayoutParams rotateParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        rotateParams.addRule(RelativeLayout.BELOW, R.id.useTakePictureFrameLayout);
        rotateParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rotateParams.setMargins(10,10,10,10);
        rotateButton.setLayoutParams(rotateParams);


        // Like switchToPortrait, this swaps the first two children, so each orientation change
        // reverses their order once.
        cameraControlLinearLayout.setOrientation(LinearLayout.VERTICAL);
        View captureButton =  cameraControlLinearLayout.getChildAt(1);
        View backButton = cameraControlLinearLayout.getChildAt(0);


        cameraControlLinearLayout.removeViewAt(1);
        cameraControlLinearLayout.removeViewAt(0);

        cameraControlLinearLayout.addView(captureButton);
        cameraControlLinearLayout.addView(backButton);
    }

    /**
     * Scans every camera; when several share a facing, the one with the highest index wins. A
     * missing facing falls back to the other one, so a single-camera device uses that camera in
     * both modes; with no cameras both stay null and setupPreview skips the preview.
     */
    public void setupCameraCharacteristics(){

        int cameraCount = Camera.getNumberOfCameras();

        for(int i=0;i<cameraCount;i++){
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i,cameraInfo);
            CameraCharacteristics characteristics = new CameraCharacteristics();
            characteristics.setIndex(i);
            characteristics.setCameraInfo(cameraInfo);

            if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                frontFacing = characteristics;
            }else if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
                backFacing = characteristics;
            }
        }
        if(frontFacing == null){
            frontFacing = backFacing;
        }
        if(backFacing == null){
            backFacing = frontFacing;
        }

        if(captureMode == Constants.DOCUMENT_TYPE_SELFIE) {
            activeCamera = frontFacing;
        }else
            activeCamera = backFacing;
    }



    @Override
    public void onResume() {
        super.onResume();

        if(currentBitmap == null) {
            toggleCamera(true);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (mCamera != null){
            mCamera.stopPreview();
            if(mPreview!=null && mPreview.getHolder()!=null){
                mPreview.getHolder().removeCallback(mPreview);
            }
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mCamera != null){
            mCamera.stopPreview();
            mCamera.release();        // release the camera for other applications
            if(mPreview!=null && mPreview.getHolder()!=null){
                mPreview.getHolder().removeCallback(mPreview);
            }
            mCamera.closeDriver();
            mCamera = null;
        }
    }

    /**
     * Returns null when CameraManager construction throws; callers then show the
     * unable-to-open-camera toast.
     */
    private CameraManager getCameraInstance(){
        CameraManager c = null;
        try {
            c = new CameraManager(getActivity(), false, this);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return c;
    }
}
