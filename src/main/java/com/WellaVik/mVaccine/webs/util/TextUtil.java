package com.WellaVik.mVaccine.webs.util;

public class TextUtil {

    // Hidden-string call site: returns its argument unchanged.
    public static String decodeText(String str) {
        return str;
    }
}
