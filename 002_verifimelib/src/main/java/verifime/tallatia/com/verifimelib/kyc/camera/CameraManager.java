/*
 * Owns one android.hardware.Camera from construction until release(). The constructor opens it at
 * once and hands it synchronously to the OnCameraOpenedListener. startPreview and stopPreview
 * forward to the camera and then notify the OnPreviewListener; all of them do nothing once
 * release() has nulled the camera. getFramingRect is a pure helper for placing the card frame over
 * a canvas.
 */
package verifime.tallatia.com.verifimelib.kyc.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;

/**
 * Opens the device camera (the front one when asked, else the back one) and tells its listener
 * when the camera opens and when its preview starts and stops.
 */
public class CameraManager {

    /** Width over height of an ID card, the shape of the framing rectangle. */
    private static final float CARD_RATIO = 1.586f;

    private Camera camera;
    private OnPreviewListener previewListener;

    /**
     * Opening happens in the constructor, so any exception from Camera.open reaches the creator
     * and the listener is not called.
     */
    public CameraManager(Context context, boolean frontFacing, OnCameraOpenedListener listener) {
        camera = Camera.open(cameraIndex(frontFacing ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK));
        listener.onCameraOpened(camera);
    }

    /**
     * Returns the first camera whose facing matches. With no match, index 0 is used, so asking for
     * a front camera on a device without one opens camera 0.
     */
    private static int cameraIndex(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setOnPreviewStartedListener(OnPreviewListener listener) {
        previewListener = listener;
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
            if (previewListener != null) {
                previewListener.onPreviewStarted();
            }
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            if (previewListener != null) {
                previewListener.onPreviewStoped();
            }
        }
    }

    public boolean requestAutoFocus(final CameraManagerAutoFocusCallback callback) {
        // The CameraManagerAutoFocusCallback is adapted to Camera.AutoFocusCallback and receives
        // the focus result and the camera.
        camera.autoFocus(callback::onAutoFocus);
        return true;
    }

    /**
     * Nulling the field makes a second release, and any later preview call, a no-op. The preview
     * listener is not told of a stop here.
     */
    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Also drops the preview listener, so nothing is notified after closing.
     */
    public void closeDriver() {
        release();
        previewListener = null;
    }

    /** The card-shaped frame centred in the canvas, 80% of its width or 80% of its height. */
    public Rect getFramingRect(Canvas canvas) {
        // Integer maths throughout. On a 720x1280 canvas: width = min(576, (int)(1024 * 1.586) =
        // 1624) = 576, height = (int)(576 / 1.586) = 363, left = 72, top = 458, giving Rect(72,
        // 458, 648, 821).
        int width = Math.min(canvas.getWidth() * 8 / 10, (int) (canvas.getHeight() * 8 / 10 * CARD_RATIO));
        int height = (int) (width / CARD_RATIO);
        int left = (canvas.getWidth() - width) / 2;
        int top = (canvas.getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
