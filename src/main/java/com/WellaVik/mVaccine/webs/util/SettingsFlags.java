/*
 * Reads and writes the app's two boolean settings in the private mvaccine_settings file through
 * the application instance; each call fetches the preferences again, and setters write
 * asynchronously with apply().
 */
package com.WellaVik.mVaccine.webs.util;

import android.content.Context;
import android.content.SharedPreferences;

// Boolean settings of the app, kept in its preferences.
public class SettingsFlags {

    private static final String PREF_NAME = "mvaccine_settings";
    private static final String INTRO_DONE = "intro_done";
    private static final String ALARM_ENABLED = "security_alarm";

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isIntroDone() {
        return prefs().getBoolean(INTRO_DONE, false);
    }

    public static void setIntroDone(boolean done) {
        prefs().edit().putBoolean(INTRO_DONE, done).apply();
    }

    // The app is set up once the intro is done.
    public static boolean isReady() {
        return isIntroDone();
    }

    /**
     * Unlike the intro flag, which reads false until set, the alarm reads as on until it is
     * explicitly turned off.
     */
    public static boolean isEnabled() {
        return prefs().getBoolean(ALARM_ENABLED, true);
    }

    public static void setEnabled(boolean enabled) {
        prefs().edit().putBoolean(ALARM_ENABLED, enabled).apply();
    }
}
