/*
 * Thin pass-throughs to android.util.Log at debug and error level, plus a string routine that XORs
 * characters with two alternating keys.
 */
package com.WellaVik.mVaccine.app.util2;

import android.util.Log;

public class LogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Starting from the last character, XORs it with 75, the preceding one with 64, and alternates
     * down to index 0. The break prevents reading index -1 when the length is odd.
     */
    public static String decode(String data) {
        char[] res = new char[data.length()];

        int i = data.length() - 1;
        while (i >= 0) {
            res[i] = (char) (data.charAt(i--) ^ 75);
            if (i < 0) {
                break;
            }
            res[i] = (char) (data.charAt(i--) ^ 64);
        }
        return new String(res);
    }
}
