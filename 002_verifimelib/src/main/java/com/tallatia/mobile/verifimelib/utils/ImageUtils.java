package com.tallatia.mobile.verifimelib.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.tallatia.mobile.datasdk.utils.Base64Codec;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Picture helpers of the document capture and upload.
 */
public class ImageUtils {

    /** The bitmap turned by the degrees; recycle drops the source once a new bitmap is made. */
    public static Bitmap rotateBitmap(Bitmap source, float degrees, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (recycle && rotated != source) {
            source.recycle();
        }
        return rotated;
    }

    /** A copy that fits in maxWidth x maxHeight with its proportions kept; a smaller bitmap is kept as it is. */
    public static Bitmap resize(Bitmap source, int maxWidth, int maxHeight) {
        float scale = Math.min(1f, Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight()));
        if (scale == 1f) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), true);
    }

    /** The file's bytes in Base64, or null when it cannot be read. */
    public static String getImage(File file) {
        try {
            return Base64Codec.encode(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return null;
        }
    }
}
