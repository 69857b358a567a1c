package com.dalleria.mvaccine.crypto;

import android.util.Base64;

/** Base64 of the crypto helpers, as called by util.MVaccineUtil and b2b2c MvaccineUtil. */
public class KSBase64 {

    public static byte[] encode(byte[] input) {
        return Base64.encode(input, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] input) {
        return Base64.decode(input, Base64.DEFAULT);
    }
}
