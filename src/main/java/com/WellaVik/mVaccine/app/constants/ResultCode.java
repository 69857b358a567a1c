/*
 * Holds three integer failure codes in the 1800 range and a decoder that walks a string backwards,
 * XOR-ing its characters with two alternating keys.
 */
package com.WellaVik.mVaccine.app.constants;

public class ResultCode
{
    public static final int FAIL_VERIFY = 1800;
    public static final int FAIL_HMAC = 1801;
    public static final int FAIL_DECRYPT = 1802;

    // Decodes an obfuscated string by XOR-ing alternating characters from the end
    public static String unscramble(String unused)
    {
        int l = unused.length();
        char[] c = new char[l];

        // Pairs run from the end: for a 3-character input, index 2 gets 0x56, index 1 gets 0x04
        // and index 0 gets 0x56. A null argument throws at length().
        for (int i = l - 1; i >= 0; --i)
        {
            c[i] = unused.charAt(i);
            c[i] ^= (0x56);
            if (--i < 0)
            {
                break;
            }
            c[i] = unused.charAt(i);
            c[i] ^= (0x04);
        }
        return new String(c);
    }
}
