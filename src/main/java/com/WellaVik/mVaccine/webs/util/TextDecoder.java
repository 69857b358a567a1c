package com.WellaVik.mVaccine.webs.util;

public class TextDecoder {

    // Hidden-string call site: returns its argument unchanged.
    public static String unscramble(String str) {
        return str;
    }

    // Hidden-string call site: returns its argument unchanged.
    public static String decode(String str) {
        return str;
    }
}
