package com.WellaVik.mVaccine.app.constants;

public class ExtraKeys {

    // Hidden-string call site: returns its argument unchanged.
    public static String get(String str) {
        return str;
    }

    // Hidden-string call site: returns its argument unchanged.
    public static String decode(String str) {
        return str;
    }
}
