/*
 * Told by CameraManager right after its camera's preview starts or stops.
 */
package verifime.tallatia.com.verifimelib.kyc.camera;

public interface OnPreviewListener {
    void onPreviewStarted();

    void onPreviewStoped();
}
