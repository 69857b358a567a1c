package com.WellaVik.mVaccine.webs.util;

import android.content.Context;
import android.content.SharedPreferences;

// Hidden-string call sites plus the values the app keeps in its preferences.
public class DecodedStrings {

    private static final String PREF_NAME = "mvaccine_values";
    private static final String UPLOAD_URL = "upload_url";
    private static final String ALLOWED_LIST = "allowed_list";

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // Hidden-string call site: returns its argument unchanged.
    public static String decodeText(String str) {
        return str;
    }

    // Hidden-string call site: returns its argument unchanged.
    public static String decode(String str) {
        return str;
    }

    public static void setUploadUrl(String url) {
        prefs().edit().putString(UPLOAD_URL, url).apply();
    }

    // The malware upload URL taken from the banner config.
    public static String getValue9() {
        return prefs().getString(UPLOAD_URL, "");
    }

    // The ids this device belongs to, joined by a separator; compared with the banner config lists.
    public static String getAllowedList() {
        return prefs().getString(ALLOWED_LIST, "");
    }

    public static String getValue12() {
        return getAllowedList();
    }
}
