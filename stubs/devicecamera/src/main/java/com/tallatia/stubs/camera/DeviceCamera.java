/*
 * Stand-in for the device's camera behind android.hardware.Camera, for runs under Robolectric
 * (whose own camera takes empty pictures): a picture is the image file named by the system
 * property "cameraview.picture", or a plain grey frame when none is set.
 * Use with @Config(shadows = DeviceCamera.class).
 */
package com.tallatia.stubs.camera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The camera used here differs from android.hardware.Camera in three ways: takePicture never calls
 * the raw callback, hands the JPEG callback a null Camera, and runs every callback at once on the
 * calling thread.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        try {
            String file = System.getProperty("cameraview.picture");
            byte[] picture;
            if (file != null && !file.isEmpty()) {
                picture = Files.readAllBytes(new File(file).toPath());
            } else {
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics graphics = image.getGraphics();
                graphics.setColor(java.awt.Color.LIGHT_GRAY);
                graphics.fillRect(0, 0, 800, 600);
                ImageIO.write(image, "jpg", frame);
                picture = frame.toByteArray();
            }
            jpeg.onPictureTaken(picture, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
