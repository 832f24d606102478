/*
 * Receives whether a CameraManager autofocus request succeeded, and the camera used.
 */
package verifime.tallatia.com.verifimelib.kyc.camera;

import android.hardware.Camera;

public interface CameraManagerAutoFocusCallback {
    void onAutoFocus(boolean success, Camera camera);
}
