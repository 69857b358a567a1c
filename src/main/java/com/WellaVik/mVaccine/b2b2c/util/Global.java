/*
 * Holds process-wide mutable static state: feature flags, notification ids, toast message codes
 * and the main screen banner list. ToastMessage shows the toast for one of those codes from any
 * thread. DetectedUtil reads isAppToApp, MESSAGE_ID1 and HEADUP_ROOTING_NOTI_ID from here.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;

public class Global {
    public static final int VERSION_MVC_B2B2C = 0x0189;
    public static final String MVACCINE_NOTICE = "WellaVik mVaccine";

    public static boolean debug = false;
    /**
     * 토스트 메시지 코드
     */
    public static final int MVACCINE_CONFIG_NOT_SET = 5;
    /**
     * These codes are the values ToastMessage accepts; the same number travels as Message.what off
     * the main thread.
     */
    public static final int MVACCINE_LATEST_ENGINE = 9; // 최신 엔진 사용중
    public static final int MVACCINE_SHOW_LICENSE = 12; // 엔진 라이센스 체크
    public static final int MVACCINE_LATEST_PATTERN = 13; // 패턴 최신 상태
    public static final int MVACCINE_NETWORK_FAIL = 14; // 네트워크 장애

    public static final int MVACCINE_CHECK_RT = 15; // 루팅검사
    /**
     * 메인화면 하단 배너 목록
     */
    public static ArrayList<MainBottomBanner> mainBtmBanners = new ArrayList<MainBottomBanner>();

    /**
     * 기능 정의
     */
    public static boolean bShowToast = true;
    public static boolean bShowWarning = true;
    public static int bShowAbout = -1;
    public static int bBackgroundScan = -1;
    public static boolean bDualEngine = false;
    public static boolean checkRootProcess = true;

    /**
     * 감지 시 노티 아이디
     */
    public static final String DALLERIA = "examplevendor";
    public static final int MESSAGE_ID = 12345;
    /**
     * DetectedUtil posts and cancels the malware notification under MESSAGE_ID1 and the rooting
     * notification under HEADUP_ROOTING_NOTI_ID.
     */
    public static final int MESSAGE_ID1 = 123456;
    public static final int HEADUP_ROOTING_NOTI_ID = 481747582;
    public static final int REALTIME_SCAN_NOTI_ID = 13233;
    public static boolean useBroadcast = true;
    /**
     * When true, DetectedUtil.show uses notifications even while the app is in the foreground on
     * API 29 and higher.
     */
    public static boolean isAppToApp = false;
    public static boolean isAllowedNoti = false;
    /**
     * 토스트 메시지 출력
     * @param ctx
     * @param message
     */
    public static void ToastMessage(final Context ctx, final int message) {
        // With bShowToast false, every code is dropped before any thread check.
        if(!bShowToast)
            return;

        // Toasts are shown on the main looper. From any other thread a new Handler on the main
        // looper is made per call, and the code is carried as msg.what, so both paths go through
        // showMessage.
        if(Looper.myLooper() == Looper.getMainLooper()){
            showMessage(ctx, message);
        }else{
            // Main Thread가 아니므로 메시지 Handler에 전송
            Handler handler = new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    showMessage(ctx, msg.what);
                }
            };
            handler.sendEmptyMessage(message);
        }
    }

    /**
     * Codes with no case show nothing. CONFIG_NOT_SET and NETWORK_FAIL are also gated by
     * bShowWarning, which is read when the toast is shown, not when it is posted.
     */
    private static void showMessage(Context ctx, int message){
        switch (message) {
            case Global.MVACCINE_CONFIG_NOT_SET:
                if (bShowWarning)
                    Toast.makeText(ctx, "검사 설정이 되지 않았습니다.", Toast.LENGTH_SHORT).show();
                break;

            case Global.MVACCINE_LATEST_ENGINE:
                Toast.makeText(ctx, "최신 엔진을 사용중입니다.", Toast.LENGTH_SHORT).show();
                break;

            case Global.MVACCINE_SHOW_LICENSE:
                Toast.makeText(ctx, "라이센스를 체크하는 중입니다.", Toast.LENGTH_SHORT).show();
                break;

            case Global.MVACCINE_LATEST_PATTERN:
                Toast.makeText(ctx, "최신 패턴을 사용 중입니다.", Toast.LENGTH_SHORT).show();
                break;

            case Global.MVACCINE_NETWORK_FAIL:
                if (bShowWarning)
                    Toast.makeText(ctx, "네트워크 장애입니다. 잠시후 다시 시도해 주세요", Toast.LENGTH_SHORT).show();
                break;
            case Global.MVACCINE_CHECK_RT:
                Toast.makeText(ctx, "루팅검사를 시작합니다.", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
