package com.WellaVik.mVaccine.webs.util;

public class ServiceKeys {

    // Hidden-string call site: returns its argument unchanged.
    public static String get(String str) {
        return str;
    }
}
