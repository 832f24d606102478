/*
 * Stand-in for the CameraView 1.x library (not served): the members the screens call.
 */
package com.otaliastudios.cameraview;

import java.io.File;

public abstract class CameraListener {

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }

    public void onCameraError(CameraException exception) {
    }
}
