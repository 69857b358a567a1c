package com.WellaVik.mVaccine.app.codec;

public class CryptoUtil {

    // Hidden-string call site: returns its argument unchanged.
    public static String decode(String str) {
        return str;
    }
}
