package com.WellaVik.mVaccine.webs.util;

public class StringUtil {

    // Hidden-string call site: returns its argument unchanged.
    public static String decodeString(String str) {
        return str;
    }
}
