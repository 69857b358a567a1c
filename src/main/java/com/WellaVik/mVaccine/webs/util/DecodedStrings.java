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
    public static String unscramble(String str) {
        return str;
    }

    // Hidden-string call site: returns its argument unchanged.
    public static String decodeText(String str) {
        return str;
    }

    // Hidden-string call site: returns its argument unchanged.
    public static String decode(String str) {
        return str;
    }

    // Hidden texts of the timer-exit steps (title, message): "" at run time, like the other hidden strings.
    public static String getDialogTitle() {
        return decode("");
    }

    public static String getDialogMessage() {
        return decode("");
    }

    public static String getTimerTitle() {
        return decode("");
    }

    public static String getTimerMessage() {
        return decode("");
    }

    public static String getExitTitle() {
        return decode("");
    }

    public static String getExitMessage() {
        return decode("");
    }

    // Hidden-string call site: returns its argument unchanged.
    public static String decodeString(String str) {
        return str;
    }

    // Hidden text logged after the masked callback token: "" at run time.
    public static String getSuffix() {
        return decode("");
    }

    // Free heap of the app (bytes).
    public static long freeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    // The keep-alive polls of the real-time scan (app ScanPollTask, ForegroundPoller) end once the host has
    // turned the real-time check off (b2b2c CommonUtil.setRealtimeCheckYN("N")).
    public static boolean shouldStopPolling() {
        return "N".equalsIgnoreCase(com.solrelia.smartmedic.core.Constants.realtimeCheckYN);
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

    /* Session timer (mVaccineTimerService, TimerWorker) and the deep link's callback, one key each */

    private static final String EXPIRE_TIME = "timer_expire_time";
    private static final String CALLBACK_CYCLE = "timer_callback_cycle";
    private static final String SESSION_TIMEOUT = "timer_session_timeout";
    private static final String CALLBACK_TOKEN = "callback_token";
    private static final String CALLBACK_URL = "callback_url";
    private static final String SAVED_STATUS = "timer_status";
    private static final String SESSION_ACTIVE = "session_active";
    private static final String UI_FLAG = "ui_flag";

    public static void setExpireTime(long time) {
        prefs().edit().putLong(EXPIRE_TIME, time).apply();
    }

    public static long getExpireTime() {
        return prefs().getLong(EXPIRE_TIME, 0L);
    }

    public static void setCallbackCycle(long cycle) {
        prefs().edit().putLong(CALLBACK_CYCLE, cycle).apply();
    }

    public static long getCallbackCycle() {
        return prefs().getLong(CALLBACK_CYCLE, 0L);
    }

    public static void setSessionTimeout(long timeout) {
        prefs().edit().putLong(SESSION_TIMEOUT, timeout).apply();
    }

    public static long getSessionTimeout() {
        return prefs().getLong(SESSION_TIMEOUT, Constants2.DEFAULT_TIME_SESSION);
    }

    public static void setCallbackToken(String token) {
        prefs().edit().putString(CALLBACK_TOKEN, token).apply();
    }

    public static String getCallbackToken() {
        return prefs().getString(CALLBACK_TOKEN, null);
    }

    public static void setCallbackUrl(String url) {
        prefs().edit().putString(CALLBACK_URL, url).apply();
    }

    public static String getCallbackUrl() {
        return prefs().getString(CALLBACK_URL, null);
    }

    // The session status the timer saw last (AppScanHelper.getStatusCode).
    public static int getSavedStatus() {
        return prefs().getInt(SAVED_STATUS, 0);
    }

    public static void setSavedStatus(int status) {
        prefs().edit().putInt(SAVED_STATUS, status).apply();
    }

    public static boolean isSessionActive() {
        return prefs().getBoolean(SESSION_ACTIVE, false);
    }

    public static void setSessionActive(boolean active) {
        prefs().edit().putBoolean(SESSION_ACTIVE, active).apply();
    }

    // One flag under three names: whether the service notifications open the app (LogoActivity).
    public static boolean readFlag() {
        return prefs().getBoolean(UI_FLAG, false);
    }

    public static boolean isAppForeground() {
        return readFlag();
    }

    public static boolean isNicknameEnabled() {
        return readFlag();
    }

    public static void setFlag(boolean flag) {
        prefs().edit().putBoolean(UI_FLAG, flag).apply();
    }
}
