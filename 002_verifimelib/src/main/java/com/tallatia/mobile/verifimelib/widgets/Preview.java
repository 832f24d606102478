/*
 * A SurfaceView that connects the CameraManager's already-open camera to its own surface once that
 * surface exists. It then sets the preview's rotation to match the screen and starts the preview
 * through the manager, so the manager's preview listener is told. A change to the surface or its
 * destruction does nothing here.
 */
package com.tallatia.mobile.verifimelib.widgets;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.tallatia.mobile.core.Log;

import java.io.IOException;

import verifime.tallatia.com.verifimelib.kyc.camera.CameraManager;

/**
 * The camera's live picture: once its surface exists it shows the camera's preview on it, turned
 * to the screen's orientation.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "Preview";

    private final CameraManager cameraManager;
    private final int cameraIndex;

    public Preview(Context context, CameraManager cameraManager, int cameraIndex) {
        super(context);
        this.cameraManager = cameraManager;
        this.cameraIndex = cameraIndex;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Camera camera = cameraManager.getCamera();
        // With no open camera, or once it has been released, the surface stays blank and no
        // preview starts.
        if (camera == null) {
            return;
        }
        try {
            // The surface must be attached before startPreview. If attaching fails, the preview is
            // never started.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "setPreviewDisplay: " + e.getMessage());
            return;
        }
        camera.setDisplayOrientation(displayOrientation());
        cameraManager.startPreview();
    }

    /**
     * Combines the sensor's mounting angle with the screen rotation. A back camera mounted at 90
     * with the screen at 270 gives (90 - 270 + 360) % 360 = 180. A front camera at 270 with the
     * screen at 0 gives (360 - 270) % 360 = 90; the front formula compensates for the mirrored
     * preview.
     */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
