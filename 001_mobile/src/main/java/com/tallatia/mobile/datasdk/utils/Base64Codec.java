/*
 * Encodes and decodes Base64 with the NO_WRAP flag.
 */
package com.tallatia.mobile.datasdk.utils;

import android.util.Base64;

import java.io.IOException;

/**
 * Standard Base64 on one line (no line breaks).
 */
public class Base64Codec {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String encodeBytes(byte[] bytes) {
        return encode(bytes);
    }

    public static byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Malformed input is rethrown as a checked IOException, so callers handle one
            // exception type.
            throw new IOException("Bad Base64 input", e);
        }
    }
}
