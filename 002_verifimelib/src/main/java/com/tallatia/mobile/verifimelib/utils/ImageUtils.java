/*
 * Static bitmap helpers: rotate by a Matrix, shrink to fit a box while keeping the aspect ratio,
 * and read a file as Base64 through Utils.
 */
package com.tallatia.mobile.verifimelib.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.tallatia.mobile.onboardingsdk.utils.Utils;

import java.io.File;

/**
 * Picture helpers of the document capture and upload.
 */
public class ImageUtils {

    /** The bitmap turned by the degrees; recycle drops the source once a new bitmap is made. */
    public static Bitmap rotateBitmap(Bitmap source, float degrees, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // createBitmap can hand back the source itself when nothing changes, as with 0 degrees, so
        // recycling it then would destroy the result too.
        if (recycle && rotated != source) {
            source.recycle();
        }
        return rotated;
    }

    /** A copy that fits in maxWidth x maxHeight with its proportions kept; a smaller bitmap is kept as it is. */
    public static Bitmap resize(Bitmap source, int maxWidth, int maxHeight) {
        // Example: 2000x1000 into 1000x1000 gives scale min(1, 0.5, 1) = 0.5 and a 1000x500 copy.
        float scale = Math.min(1f, Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight()));
        // The same instance comes back here, so a caller that recycles the source must not also
        // use the result.
        if (scale == 1f) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), true);
    }

    /** The file's bytes in Base64, read by the onboarding SDK's Utils. */
    public static String getImage(File file) {
        return Utils.INSTANCE.getImage(file);
    }
}
