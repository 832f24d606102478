/*
 * Converts strings to and from Base64 text, using the platform default charset for the bytes. Both
 * directions return null for null input, and decrypt logs and returns null when decoding throws
 * IOException.
 */
package com.tallatia.mobile.core;

import com.tallatia.mobile.datasdk.utils.Base64Codec;

import java.io.IOException;

class AesStringCodec {

    public static String encrypt(String clearString) {
        if (clearString == null)
            return null;

        return Base64Codec.encode(clearString.getBytes());
    }

    public static String decrypt(String encryptedString) {
        if (encryptedString == null)
            return null;

        try {
            return new String(Base64Codec.decode(encryptedString));
        } catch (IOException ioe) {
            Log.e("AES", "Error while decrypting: " + ioe.toString());
            return null;
        }
    }
}
