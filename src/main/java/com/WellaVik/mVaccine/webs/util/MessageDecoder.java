package com.WellaVik.mVaccine.webs.util;

public class MessageDecoder {

    // Hidden-string call site: returns its argument unchanged.
    public static String decode(String str) {
        return str;
    }
}
