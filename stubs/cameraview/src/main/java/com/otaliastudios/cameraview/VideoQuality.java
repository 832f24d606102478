/*
 * Stand-in for the CameraView 1.x library (not served): the members the screens call.
 */
package com.otaliastudios.cameraview;

/**
 * Only two qualities are defined here, while CameraView's VideoQuality also has LOWEST, HIGHEST,
 * MAX_480P, MAX_720P and MAX_2160P.
 */
public enum VideoQuality {
    MAX_QVGA, MAX_1080P
}
