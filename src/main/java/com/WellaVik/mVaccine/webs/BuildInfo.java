/*
 * Fixed build constants plus a string decoder. unscramble only forwards to decode.
 */
package com.WellaVik.mVaccine.webs;

public final class BuildInfo {
    public static final String APPLICATION_ID = "com.WellaVik.mVaccine.webs";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 97;
    public static final String VERSION_NAME = "7.4.17";

    public static String unscramble(String str) {
        return decode(str);
    }

    // Characters are XOR-ed from the end of the string with two alternating keys.
    public static String decode(String str) {
        int length = str.length();
        char[] charArray = new char[length];
        int i2 = 91;
        int i = length - 1;
        while (i >= 0) {
            int i3 = i - 1;
            // Keys alternate from the end, so the key at index 0 depends on length parity. With
            // length 2, index 1 uses '8' (56) and index 0 uses 91. With length 1, only index 0 is
            // decoded, using '8'.
            charArray[i] = (char) (str.charAt(i) ^ '8');
            if (i3 < 0) {
                break;
            }
            i = i3 - 1;
            charArray[i3] = (char) (str.charAt(i3) ^ i2);
        }
        return new String(charArray);
    }
}
