/*
 * Builds random strings of a requested length from 62 ASCII digits and letters, using one shared
 * SecureRandom.
 */
package com.tallatia.mobile.onboardingsdk.utils;

import java.security.SecureRandom;

public class RandomString {
    public static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    public static SecureRandom rnd = new SecureRandom();

    public static String generateRandomString(int length){
        StringBuilder sb = new StringBuilder(length);
        char randomChar;
        for( int i = 0; i < length; i++ ) {
            // Each position is drawn independently and uniformly; a length of 0 gives "".
            randomChar = AB.charAt( rnd.nextInt(AB.length()) );
            sb.append( randomChar );
        }
        return sb.toString();
    }
}
