/*
 * Holds app-wide static state and shows short toasts chosen by integer message codes. Callers use
 * showMessageOnMainThread, which gives up at once when bShowToast is false. Otherwise it shows the
 * toast directly on the main thread, or posts the code to a new ToastHandler on the main looper,
 * which later calls showMessage there. The flags, version strings, channel ids, banner lists and
 * lock are plain public static fields that any code may read or change, and nothing in this class
 * guards access to them.
 */
package com.WellaVik.mVaccine.common;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.WellaVik.mVaccine.webs.util.TextDecoder;
import com.WellaVik.mVaccine.webs.util.ConnectionInfo;
import com.WellaVik.mVaccine.webs.util.RSKSWUtils;
import com.WellaVik.mVaccine.webs.util.RecordData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ToastHelper {
    public static final int MVACCINE_NETWORK_FAIL = 14;
    public static final int MVACCINE_CONFIG_NOT_SET = 5;
    public static final int MVACCINE_LATEST_ENGINE = 9;
    public static final int MVACCINE_SHOW_LICENSE = 12;
    public static final int MVACCINE_CHECK_RT = 15;
    public static final int MVACCINE_UPDATE_PROCESSING = 10;
    public static final int MVACCINE_LATEST_PATTERN = 13;
    public static final String DALLERIA = "";
    public static final String CHANNEL_ID_SCAN_SERVICE = "";
    public static final String CHANNEL_ID_STATIC_SERVICE = "";
    public static final String CHANNEL_ID_AV = "";
    public static final int REQUEST_CODE = 777;


    public static String patternVersion = "";
    public static String dualEngineDate = "";

    public static boolean restartNoti = false;
    public static String linkedPackageName = "";

    public static Boolean isRegistRealTimeOngoingReceiver = false;
    public static Boolean isRegistScanOngoingReceiver = false;

    public static boolean bShowToast = true;
    public static boolean bShowWarning = true;

    public static int bShowAbout = -1;

    public static boolean bDualEngine = false;
    public static boolean isAllowedNoti = true;

    public static int bBackgroundScan = -1;

    public static final int REALTIME_SCAN_NOTI_ID = 13233;

    /**
     * Only same-package code such as ToastHandler reaches this, and bShowToast was already checked
     * before the call or post. Only MVACCINE_CONFIG_NOT_SET and MVACCINE_NETWORK_FAIL also depend
     * on bShowWarning. A code not listed, such as 7, shows nothing.
     */
    static void showMessage(Context context, int messageId) {
        if (messageId == MVACCINE_CONFIG_NOT_SET) {
            if (ToastHelper.bShowWarning)
                Toast.makeText(context, RSKSWUtils.xorDecode(""), Toast.LENGTH_SHORT).show();
        } else if (messageId == MVACCINE_LATEST_ENGINE) {
            Toast.makeText(context, TextDecoder.decode(""), Toast.LENGTH_SHORT).show();
        } else if (messageId == MVACCINE_UPDATE_PROCESSING) {
            Toast.makeText(context, RSKSWUtils.xorDecode(""), Toast.LENGTH_SHORT).show();
        } else if (messageId == MVACCINE_SHOW_LICENSE) {
            Toast.makeText(context, TextDecoder.decode(""), Toast.LENGTH_SHORT).show();
        } else if (messageId == ToastHelper.MVACCINE_LATEST_PATTERN) {
            Toast.makeText(context, RSKSWUtils.xorDecode(""), Toast.LENGTH_SHORT).show();
        } else if (messageId == ToastHelper.MVACCINE_CHECK_RT) {
            Toast.makeText(context, RSKSWUtils.xorDecode(""), Toast.LENGTH_SHORT).show();
        } else if (messageId == ToastHelper.MVACCINE_NETWORK_FAIL) {
            if (ToastHelper.bShowWarning)
                Toast.makeText(context, TextDecoder.decode(""), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A toast needs a looper thread, so the current looper is compared with the main one. For
     * example, a worker thread calling this with 14 while both flags are true posts what=14, and
     * the network-fail toast appears once the main thread reaches that message. bShowWarning is
     * read at delivery time, not at post time.
     */
    public static void showMessageOnMainThread(Context context, int messageId) {
        if (ToastHelper.bShowToast) {
            if (Looper.myLooper() == Looper.getMainLooper())
                showMessage(context, messageId);
            else
                new ToastHandler(Looper.getMainLooper(), context).sendEmptyMessage(messageId); // Main Thread.
        }
    }

    public static String VERSION_WELLAVIK_MVACCINE = "";

    public static final String DETECTED_CHANNEL_ID = "";
    public static final String DETECTED_CHANNEL_NAME = "";
    public static final int MESSAGE_ID = 12345;
    public static final int MESSAGE_ID1 = 123456;
    public static final String MVACCINE_NOTICE = "";
    public static final String SCAN_RESULT_KEY = "";
    public static final String SCAN_RESULT_PATH = "";
    public static final int DETECTED_NOTIFICATION_ID = 481747583;
    public static final int DETECTED_NOTIFICATION_ROOTING_ID = 381747582;
    public static final int HEADUP_ROOTING_NOTI_ID = 481747582;
    public static final String RUNNING_CHANNEL_ID = "";

    public static ReentrantLock gThreadLock = new ReentrantLock();

    public static String engineVersion = "";
    public static String dualEngineVersion = "";

    /**
     * Starts null, unlike the banner lists below, which start empty, so readers must handle null.
     */
    public static List<String> listBrowser = null;

    public static ArrayList<ConnectionInfo> openBanners = new ArrayList<>();
    public static ArrayList<ConnectionInfo> mainBanners = new ArrayList<>();
    public static ArrayList<RecordData> mainListBanners = new ArrayList<>();

    public static String CLOSE_POPUP_URL = "";

}
