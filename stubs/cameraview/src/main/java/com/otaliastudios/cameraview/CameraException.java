/*
 * Stand-in for the CameraView 1.x library (not served): the members the screens call.
 */
package com.otaliastudios.cameraview;

public class CameraException extends RuntimeException {

    public static final int REASON_FAILED_TO_CONNECT = 1;
    public static final int REASON_FAILED_TO_START_PREVIEW = 2;
    public static final int REASON_DISCONNECTED = 3;

    private final int reason;

    CameraException(String message, int reason) {
        super(message);
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
