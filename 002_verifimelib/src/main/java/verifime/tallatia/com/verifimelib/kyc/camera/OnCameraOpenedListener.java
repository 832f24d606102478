/*
 * Called synchronously from the CameraManager constructor with the newly opened camera.
 */
package verifime.tallatia.com.verifimelib.kyc.camera;

import android.hardware.Camera;

public interface OnCameraOpenedListener {
    void onCameraOpened(Camera camera);
}
