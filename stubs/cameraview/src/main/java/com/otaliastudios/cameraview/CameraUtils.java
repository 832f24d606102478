/*
 * Stand-in for the CameraView 1.x library (not served): the members the screens call.
 */
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

public class CameraUtils {

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /** Decodes off the UI thread and answers on it. */
    public static void decodeBitmap(final byte[] source, final BitmapCallback callback) {
        final Handler ui = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Decodes the bytes as stored; the library also rotates the bitmap to match the JPEG's
            // EXIF orientation.
            final Bitmap bitmap = BitmapFactory.decodeByteArray(source, 0, source.length);
            ui.post(() -> callback.onBitmapReady(bitmap));
        }).start();
    }
}
