/*
 * Decodes a string by XOR-ing its characters from the last one backward, alternating the keys 97
 * and 10. KEY_ONE and KEY_TWO are only returned by the getters and play no part in decode.
 */
package com.WellaVik.mVaccine.common;

public class XorDecoder {

    static int getKeyOne() {
        return KEY_ONE;
    }

    static int getKeyTwo() {
        return KEY_TWO;
    }

    // Characters are XOR-ed from the end of the string with two alternating keys.
    public static String decode(String str) {
        int length = str.length();
        char[] charArray = new char[length];
        int keyChar = 97;
        int keyInt = 10;
        int i = length - 1;
        while (i >= 0) {
            int i2 = i - 1;
            charArray[i] = (char) (keyChar ^ str.charAt(i));
            // For an odd length the loop stops here after index 0. For example, with length 3,
            // index 2 uses 97, index 1 uses 10 and index 0 uses 97.
            if (i2 < 0) {
                break;
            }
            i = i2 - 1;
            charArray[i2] = (char) (keyInt ^ str.charAt(i2));
        }
        return new String(charArray);
    }

    private static int KEY_ONE = 8272;
    private static int KEY_TWO = 3213;
}
