/*
 * Static helpers for byte and char arrays: narrowing and widening conversions, hex formatting
 * through a 16-entry nibble table, empty and null checks, zero-filling, copying and comparison.
 * Also included are a lookup of a string resource through the application instance and a two-key
 * alternating XOR over a string. None of the methods keep state, so they can be called in any
 * order.
 */
package com.WellaVik.mVaccine.app.util2;

import android.content.Context;
import android.content.res.Resources;

import com.WellaVik.mVaccine.app.constants.ResultCode;
import com.WellaVik.mVaccine.common.XorDecoder;
import com.WellaVik.mVaccine.webs.util.BaseApplication;

import java.util.Arrays;

public class ByteUtil {

    public static byte[] charsToBytes(char[] input) {
        byte[] b = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            b[i] = (byte) input[i];
        }
        return b;
    }

    /**
     * Needs BaseApplication.getInstance() to return a live context; an unknown id makes getString
     * throw Resources.NotFoundException.
     */
    public static String getResourceString(int resourceId) {
        Context ctx = BaseApplication.getInstance();
        Resources res = ctx.getResources();
        String msg = res.getString(resourceId);
        return msg;
    }

    /**
     * Returns null for a null or empty array; otherwise each byte gives two table entries, high
     * nibble first. The table must hold exactly 16 entries, one for each nibble value 0 to 15.
     */
    public static String toHex(byte input[]) {
        String bData = null;
        if ((input == null) || (input.length <= 0))
            return null;
        else {
            StringBuffer sb = new StringBuffer(input.length * 2);
            String tmpStr[] = {"0", "1", XorDecoder.decode(""), ResultCode.unscramble(""), XorDecoder.decode(""),
                    ResultCode.unscramble(""), XorDecoder.decode(""), ResultCode.unscramble(""),
                    XorDecoder.decode(""), ResultCode.unscramble(""), XorDecoder.decode(""), ResultCode.unscramble(""),
                    XorDecoder.decode(""), ResultCode.unscramble(""), XorDecoder.decode(""),
                    ResultCode.unscramble(""),};
            for (int i = 0; i < input.length; i++) {
                // For byte 0xAB (-85): -85 & 0xf0 is 160, the byte cast makes it -96, >>> 4 gives
                // 0x0FFFFFFA, and & 0x0f leaves index 10. The low nibble on the next line is -85 &
                // 0x0f = 11.
                sb.append(tmpStr[(byte) ((byte) (input[i] & 0xf0) >>> 4) & 0x0f]); // MSB
                sb.append(tmpStr[(byte) (input[i] & 0x0f)]); // LSB
            }
            bData = new String(sb);
        }

        return bData;
    }

    /**
     * Bytes are sign-extended before narrowing, so byte -1 becomes char 0xFFFF rather than 0x00FF.
     */
    public static char[] bytesToChars(byte[] input) {
        char[] c = new char[input.length];

        for (int i = 0; i < input.length; i++) {
            c[i] = (char) input[i];
        }

        return c;
    }

    public static boolean isEmptyBytes(byte[] mes) {
        if (mes == null || mes.length <= 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isEmptyArray(String[] arr) {
        if (arr == null || arr.length <= 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Overwrites the array in place with zeros so its contents no longer stay in memory; null is
     * ignored.
     */
    public static void wipe(byte[] input) {
        if (input == null) {
            return;
        }
        Arrays.fill(input, (byte) 0);
    }

    public static boolean isNullOrEmpty(String input) {
        return input == null || input.isEmpty();
    }

    /**
     * Copies origin.length bytes from index 0. It throws if target is shorter than origin or if
     * either array is null, and leaves any extra target bytes untouched.
     */
    public static void copy(byte[] origin, byte[] target) {
        System.arraycopy(origin, 0, target, 0, origin.length);
    }

    /**
     * Arrays.equals returns true when both arguments are null and false when only one is.
     */
    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /**
     * Same backward alternating walk as Base64Util.unscrambleString but with keys 29 and 35: the
     * last character uses 29, the one before it 35, and so on.
     */
    public static String xorDecode(String data) {
        char[] res = new char[data.length()];

        int i = data.length() - 1;
        while (i >= 0) {
            res[i] = (char) (data.charAt(i--) ^ 29);
            if (i < 0) {
                break;
            }
            res[i] = (char) (data.charAt(i--) ^ 35);
        }
        return new String(res);
    }

}
