/*
 * Copies an input stream into a file 1024 bytes at a time and returns whether the whole copy
 * succeeded. It tries to close both the file and the given stream before returning, so the caller
 * must not reuse the stream.
 */
package com.tallatia.mobile.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamFileWriter {

    /**
     * Returns false when reading the stream or writing the file failed, so the file may be partial.
     */
    public static boolean writeStreamToFile(InputStream stream, File outputFile) {
        OutputStream outputStream = null;
        boolean written = false;

        try {
            // write the inputStream to a FileOutputStream
            outputStream = new FileOutputStream(outputFile);

            int read = 0;
            byte[] bytes = new byte[1024];

            while ((read = stream.read(bytes)) > 0) {
                outputStream.write(bytes, 0, read);
            }
            // Set only after the loop reaches end of stream, so any failure while opening, reading
            // or writing leaves it false.
            written = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed close also reports false, even after a full copy.
                written = false;
            }
        }
        return written;
    }
}
