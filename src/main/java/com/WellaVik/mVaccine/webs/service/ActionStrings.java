package com.WellaVik.mVaccine.webs.service;

public class ActionStrings {

    // Hidden-string call site: returns its argument unchanged.
    public static String get(String str) {
        return str;
    }

    // Hidden-string call site: returns its argument unchanged.
    public static String decodeAction(String str) {
        return str;
    }
}
