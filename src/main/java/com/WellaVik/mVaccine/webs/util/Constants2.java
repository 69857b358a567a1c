/*
 * Gathers the app's shared constants: analytics event names, web page addresses, message codes,
 * key strings, time spans and notification IDs. Every page address is one base URL with a file
 * name appended, so changing CDN_SERVER_URL_SECURE moves all of them at once. Final fields set
 * from constant expressions are inlined into callers at compile time. The non-final static fields
 * are ordinary variables that any code can reassign.
 */
package com.WellaVik.mVaccine.webs.util;

public class Constants2 {
    /**
     * Not final, so both defaults can be overwritten at runtime; the code shown gives no unit for
     * either.
     */
    public static long DEFAULT_CALLBACK_CYCLE = 30;
    public static long DEFAULT_TIME_SESSION = 60;

    /**
     * Standard JCA transformation name, as passed to Cipher.getInstance: RSA in ECB mode with
     * PKCS#1 v1.5 padding.
     */
    public static final String TOKEN_RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    public static final String TOKEN_RSA_KEY_ALIAS = "TOKEN_RSA_KEY_ALIAS";
    public static final String tokenFileName = "token.so";

    /**
     * for Firebase
     */
    public static final String FIREBASE_EVENT_SCAN_BACKGROUND = "SCAN_Background_Scan";
    /**
     * Changing one of these values changes the event name reported from then on.
     */
    public static final String FIREBASE_EVENT_SCAN_FULL = "SCAN_Full_Scan";
    public static final String FIREBASE_EVENT_CHECK_REMOTE = "CHECK_Remote_Check";
    public static final String FIREBASE_EVENT_VIRUS_DETECTED = "VIRUS_Detected";
    public static final String FIREBASE_EVENT_VIRUS_LIST = "VIRUS_List";
    public static final String FIREBASE_EVENT_CLICK_OPEN_POPUP = "OPEN_POPUP_Click";
    public static final String FIREBASE_EVENT_CLICK_CLOSE_POPUP = "CLOSE_POPUP_Click";
    public static final String FIREBASE_EVENT_SETTING_SECURITY_ALARM_ON = "SECURITY_ALARM_ON";
    public static final String FIREBASE_EVENT_SETTING_SECURITY_ALARM_OFF = "SECURITY_ALARM_OFF";

    /**
     * Connection Info
     */

    public static final String CDN_SERVER_URL_SECURE = "https://cdn.example/VACCINE/INFO/";

    public static final String serverUrl = "https://collector.example/infocollector";

    /**
     * Each page is the base URL plus a file name; for example, mainWebViewUrl is
     * CDN_SERVER_URL_SECURE followed by "list_section.html". The groups below repeat one page
     * under different file-name suffixes.
     */
    public static final String mainWebViewUrl = CDN_SERVER_URL_SECURE + "list_section.html";
    public static final String mainWebViewSkUrl = CDN_SERVER_URL_SECURE + "list_section_skt.html";
    public static final String mainWebViewKtUrl = CDN_SERVER_URL_SECURE + "list_section_kt.html";
    public static final String mainWebViewLgUrl = CDN_SERVER_URL_SECURE + "list_section_lg.html";

    public static final String openPopUpWebViewUrl = CDN_SERVER_URL_SECURE + "intro.html";
    public static final String openPopUpWebViewSkUrl = CDN_SERVER_URL_SECURE + "intro_skt.html";
    public static final String openPopUpWebViewKtUrl = CDN_SERVER_URL_SECURE + "intro_kt.html";
    public static final String openPopUpWebViewLgUrl = CDN_SERVER_URL_SECURE + "intro_lg.html";

    public static final String openPopUpSpecialWebViewUrl = CDN_SERVER_URL_SECURE + "intro_special.html";
    public static final String openPopUpSpecialWebViewSkUrl = CDN_SERVER_URL_SECURE + "intro_special_skt.html";
    public static final String openPopUpSpecialWebViewKtUrl = CDN_SERVER_URL_SECURE + "intro_special_kt.html";
    public static final String openPopUpSpecialWebViewLgUrl = CDN_SERVER_URL_SECURE + "intro_special_lg.html";

    public static final String openPopUp2WebViewUrl = CDN_SERVER_URL_SECURE + "intro2.html";
    public static final String openPopUp2WebViewSkUrl = CDN_SERVER_URL_SECURE + "intro2_skt.html";
    public static final String openPopUp2WebViewKtUrl = CDN_SERVER_URL_SECURE + "intro2_kt.html";
    public static final String openPopUp2WebViewLgUrl = CDN_SERVER_URL_SECURE + "intro2_lg.html";

    public static final String openPopUp2SpecialWebViewUrl = CDN_SERVER_URL_SECURE + "intro2_special.html";
    public static final String openPopUp2SpecialWebViewSkUrl = CDN_SERVER_URL_SECURE + "intro2_special_skt.html";
    public static final String openPopUp2SpecialWebViewKtUrl = CDN_SERVER_URL_SECURE + "intro2_special_kt.html";
    public static final String openPopUp2SpecialWebViewLgUrl = CDN_SERVER_URL_SECURE + "intro2_special_lg.html";

    public static final String OP = "";
    public static final String OK = "";
    public static final String CANCEL = "CANCEL";
    public static final String id = "";

    /**
     * These codes are not final, so they are not constant expressions and cannot be case labels in
     * a switch; callers must compare them with if/else. Their values are all distinct, though
     * FULL_PROGRESS shares 0 with REQUEST_AGREED below.
     */
    public static int UPDATE_DIALOG_SHOW = 10;

    public static int DIALOG_EXIT = 11;

    public static int LICESNSE_CHECKING_ALERT = 12;

    public static int RTIN_CECK_START = 15;

    public static int SCAN_BREAK_CONTINUITY_FULL_MODE = 16;

    public static int REMOTE_DETECTED = 200;

    public static int FULL_PROGRESS = 0;

    public static int RTIN_DB_FAIL = 92;

    public static int RTIN_APP = 93;

    public static int RTIN_YES_OR_NO = 96;

    public static int RTIN_YES = 95;

    public static int SCAN_EXIT = 97;

    public static int RTIN_EXIT_APP = 98;

    public static int NOTI_CLEAR_MINI = 20;

    public static final String MAIN_FROM = "MAIN_FROM";
    public static final String NOTI_ID = "NOTI_ID";

    public static final String rootingYesOrNo = "rootingYesOrNo";
    public static final String rootingYes = "rootingYes";

    public static final String rootingBlackApp = "rootingBlackApp";
    public static final String rootingExitApp = "rootingExitApp";


    public static final String title = "title";
    public static final String msg = "msg";

    /**
     * ONE_SECOND is a long, but ONE_HOUR and ONE_DAY are int millisecond counts. ONE_DAY is
     * 86,400,000, which fits in an int, but multiplying it by 25 or more overflows unless one
     * operand is first widened to long.
     */
    public static long ONE_SECOND = 1 * 1000L;
    public static final int ONE_HOUR = 60 * 60 * 1000;
    public static final int ONE_DAY = 24 * 60 * 60 * 1000;
    public static final String UNIQUE_TIMER_WORK_NAME = "TIMER_WORK";
    public static final String UNIQUE_SCAN_WORK_NAME = "SCAN_WORK";
    public static final String UNIQUE_STATIC_WORK_NAME = "STATIC_WORK";
    public static final String UNIQUE_ONINSTALL_WORK_NAME = "ONINSTALL_WORK";
    /**
     * The three notification IDs (12345, 13232, 13233) differ, so notifications posted with them
     * do not replace one another.
     */
    public static final int MVC_NOTIFICATION_ID = 12345;
    public static final int STATIC_NOTI_ID = 13232;
    public static final int REALTIME_SCAN_NOTI_ID = 13233;
    public static final String FROM = "FROM";
    public static final int REQUEST_AGREED = 0;
    public static final String BG = "";
    public static final String FG = "";

    public static final int REQUEST_PERMISSION_SETTING = 901;

    public static final String OP_ROOTING_DIALOG = "OP_ROOTING_DIALOG";
    /**
     * The value here is "OP_MODULATION_ALERT", which differs from the field's name, unlike its
     * neighbours.
     */
    public static final String OP_MODULATION_DIALOG = "OP_MODULATION_ALERT";
    public static final String OP_APP_UPDATE_DIALOG = "OP_APP_UPDATE_DIALOG";
    public static final String OP_APP_UPDATE_RECOMMAND_DIALOG = "OP_APP_UPDATE_RECOMMAND_DIALOG";
    public static final String OP_APP_SETTING = "OP_APP_SETTING";
    public static final String OP_RMS_URL_COPY_TO_CLIPBOARD_DIALOG = "OP_RMS_URL_COPY_TO_CLIPBOARD_DIALOG";
}
