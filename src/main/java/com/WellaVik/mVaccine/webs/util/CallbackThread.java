package com.WellaVik.mVaccine.webs.util;

public class CallbackThread {

    // Hidden-string call site: returns its argument unchanged.
    public static String xorDecode(String str) {
        return str;
    }
}
