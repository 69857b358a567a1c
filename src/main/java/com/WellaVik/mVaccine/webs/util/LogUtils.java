package com.WellaVik.mVaccine.webs.util;

import android.util.Log;

// Debug log of the scan screen, written only when AppConfig.debug is on.
public class LogUtils {

    public static void log(String tag, String msg) {
        if (AppConfig.debug) {
            Log.d(tag == null ? "mVaccine" : tag, msg);
        }
    }
}
