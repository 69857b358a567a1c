/*
 * Checked exception that carries an integer code next to its message. The code stays 0 unless the
 * two-argument constructor or setCode supplies one. toString frames code and message with decoded
 * text. decode and unscramble are two aliases for one XOR string decoder keyed 0x35 and 0x64.
 */
package com.WellaVik.mVaccine.app.exception;

import com.WellaVik.mVaccine.app.data.MvcOption;
import com.WellaVik.mVaccine.webs.util.TextUtil;

public class MvcException extends Exception {
    private static final long serialVersionUID = 1L;
    private int code = 0;

    public MvcException() {
    }

    public MvcException(String str) {
        super(str);
    }

    public MvcException(int code, String str) {
        super(str);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return TextUtil.decodeText("") + code + MvcOption.unscramble("") + super.getMessage() + TextUtil.decodeText("");
    }

    public static String decode(String encodeStr) {
        return xorDecodeExceptionString(encodeStr);
    }

    public static String unscramble(String encodeStr) {
        return xorDecodeExceptionString(encodeStr);
    }

    // XOR with two alternating keys, starting from the last character
    public static String xorDecodeExceptionString(String encodeStr) {

        // The last character gets 0x35 and the one before it 0x64, alternating toward the start.
        // Applying the method twice returns the input.
        char[] cArr = encodeStr.toCharArray();

        for (int i = cArr.length - 1; 0 <= i; i--) {
            cArr[i] = (char) (cArr[i] ^ 0x35);

            if (i - 1 < 0)
                break;

            cArr[i - 1] = (char) (cArr[i - 1] ^ 0x64);

            i = i - 1;
        }

        String to = new String(cArr);
        return to;

    }
}
