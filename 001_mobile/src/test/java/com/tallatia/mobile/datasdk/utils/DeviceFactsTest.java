/*
 * Checks three device facts in one Robolectric test: the device identifier, the RAM summary and
 * the EXIF metadata read from a photo. The photo is a blank JPEG written to a temporary folder,
 * tagged through ExifInterface, saved and then reopened. ExifMetadata therefore reads the tags
 * that were written to the file, not the ones held in memory.
 */
package com.tallatia.mobile.datasdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import androidx.exifinterface.media.ExifInterface;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void deviceIdMemoryAndPhotoExif() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-9");
        String drmId = DeviceIdProvider.INSTANCE.getDeviceId();
        // The expected UID is the DRM-based id when DeviceIdProvider returns one, and otherwise
        // the ANDROID_ID set just above.
        assertEquals(drmId != null ? drmId : "android-id-9", AndroidDataUtils.getDeviceUID(context));

        JsonObject memory = new DeviceMemoryInfo(context).toJson().getAsJsonObject("ram_information");
        // Used RAM must equal total minus free exactly; for example, 4000 total and 1500 free must
        // give 2500 used.
        assertEquals(memory.get("total_ram_value").getAsLong() - memory.get("free_ram_value").getAsLong(),
                memory.get("used_ram_value").getAsLong());

        File photo = folder.newFile("photo.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Acme");
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2026:12:01 10:00:00");
        exif.saveAttributes();
        // ExifMetadata is a shared singleton, so the filename, the size and the reopened interface
        // must all be set before toJson reads them.
        ExifMetadata.INSTANCE.setFilename(photo.getName());
        ExifMetadata.INSTANCE.setFileSize(photo.length());
        ExifMetadata.INSTANCE.setExifInterface(new ExifInterface(photo.getPath()));
        JsonObject metadata = ExifMetadata.INSTANCE.toJson();
        assertEquals("photo.jpg", metadata.get("filename").getAsString());
        assertEquals("Acme", metadata.get(ExifInterface.TAG_MAKE).getAsString());
        assertEquals("2026:12:01 10:00:00", metadata.get(ExifInterface.TAG_DATETIME).getAsString());
        assertTrue(metadata.get("filesize").getAsLong() > 0);
    }
}
