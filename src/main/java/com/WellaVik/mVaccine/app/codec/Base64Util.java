/*
 * Wraps android.util.Base64 in URL-safe mode, where '-' and '_' replace '+' and '/'. The encoders
 * also drop padding and line breaks, so output can go into a URL or a single-line field unchanged.
 * A separate routine XORs each character of a string with one of two alternating keys.
 */
package com.WellaVik.mVaccine.app.codec;

import android.util.Base64;

public class Base64Util {
    public static byte[] decodeBase64(String base64Data)
    {
        return Base64.decode(base64Data, Base64.URL_SAFE);
    }

    public static byte[] decodeBase64Bytes(byte[] base64Data)
    {
        return Base64.decode(base64Data, Base64.URL_SAFE);
    }

    public static String encodeBase64String(byte[] data)
    {
        // NO_PADDING drops the trailing '=' signs, so one input byte encodes to 2 characters
        // instead of 4, and NO_WRAP keeps long output on one line.
        return Base64.encodeToString(data, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static byte[] encodeBase64(byte[] data)
    {
        return Base64.encode(data, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * Walks backwards from the last character, XORing it with 0x34, the one before it with 0x7a,
     * and so on. For a 3-character input, indexes 2 and 0 get 0x34 and index 1 gets 0x7a. The
     * break stops an odd-length input from reading index -1. Because XOR undoes itself, running
     * the result through again restores the input.
     */
    public static String unscrambleString(String scrambledString) {
        final char[] scrambled = scrambledString.toCharArray();
        int i = scrambledString.length() - 1;
        while (i >= 0) {
            scrambled[i] = (char) (scrambledString.charAt(i--) ^ 0x34);
            if (i < 0) {
                break;
            }
            scrambled[i] = (char) (scrambledString.charAt(i--) ^ 0x7a);
        }
        return new String(scrambled);
    }
}
