/*
 * Runs an app and rooting scan whose behaviour is set entirely by Intent extras, then reports the
 * outcome as an activity result, notifications, dialogs and broadcasts. onCreate copies the extras
 * into fields and shared globals, may bind an isolated service and register a receiver, and asks
 * for notification permission in app-to-app mode before calling startScan. startScan either shows
 * detections already stored in the database or starts MainThread. MainThread holds a static lock
 * while it checks for and applies updates, runs checkroot and then scan(); checkroot blocks by
 * polling rootFlag until a dialog button or an outside caller changes it. Worker-thread code never
 * touches views directly: it posts numeric message codes to mHandler, and handleMessage on the
 * main thread shows dialogs and notifications, sets the result and finishes.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.WellaVik.mVaccine.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.util.BannerDownloadAsyncTask;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.DetectedUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.MainBottomBanner;
import com.WellaVik.mVaccine.b2b2c.util.MvaccineUtil;
import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;
import com.WellaVik.mVaccine.b2b2c.util.OnBannerListener;
import com.WellaVik.mVaccine.util.MVaccinePreferences;
import com.dalleria.license.RSLicenseChecker;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.ScanResultListener;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements the banner listener so that bottom banners downloaded for the about screen come back
 * to onSetBannerImage on this activity.
 */
public class BackgroundScanActivity extends Activity implements OnBannerListener {
    private static String LOG_TAG = "BackgroundScanActivity";
    /**
     * Static, so a listener registered through SetScanListener before launch reaches whichever
     * instance runs; handleMessage case 97 passes it the detection list, but only when that list
     * is non-empty.
     */
    private static ScanResultListener scanResultListener;
    /**
     * Shared between checkroot's polling loop on the worker thread and the rooting dialog buttons
     * or outside callers. While it stays ROOT_FLAG_HOLDING the loop keeps sleeping; KEEP_SCANNING
     * lets checkroot return true and TERMINATE makes it return false.
     */
    public static int rootFlag;
    public static final int ROOT_FLAG_HOLDING = 0, ROOT_FLAG_KEEP_SCANNING = 1, ROOT_FLAG_TERMINATE = 2;

    // rootFlag for app/ and webs/ callers (1 = keep scanning, 2 = stop).
    public static void setRootFlag(int flag) {
        rootFlag = flag;
    }
    /**
     * Id of the ongoing "scanning" notification. runStartNotification posts it and cancels
     * MESSAGE_ID1; runResultLogNotification does the reverse, so these two methods leave only one
     * of the two ids showing.
     */
    private static final int MESSAGE_ID = 12345;
    private static final int MESSAGE_ID1 = 123456;
    /**
     * goLog starts the result log screen with this code, and onActivityResult then passes that
     * screen's result code on as this activity's own result.
     */
    public static final int REQUEST_CODE = 777;

    /**
     * Static, so the worker threads of two instances can never initialise the engine, update or
     * scan at the same time; MainThread takes it at its first step.
     */
    static ReentrantLock gBackgorundThreadLock = new ReentrantLock();

    /**
     * Choose how a detected rooting is answered. checkroot tests them in the order exit,
     * yes-or-no, yes, and startScan turns on rootingYesOrNo when a rooting scan is asked for but
     * none of the three is set.
     */
    private boolean rootingExitApp = false, rootingYesOrNo = false, rootingYes = false;
    private boolean fromNotify = false;
    private boolean useDualEngine = false, notifyClearable = false, notifyAutoClear = false;
    /**
     * When this URL is non-null, MainThread hands it to the updater; only when it is null is
     * dualEngineUpdateUrlType used instead.
     */
    private String dualEngineUpdateUrl = "";
    private int dualEngineUpdateUrlType = 1,
            dualEngineScanType = 1;

    private String updateUrl = "";

    private boolean showNotify = true, showtoast = true, showwarning = true;

    /**
     * All filled from Intent extras in onCreate and sent back out in the notification intents, so
     * a tap on a notification reopens the screen with the same options.
     */
    private boolean showUpdate, updatePattern, updateEngine, scanRooting, scanPhishing, scanPackage, scanHeuristic,
            showLicense, isChecktargetType, showRooting, showBadge, isFgOrBg, useBlackAppCheck, showBlackAppName;
    /**
     * Read in onCreate with this value as the extra's default and forced to true when the dual
     * engine is used. It is then copied into Global.bBackgroundScan as 1 or 0, and that global
     * picks MainThread's branch.
     */
    private boolean backgroundScan = true;
    public boolean backgroundRooting = false;
    private boolean uploadMalware = false;
    private String uploadMalwareUrl = "";
    private boolean useLicenseServer = false;
    private String licenseServerUrl = "";
    private boolean v_so = true;
    /**
     * Static and opened once per process in onCreate. The detection list it stores outlives each
     * instance, which is why a relaunch can show results from a scan that is still running.
     */
    private static DBManager dbManager;

    /**
     * Copied into the engine's flag in onCreate; while false, setRslOptions returns at once.
     */
    private boolean useRSLiense = false;

    private String check_code;

    private boolean connectMobile;
    private String packageName;

    /**
     * Bit mask from the extra "rooting_internal_check". The value is passed whole to the native
     * checker, and the bit with value 2 also turns on the isolated-service check; for example 3
     * enables it and 1 does not.
     */
    private int elfRootingCheck;

    /**
     * Seconds from the extra "rooting_delay_time". onCreate raises values of 1 or 2 to 3, and 0
     * leaves the delay off; checkroot cancels the ongoing notification (value − 4) seconds after a
     * detection, floored at 0.
     */
    private int rooting_DelayExit;
    private TextView textEngineVersion, textPatternVersion, textdualEngineVersion, textCheckCount,
            textVirusCount, textCheckPath;
    /**
     * Detections for the result notification and dialog. It is rebuilt from the database in
     * startScan and case 97, cleared when a package scan starts, and appended to by the heuristic
     * callback.
     */
    private ArrayList<Map> list;
    /**
     * Set of APK paths already flagged by the package scan, used as a key set so the heuristic
     * pass does not add the same app a second time.
     */
    private Map listMap;
    private ProgressDialog pdialog;
    private AlertDialog sdialog, sredialog, stdialog, rtrdialog, rmrdialog, atdialog;
    /**
     * Set only by ckUpdateAvailable and read by update(). MainThread clears them before its checks
     * and again before scanning, so one run's answer never carries into the next phase.
     */
    private boolean canUpdate = false, canUpdatePattern = false, canUpdateEngine = false;
    private SmartMedicScannerImpl scanner;
    private SmartMedicUpdater updater;
    /**
     * True between OnScanStart and OnScanEnd; showScanStopDialog pauses the scanner only in that
     * window.
     */
    private boolean isStartScan = false;
    private int totalCount, checkCount, virusCount;
    private String checkPath;
    private String targetType;
    public String msg_rootingexitapp = "", msg_rootingyesorno = "",
            msg_rootingyes = "", title_rootscan = "";
    private boolean show_scan_ui = true;
    private boolean about_view = false;
    private boolean show_about = false;

    /**
     * When true, scan() stops before scanning and posts message 200 if the remote-control check
     * returns any entry.
     */
    private boolean checkRemoteDetect;// 원격 프로그램 체크

    private boolean app_to_app = false;
    private String virusName;

    /**
     * ONE_SECOND is in milliseconds and DEFAULT_TIME_SESSION in seconds; startScan multiplies
     * them, giving 10 × 1000 = 10000 in foreground mode and 2 × 1000 = 2000 in background mode.
     */
    public static long ONE_SECOND = 1000, DEFAULT_TIME_SESSION = 10;
    /**
     * Static, so hideScanStartDialog can cancel a toast shown by an earlier instance; while it is
     * non-null, showScanStartDialog will not create a second one.
     */
    public static Toast m_localToast;
    private OnBannerListener bannerListener;
    private NotificationManager mNotificationManager;
    /**
     * Becomes true once a final result has been chosen by a dialog button,
     * SetResultAndBroadcasting or onActivityResult. scan() only does its early background finish
     * while this is still false.
     */
    public boolean bSetActivity = false;

    /**
     * Built as the activity is constructed, so it runs on the main thread; worker threads post
     * message codes here instead of touching views.
     */
    private final BgScanHandler mHandler = new BgScanHandler(this);
    // the screen's handler, for webs ScanService's mini scan
    public static Handler mMiniHandler;

    /**
     * Created and registered only on API levels above 33; onDestroy unregisters it only when it is
     * non-null.
     */
    BroadcastReceiver mReceiver;

    /**
     * Binder and bound flag for the isolated service that onCreate binds when bit value 2 is set
     * in elfRootingCheck. checkroot queries the service only while bound, and onDestroy unbinds
     * only while bound.
     */
    private IMvcIsolService isolServiceBinder;
    private boolean isolServiceBound;
    private ServiceConnection mIsolatedServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isolServiceBinder = IMvcIsolService.Stub.asInterface(service);
            isolServiceBound = true;
            VLog.d(LOG_TAG, "Mvc Isol Service bound");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isolServiceBound = false;
            VLog.d(LOG_TAG, "Mvc Isol Service Unbound");
        }
    };

    /**
     * Holds the activity weakly, so delayed messages such as code 20 do not keep a finished
     * activity alive; a message that arrives after the activity has been collected is dropped.
     */
    private static class BgScanHandler extends Handler {
        private final WeakReference<BackgroundScanActivity> mActivity;

        public BgScanHandler(BackgroundScanActivity activity) {
            mActivity = new WeakReference<BackgroundScanActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BackgroundScanActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Sets the static listener that receives the detection list in handleMessage case 97; call it
     * before this activity is started.
     */
    public static void SetScanListener(ScanResultListener mscanResultListener) {
        scanResultListener = mscanResultListener;
    }

    /**
     * Worker thread started by startScan: it initialises the engine, checks for updates, updates,
     * checks rooting and scans, in an order set by Global.bBackgroundScan. It reports back only
     * through mHandler messages and the activity result.
     */
    class MainThread extends Thread {

        @Override
        public void run() {
            // The lock is released on each early return below and in the finally around scan().
            gBackgorundThreadLock.lock();

            try {
                SmartMedic.initInternal(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            VLog.d(LOG_TAG, "SmartMedicJni.loaded : " + SmartMedicJni.loaded);
            VLog.d(LOG_TAG, "lib ver : 393.2316");
            // If the native library did not load, nothing else can run, so the activity finishes
            // with result 1000 before any update or scan.
            if (!SmartMedicJni.loaded) {
                gBackgorundThreadLock.unlock();
                setResult(1000);
                finish();
                return;
            }

            // A new updater for this run; the update URL is set only when the caller passed one.
            updater = new SmartMedicUpdaterImpl(getApplicationContext());
            if (updateUrl != null) {
                updater.setUrl(updateUrl);
            }
            canUpdate = false;
            canUpdatePattern = false;
            canUpdateEngine = false;
            // These process-wide flags tell a second launch that a scan is in progress: its
            // onCreate then keeps the stored detections and its startScan shows them instead of
            // starting another thread. They are cleared when this thread ends.
            CommonUtil.isRun = true;
            CommonUtil.isRunFromBackgroundScanActivity = true;
            if (dualEngineUpdateUrl != null) {
                updater.setDuaEngineUpdateUrl(dualEngineUpdateUrl);
            } else {
                updater.setDuaEngineUpdateType(dualEngineUpdateUrlType);
            }
            // Posts the license-check notice and sleeps one second, so the toast or progress
            // dialog is on screen before the network calls below block this thread.
            if (showLicense) {
                mHandler.sendEmptyMessage(12);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            VLog.d(LOG_TAG, "--------MainThread  0. ");
            // Foreground mode: a full update comes first, then the license options, the rooting
            // check with dialogs, and finally the scan.
            if (Global.bBackgroundScan == 0) {
                ckUpdateAvailable();
                try {
                    update(UPDATE_FULL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setRslOptions();
                // checkroot(false) blocks until rootFlag is decided. On false the thread gives up
                // its lock and ends without scanning, and the dialog already posted is left to
                // finish the activity.
                boolean isNotRooting = checkroot(false);
                VLog.d(LOG_TAG, "--------checkroot isNotRooting = " + isNotRooting);
                if (!isNotRooting) {
                    canUpdate = false;
                    canUpdatePattern = false;
                    canUpdateEngine = false;
                    gBackgorundThreadLock.unlock();
                    CommonUtil.isRunFromBackgroundScanActivity = false;
                    CommonUtil.isRun = false;
                    return;
                }
                VLog.d(LOG_TAG, "--------MainThread  2. ");
            } else {
                // Background mode: a silent rooting precheck, a pattern-only update, the full
                // rooting check, then engine updates and the scan. Where it calls finish(), the
                // activity closes and hands result 1400 back to the caller while this thread goes
                // on.
                if (backgroundRooting) {
                    setResult(1400);
                    finish();
                }
                // With precheck true, checkroot posts no messages. It returns true when the
                // database verifies and no rooting is found, or when no rooting check is asked
                // for.
                boolean isNotRooting = checkroot(true);
                VLog.d(LOG_TAG, "--------checkroot isNotRooting = " + isNotRooting);

                if (isNotRooting) {
                    setResult(1400);
                    finish();
                }
                ckUpdateAvailable();
                try {
                    update(UPDATE_ONLY_PATTERN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setRslOptions();
                // The full check runs again after the pattern update, now posting the rooting
                // dialogs; any answer other than "keep scanning" ends the thread here.
                isNotRooting = checkroot(false);
                VLog.d(LOG_TAG, "--------checkroot isNotRooting = " + isNotRooting);
                if (!isNotRooting) {
                    canUpdate = false;
                    canUpdatePattern = false;
                    canUpdateEngine = false;
                    gBackgorundThreadLock.unlock();
                    CommonUtil.isRunFromBackgroundScanActivity = false;
                    CommonUtil.isRun = false;
                    return;
                } else {
                    setResult(1400);
                    finish();
                }
                try {
                    // Engine and dual-engine updates are left until the rooting check has passed.
                    update(UPDATE_OTHERS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            VLog.d(LOG_TAG, "--------MainThread  3. ");
            canUpdate = false;
            canUpdatePattern = false;
            canUpdateEngine = false;
            // The finally gives the lock up even if scan() throws.
            try {
                scan();
                VLog.d(LOG_TAG, "--------MainThread  4. ");
            } finally {
                gBackgorundThreadLock.unlock();
            }
            CommonUtil.isRunFromBackgroundScanActivity = false;
            CommonUtil.isRun = false;
            VLog.d(LOG_TAG, "--------MainThread  5. ");
        }

        /**
         * Runs only when a pattern or engine update is asked for. It compares local and server
         * versions, and any mismatch sets the matching flag and canUpdate and clears the stored
         * detection list. Any exception leaves the flags false, so update() does nothing.
         */
        private void ckUpdateAvailable() {
            if (updatePattern || updateEngine) {
                try {
                    updater.isAvailableNetwork();
                    updater.isConnectNetwork();
                    try {
                        // getResourceId returns 0 for a missing resource and getString then
                        // throws; the empty catch lets the update check go on without the message.
                        updater.setLicExpiredMsg(getString(getResourceId("string", "mv_license_expired")));
                    } catch (Exception e) {

                    }
                    if (updatePattern || updateEngine)
                        updater.loadServerVersionInfo();

                    updater.loadRSL();

                    if (updatePattern && !updater.isMatchPatterVersion()) {
                        canUpdatePattern = true;
                    }
                    if (updateEngine && !updater.isMatchEngineVersion()) {
                        canUpdateEngine = true;
                    }

                    if (canUpdatePattern || canUpdateEngine) {
                        canUpdate = true;
                        dbManager.deleteVList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When an update is due and a license server is configured, device info is sent to
            // that server's URL.
            if (canUpdate) {
                if (useLicenseServer) {
                    MvaccineUtil.sendDeviceInfo(getApplicationContext(), licenseServerUrl);
                }
            }
        }
    }

    /**
     * Non-cancelable dialog showing the scanning message; case 6 shows it and case 11 dismisses
     * it.
     */
    public void showScanStartDialog() {

        stdialog = new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(
                        getString(getResourceId("string", "mv_mVaccineScanning")))
                .setCancelable(false).create();
        if (!isFinishing() && stdialog != null) {
            stdialog.show();
        }
    }

    // 검사중지
    public void showScanStopDialog() {
        // The scan is paused while the question is open: "yes" stops it and posts 97, so whatever
        // was found so far is reported; "no" resumes it on a separate thread.
        if (scanner != null && isStartScan) {
            scanner.pauseScan();
        }

        sdialog = new AlertDialog.Builder(this).setTitle("검사중지")
                .setMessage("검사하기를 중지하시겠습니까?").setCancelable(false)
                .setPositiveButton("예", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sdialog.dismiss();
                        if (scanner != null)
                            scanner.stopScan();

                        mHandler.sendEmptyMessage(97);
                    }
                }).setNegativeButton("아니오", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sdialog.dismiss();
                        new ScanResumeThread().start();
                    }
                }).create();
        if (!isFinishing() && sdialog != null) {
            sdialog.show();
        }
    }

    /**
     * Runs on the main thread for codes posted by MainThread, the scan listener and checkroot. The
     * rooting and remote cases share one pattern: show a non-cancelable dialog if the activity is
     * not finishing, or pass the same result code and text to showRootingResultDialog if it
     * already is.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            // Posted by scan() when neither a package scan nor a heuristic scan is enabled.
            case 5:
                Global.ToastMessage(getApplicationContext(), 5);
                setResult(1000);
                hideScanStartDialog();
                finish();

                break;
            case 6:
                showScanStartDialog();
                break;
            // Codes 9 and 13 are posted by update() when the engine or the pattern, respectively,
            // needed no update.
            case 9:
                Global.ToastMessage(getApplicationContext(), 9);
                break;
            case 11: // 업데이트 완료
                if (pdialog != null) {
                    if (!isFinishing()) {
                        pdialog.dismiss();
                    }
                }
                if (stdialog != null) {
                    if (!isFinishing()) {
                        stdialog.dismiss();
                    }
                }
                break;
            case 10: // 업데이트 중
                pdialog = new ProgressDialog(this);
                pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdialog.setMessage("업데이트 진행 중입니다.\n네트워크 상태에 따라서 시간이 지연될 수 있습니다.");
                if (!this.isFinishing() && pdialog != null) {
                    pdialog.show();
                }
                break;
            case 12: // 라이센스 체크 중

                // With the scan UI shown, the license check is reported only as a toast; otherwise
                // a progress dialog is used, and case 11 dismisses it.
                if (show_scan_ui) {
                    Global.ToastMessage(getApplicationContext(), 12);
                } else {
                    pdialog = new ProgressDialog(this);
                    pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pdialog.setMessage("라이센스를 체크하는 중입니다.");
                    if (!this.isFinishing() && pdialog != null) {
                        pdialog.show();
                    }
                }
                break;
            case 13:
                Global.ToastMessage(getApplicationContext(), 13);
                break;
            case 14:
                Global.ToastMessage(getApplicationContext(), 14);
                break;
            case 15:
                Global.ToastMessage(getApplicationContext(), 15);
                break;
            case 20: // delay
                // Cancels the ongoing scanning notification. It is posted 2 s after
                // runStartNotification when notifyAutoClear is set, and after the rooting exit
                // delay from checkroot.
                mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    NotificationUtil.cancelNotification(getApplicationContext(), MESSAGE_ID);
                }
                break;
            case 200: // 원격 프로그램 체크
                hideScanStartDialog();
                String rmMsg = getString(getResourceId("string",
                        "mv_msg_remote_connection_detected"));
                String title = getString(getResourceId("string",
                        "mv_msg_remote_connection_title"));

                // Remote-control detection from scan(); its only button finishes with result 1250.
                rmrdialog = new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(rmMsg)
                        .setCancelable(false)
                        .setPositiveButton(getString(getResourceId("string", "mv_yes")),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setResult(1250);
                                        bSetActivity = true;
                                        finish();
                                    }
                                }).create();

                if (!isFinishing() && rmrdialog != null) {
                    rmrdialog.show();
                } else {
                    if (isFinishing()) {
                        showRootingResultDialog(1250, rmMsg);
                    }
                }
                break;
            case 92:
                hideScanStartDialog();

                // 루팅디비오류 종료
                String msgRootingDbLoadError = getString(getResourceId("string", "mv_msg_rootingdbfail"));
                // Posted by checkroot(false) when the rooting database fails verification; the
                // button finishes with result 1240 and clears the ongoing notification.
                rtrdialog = new AlertDialog.Builder(this)
                        .setTitle(title_rootscan)
                        .setMessage(msgRootingDbLoadError)
                        .setCancelable(false)
                        .setPositiveButton(getString(getResourceId("string", "mv_yes")),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setResult(1240);
                                        bSetActivity = true;
                                        finish();
                                        NotificationUtil.cancelNotification(getApplicationContext(), MESSAGE_ID);
                                    }
                                }).create();
                if (!isFinishing() && rtrdialog != null) {
                    rtrdialog.show();
                } else {
                    if (isFinishing()) {
                        showRootingResultDialog(1240, msgRootingDbLoadError);
                    }
                }
                break;
            case 93:
                hideScanStartDialog();
                // 루팅종료
                String msg_rootingexit;
                // Posted for rooting result 4; rootingAppName was set by checkroot just before
                // this message was posted.
                if (showBlackAppName) {
                    msg_rootingexit = rootingAppName + " "
                            + getString(getResourceId("string", "mv_msg_rootapp"));
                } else {
                    msg_rootingexit = getString(getResourceId("string", "mv_msg_rootapp"));
                }

                rtrdialog = new AlertDialog.Builder(this)
                        .setTitle(title_rootscan)
                        .setMessage(msg_rootingexit)
                        .setCancelable(false)
                        .setPositiveButton(getString(getResourceId("string", "mv_yes")),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setResult(1200);
                                        bSetActivity = true;
                                        finish();
                                        NotificationUtil.cancelNotification(getApplicationContext(), MESSAGE_ID);
                                    }
                                }).create();

                if (!isFinishing() && rtrdialog != null) {
                    rtrdialog.show();
                } else {
                    if (isFinishing()) {
                        showRootingResultDialog(1200, msg_rootingexit);
                    }
                }
                break;
            case 94:
                hideScanStartDialog();

                // 루팅프로세스 탐지 종료
                String msg_rootingprocess = getString(getResourceId("string", "mv_msg_rootprocess"));
                // Posted for rooting result 3, which the native scan or the isolated service can
                // produce; it finishes with result 1200.
                rtrdialog = new AlertDialog.Builder(this)
                        .setTitle(title_rootscan)
                        .setMessage(msg_rootingprocess)
                        .setCancelable(false)
                        .setPositiveButton(getString(getResourceId("string", "mv_yes")),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setResult(1200);
                                        bSetActivity = true;
                                        finish();
                                        NotificationUtil.cancelNotification(getApplicationContext(), MESSAGE_ID);
                                    }
                                }).create();
                if (!isFinishing() && rtrdialog != null) {
                    rtrdialog.show();
                } else {
                    if (isFinishing()) {
                        showRootingResultDialog(1200, msg_rootingprocess);
                    }
                }
                break;
            case 95:
                hideScanStartDialog();
                // rootingYes mode: the button does not finish the activity. It only sets
                // KEEP_SCANNING, which frees checkroot's loop so the scan goes on with result 1220
                // already set.
                rtrdialog = new AlertDialog.Builder(this)
                        .setTitle(title_rootscan)
                        .setMessage(msg_rootingyes)
                        .setCancelable(false)
                        .setPositiveButton(getString(getResourceId("string", "mv_yes")),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setResult(1220);
                                        bSetActivity = true;
                                        rootFlag = ROOT_FLAG_KEEP_SCANNING;
                                    }
                                }).create();
                if (!isFinishing() && rtrdialog != null) {
                    rtrdialog.show();
                } else {
                    if (isFinishing()) {
                        showRootingResultDialog(1220, msg_rootingyes);
                    }
                }
                break;
            case 96:
                hideScanStartDialog();
                // Yes-or-no mode: "yes" finishes with TERMINATE, so checkroot returns false and no
                // scan runs; "no" sets KEEP_SCANNING and the scan continues. Both set result 1210.
                rtrdialog = new AlertDialog.Builder(this)
                        .setTitle(title_rootscan)
                        .setMessage(msg_rootingyesorno)
                        .setCancelable(false)
                        .setPositiveButton(getString(getResourceId("string", "mv_yes")),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setResult(1210);
                                        bSetActivity = true;
                                        finish();
                                        rootFlag = ROOT_FLAG_TERMINATE;
                                        NotificationUtil.cancelNotification(getApplicationContext(), MESSAGE_ID);
                                    }
                                })
                        .setNegativeButton(getString(getResourceId("string", "mv_no")),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                        setResult(1210);
                                        bSetActivity = true;
                                        rootFlag = ROOT_FLAG_KEEP_SCANNING;

                                    }
                                }).create();

                if (!isFinishing() && rtrdialog != null) {
                    rtrdialog.show();
                } else {
                    if (isFinishing()) {
                        showRootingResultDialog(1210, msg_rootingyesorno);
                    }
                }
                break;

            case 97: // 결과
                hideScanStartDialog();

                // The stored list is reread and refreshed for each use: first for the upload, then
                // for the listener, then for the dialog.
                PackageManager pm = getApplicationContext().getPackageManager();

                if (uploadMalware) {
                    if (uploadMalwareUrl != null && !uploadMalwareUrl.equalsIgnoreCase("")) {
                        list = dbManager.renewalVList(pm, dbManager.getVList());
                        if (list != null && list.size() > 0) {
                            new MvaccineUtil.SendMalwareThread(getApplicationContext(), uploadMalwareUrl, (ArrayList) list)
                                    .start();
                        }
                    }
                }

                if (scanResultListener != null) {
                    list = dbManager.renewalVList(pm, dbManager.getVList());
                    if (list != null && list.size() > 0) {
                        scanResultListener.onScanComplete((ArrayList) list);
                    }
                }

                // With phishing scanning on, every stored entry counts; otherwise only malware
                // entries do. A non-empty list gives result 1001 and the result dialog, an empty
                // one gives 1000 and finish.
                if (scanPhishing) {
                    list = dbManager.renewalVList(pm, dbManager.getVList());
                } else {
                    list = dbManager.renewalVList(pm, dbManager.getMalwareList());
                }

                if (list != null && list.size() >= 1) {
                    SetResultAndBroadcasting(1001);
                    setResult(1001);
                    showScanResultDialog();
                } else {
                    SetResultAndBroadcasting(1000);
                    setResult(1000);
                    finish();
                }

                break;
            case 98: // 루팅 예외
                hideScanStartDialog();
                String msgRootingExit = msg_rootingexitapp;

                // rootingExitApp mode: the caller's own message is shown, and the button finishes
                // with result 1200.
                rtrdialog = new AlertDialog.Builder(this)
                        .setTitle(title_rootscan)
                        .setMessage(msgRootingExit)
                        .setCancelable(false)
                        .setPositiveButton(getString(getResourceId("string", "mv_yes")),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setResult(1200);
                                        bSetActivity = true;
                                        finish();
                                    }
                                }).create();

                if (!isFinishing() && rtrdialog != null) {
                    rtrdialog.show();
                } else {
                    if (isFinishing()) {
                        showRootingResultDialog(1200, msgRootingExit);
                    }
                }
                break;
            case 99:
                // Finishes with result 1100 after hiding the start toast.
                hideScanStartDialog();
                setResult(1100);
                finish();
                break;
        }
    }

    /**
     * Posts the result notification first. In background mode the result goes through DetectedUtil
     * to the BackgroundScan screen and the dialog built here is not shown; in foreground mode
     * "yes" opens the log and "no" finishes with 1100.
     */
    public void showScanResultDialog() {
        runResultLogNotification();

        sredialog = new AlertDialog.Builder(this)
                .setTitle(
                        getString(getResourceId("string", "mv_scan_result")))
                .setMessage(
                        getString(getResourceId("string", "mv_scan_result_msg")))
                .setCancelable(false)
                .setPositiveButton("예", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goLog();
                    }
                }).setNegativeButton("아니오", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(1100);

                        if (Global.debug)
                            Log.d(LOG_TAG, "CommonUtil.isRun :" + CommonUtil.isRun);
                        finish();
                        // For check code "A3" the "no" button also clears both notification ids.
                        if ("A3".equals(check_code)) {
                            NotificationUtil.cancelNotification(getApplicationContext(), MESSAGE_ID);
                            NotificationUtil.cancelNotification(getApplicationContext(), MESSAGE_ID1);
                        }
                    }
                }).create();
        if (Global.bBackgroundScan == 1) {
            Intent intent;

            intent = new Intent(getApplicationContext(), BackgroundScan.class);
            intent.putExtra("check_code", check_code);
            intent.putExtra("isFgOrBg", false);
            intent.putExtra("notifyClearable", notifyClearable);
            intent.putExtra("notifyAutoClear", notifyAutoClear);
            intent.putExtra("showNotify", showNotify);
            intent.putExtra("scan_phishing", scanPhishing);
            intent.putExtra("app_to_app", app_to_app);

            DetectedUtil.show(BackgroundScanActivity.this, intent);

            // Without notification permission the caller is also told 1300, since the notification
            // just posted may not be visible.
            if (!CommonUtil.checkNotiPermission(getApplicationContext())) {
                VLog.d(LOG_TAG, "(showScanResultDialog)Requires Allow Notifications permission!!");
                SetResultAndBroadcasting(1300);
            }
        } else {
            if (!isFinishing() && sredialog != null) {
                sredialog.show();
            }
        }
    }

    /**
     * Sets the result and marks it as set. In background mode with broadcasting on, the broadcast
     * is sent explicitly to each receiver in this package that handles the fixed action, as
     * platform versions that limit implicit broadcasts still deliver those; if none exists, an
     * implicit broadcast goes out with the action packageName + ".mVaccine.FIRE", e.g.
     * "com.example.app.mVaccine.FIRE".
     */
    private void SetResultAndBroadcasting(int result) {
        setResult(result);
        bSetActivity = true;

        if (Global.bBackgroundScan == 1 && Global.useBroadcast) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.WellaVik.mVaccine.b2b2c.FIRE");
            broadcastIntent.putExtra("result", result);
            PackageManager pm = this.getPackageManager();
            List<ResolveInfo> appResult = pm.queryBroadcastReceivers(broadcastIntent, 0);

            boolean hasReceiver = false;
            for (ResolveInfo resolve : appResult) {
                if (getPackageName().equalsIgnoreCase(resolve.activityInfo.applicationInfo.packageName)) {
                    VLog.d(LOG_TAG, "send Broadcast to " + getPackageName() + " , action : com.WellaVik.mVaccine.b2b2c.FIRE");
                    VLog.d(LOG_TAG, "Broadcast Recv Pkg : " + resolve.activityInfo.applicationInfo.packageName + "\n" +
                            " Broadcast Recv class : " + resolve.activityInfo.name);
                    Intent pointedIntent = new Intent(broadcastIntent);
                    pointedIntent.setComponent(new ComponentName(resolve.activityInfo.applicationInfo.packageName,
                            resolve.activityInfo.name));
                    sendBroadcast(pointedIntent);
                    hasReceiver = true;
                }
            }

            if (!hasReceiver) {
                Intent intent = new Intent();
                String action = getPackageName() + ".mVaccine.FIRE";
                intent.setAction(action);
                intent.putExtra("result", result);
                VLog.d(LOG_TAG, "send Broadcast to All , action : " + action);
                sendBroadcast(intent);
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Constants.product_version = "2013.02.19.01";
        super.onCreate(savedInstanceState);
        // Static reference to this instance's handler, so code outside the activity can post the
        // same message codes.
        mMiniHandler = mHandler;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0, 0);
        Intent intent = this.getIntent();
        // Without an intent, nothing is read and no scan starts.
        if (intent == null) {
            return;
        }

        if (dbManager == null) {
            dbManager = DBManager.getInstance(getApplicationContext(), "MVCSM.db", null, 2);
        }
        // The stored detections are cleared only when no other scan is running, so reopening from
        // the notification mid-scan keeps that scan's results.
        if (!CommonUtil.isRunFromScanActivity && !CommonUtil.isRunFromBackgroundScanActivity) dbManager.deleteVList();

        // The chained assignment sets the engine flag and the field from one extra.
        SmartMedic.vSo = v_so = intent.getBooleanExtra("v_so", true);
        SmartMedic.uesRSLicense = useRSLiense;
        // intent Data
        msg_rootingexitapp = getString(getResourceId("string", "mv_msg_rootingexitapp"));
        msg_rootingyesorno = getString(getResourceId("string", "mv_msg_rootingyesorno"));
        msg_rootingyes = getString(getResourceId("string", "mv_msg_rootingyes"));
        title_rootscan = getString(getResourceId("string", "mv_title_rootscan"));


        useDualEngine = intent.getBooleanExtra("useDualEngine", false);

        fromNotify = intent.getBooleanExtra("fromNotify", false);

        // Opened from the ongoing notification. When a previous instance set Global.bShowAbout to
        // 1, the about screen with engine and pattern versions is shown and back is allowed; -1
        // finishes and clears the notification. The global is read here before this instance
        // overwrites it further down.
        if (fromNotify) {
            if (Global.bShowAbout == 1) {
                if (getResourceId("style", "Theme.mVaccine.Transparent2") != 0) {
                    setTheme(getResourceId("style", "Theme.mVaccine.Transparent2"));
                }
                setContentView(
                        getResourceId("layout", "mvaccine_background_main"));

                TextView textAppName = (TextView) findViewById(getResourceId("id", "linkedAppLabel"));
                ImageView icAppName = (ImageView) findViewById(getResourceId("id", "linkedAppImage"));
                RelativeLayout rl = (RelativeLayout) findViewById(getResourceId("id", "linkedAppLayout"));
                // Shows the host app's label and icon; tapping that row acts like back.
                textAppName.setText(MvaccineUtil.getAppLable(getApplicationContext()));
                icAppName.setImageDrawable(
                        getApplicationInfo().loadIcon(getPackageManager()));
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                // 하단배너
                bannerListener = this;

                VLog.d(LOG_TAG, "network connection : " + MvaccineUtil.getConnectivityStatus(getApplicationContext()));

                textEngineVersion = (TextView) findViewById(getResourceId("id", "engineVers"));
                textPatternVersion = (TextView) findViewById(getResourceId("id", "productVers"));
                updater = new SmartMedicUpdaterImpl(getApplicationContext());

                if (useDualEngine) {
                    textdualEngineVersion = (TextView) findViewById(getResourceId("id", "dualengineVers"));
                    if (textdualEngineVersion != null) {
                        textdualEngineVersion.setText("Dual Engine : " + updater.getDualEngineDate());
                    }
                } else {
                    textdualEngineVersion = (TextView) findViewById(getResourceId("id", "dualengineVers"));
                    if (textdualEngineVersion != null) {
                        textdualEngineVersion.setVisibility(View.GONE);
                    }
                }

                textPatternVersion.setText("Pattern : " + updater.getLocalPatternVersion());
                textEngineVersion.setText("Engine : " + updater.getLocalEngineVersion());
                about_view = true;
            } else if (Global.bShowAbout == -1) {
                finish();
                NotificationUtil.cancelNotification(getApplicationContext(), MESSAGE_ID);
            }
        }

        connectMobile = intent.getBooleanExtra("connect_mobile", false);
        showUpdate = intent.getBooleanExtra("show_update", true);
        updatePattern = intent.getBooleanExtra("update_pattern", true);
        updateEngine = intent.getBooleanExtra("update_engine", true);
        scanRooting = intent.getBooleanExtra("scan_rooting", true);
        scanPhishing = intent.getBooleanExtra("scan_phishing", true);
        elfRootingCheck = intent.getIntExtra("rooting_internal_check", 0);
        scanPackage = intent.getBooleanExtra("scan_package", true);
        scanHeuristic = intent.getBooleanExtra("scan_heuristic", false);
        isChecktargetType = intent.getBooleanExtra("target_type", false);
        uploadMalware = intent.getBooleanExtra("upload_malware", false);
        uploadMalwareUrl = intent.getStringExtra("upload_malware_url");
        useLicenseServer = intent.getBooleanExtra("use_license_server", false);
        licenseServerUrl = intent.getStringExtra("license_server_url");
        showLicense = intent.getBooleanExtra("show_license", true);
        showRooting = intent.getBooleanExtra("show_rooting", false);
        showBadge = intent.getBooleanExtra("show_badge", false);
        backgroundRooting = intent.getBooleanExtra("bg_rooting", true);

        rootingExitApp = intent.getBooleanExtra("rootingexitapp", false);
        rootingYesOrNo = intent.getBooleanExtra("rootingyesorno", false);
        rootingYes = intent.getBooleanExtra("rootingyes", false);
        check_code = intent.getStringExtra("check_code");
        isFgOrBg = intent.getBooleanExtra("isFgOrBg", false);
        useBlackAppCheck = intent.getBooleanExtra("useBlackAppCheck", true);
        showBlackAppName = intent.getBooleanExtra("showBlackAppName", true);
        useDualEngine = intent.getBooleanExtra("useDualEngine", false);
        showNotify = intent.getBooleanExtra("show_notify", true);
        showtoast = intent.getBooleanExtra("show_toast", true);
        showwarning = intent.getBooleanExtra("show_warning", true);
        backgroundScan = intent.getBooleanExtra("backgroundScan", backgroundScan);
        dualEngineUpdateUrl = intent.getStringExtra("dualEngineUpdateUrl");
        dualEngineUpdateUrlType = intent.getIntExtra("dualEngineUpdateUrlType", 1);
        dualEngineScanType = intent.getIntExtra("dualEngineScanType", 1);
        rooting_DelayExit = intent.getIntExtra("rooting_delay_time", 0);
        checkRemoteDetect = intent.getBooleanExtra("check_remote", false);
        updateUrl = intent.getStringExtra("updateUrl");
        notifyClearable = intent.getBooleanExtra("notifyClearable", false);
        notifyAutoClear = intent.getBooleanExtra("notifyAutoClear", false);
        show_scan_ui = intent.getBooleanExtra("show_scan_ui", true);
        show_about = intent.getBooleanExtra("show_about", true);

        app_to_app = intent.getBooleanExtra("app_to_app", false);

        packageName = intent.getStringExtra("package_name");
        virusName = intent.getStringExtra("virus_name");

        intent.removeExtra("dual_engine");

        if (intent.getStringExtra("msg_rootingexitapp") != null) {
            msg_rootingexitapp = intent.getStringExtra("msg_rootingexitapp");
        }
        if (intent.getStringExtra("msg_rootingyesorno") != null) {
            msg_rootingyesorno = intent.getStringExtra("msg_rootingyesorno");
        }
        if (intent.getStringExtra("msg_rootingyes") != null) {
            msg_rootingyes = intent.getStringExtra("msg_rootingyes");
        }

        // 루팅 종료 딜레이는 최소 3초
        if (rooting_DelayExit > 0 && rooting_DelayExit < 3) {
            rooting_DelayExit = 3;
        }
        // Checks for a 64-bit native library, through Util when the libraries are not extracted or
        // by the presence of the 64-bit library file otherwise; when one is found, the dual engine
        // is turned off.
        boolean isArm64 = false;
        if ( !Util.checkExtractNatvieLibsOption(getApplicationContext()) ) {
            isArm64 = Util.is64bit(getApplicationContext());
        } else {
            File f = new File(MvaccineUtil.getLibraryDir(getApplicationContext()) + "/libbdavsdk64.so");
            if ( f.exists() ) {
                isArm64 = true;
            }
        }
        VLog.d(LOG_TAG, "isArm64 : " + isArm64);
        if (isArm64) {
            useDualEngine = false;
            VLog.d(LOG_TAG, "arm64 lib exist");
        }


        // Dual-engine scans always run in background mode.
        if (useDualEngine) {
            backgroundScan = true;
        }



        // Published as globals read by other classes and by later instances, including the
        // fromNotify branch above.
        Global.isAppToApp = app_to_app;
        Global.bShowAbout = (show_about) ? 1 : 0;
        Global.bBackgroundScan = (backgroundScan) ? 1 : 0;
        Global.bShowToast = showtoast;
        Global.bShowWarning = showwarning;


        // The isolated service is bound only for a rooting scan with bit value 2 set; the
        // connection callback then sets isolServiceBound, which checkroot tests.
        if ( scanRooting && (elfRootingCheck & 2) == 2) {
            MvaccineUtil.bindIsolService(getApplicationContext(), mIsolatedServiceConnection);
        }


        if (Global.debug) {
            Log.d(LOG_TAG, "showUpdate : " + showUpdate);
            Log.d(LOG_TAG, "updatePattern : " + updatePattern);
            Log.d(LOG_TAG, "updateEngine : " + updateEngine);
            Log.d(LOG_TAG, "scanRooting : " + scanRooting);
            Log.d(LOG_TAG, "elfRootingCheck; : " + elfRootingCheck);
            Log.d(LOG_TAG, "scanPackage : " + scanPackage);
            Log.d(LOG_TAG, "scanHeuristic : " + scanHeuristic);
            Log.d(LOG_TAG, "isChecktargetType : " + isChecktargetType);
            Log.d(LOG_TAG, "showLicense : " + showLicense);
            Log.d(LOG_TAG, "showRooting : " + showRooting);
            Log.d(LOG_TAG, "showBadge : " + showBadge);
            Log.d(LOG_TAG, "isFgOrBg : " + isFgOrBg);
            Log.d(LOG_TAG, "useBlackAppCheck : " + useBlackAppCheck);
            Log.d(LOG_TAG, "showBlackAppName : " + showBlackAppName);
            Log.d(LOG_TAG, "showNotify : " + showNotify);
            Log.d(LOG_TAG, "showtoast : " + showtoast);
            Log.d(LOG_TAG, "showwarning : " + showwarning);
            Log.d(LOG_TAG, "showtoast : " + showtoast);
            Log.d(LOG_TAG, "fromNotify : " + fromNotify);
            Log.d(LOG_TAG, "notifyClearable : " + notifyClearable);
            Log.d(LOG_TAG, "notifyAutoClear : " + notifyAutoClear);
            Log.d(LOG_TAG, "show_scan_ui : " + show_scan_ui);
            Log.d(LOG_TAG, "uploadMalware : " + uploadMalware);
            Log.d(LOG_TAG, "uploadMalwareUrl : " + uploadMalwareUrl);
            Log.d(LOG_TAG, "v_so : " + v_so);
            Log.d(LOG_TAG, "useLicenseServer : " + useLicenseServer);
            Log.d(LOG_TAG, "app_to_app : " + app_to_app);
        }

        // On API levels above 33, when the ongoing notification is removed, this posts the result
        // notification again if the database holds detections, or the scanning notification if
        // not. RECEIVER_NOT_EXPORTED limits senders to this app.
        if (Build.VERSION.SDK_INT > 33) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ONGOING_NOTIFICATION_REMOVED");
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    switch (action) {
                        case "ONGOING_NOTIFICATION_REMOVED":
                            if (dbManager.getVList().size() > 0) {
                                runResultLogNotification();
                            } else {
                                runStartNotification();
                            }
                            break;
                    }
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(mReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mReceiver, intentFilter);
            }
        }

        // In app-to-app mode without notification permission, the scan waits for the permission
        // answer in onRequestPermissionsResult (request 12233). In the other cases the scan starts
        // here and Global.isAllowedNoti records the outcome.
        if (app_to_app) {
            if (!Global.isAllowedNoti) {
                if (!CommonUtil.checkNotiPermission(getApplicationContext())) {
                    VLog.d(LOG_TAG, "(runStartNotification)Requires Allow Notifications permission!!");

                    if (app_to_app) {
                        ActivityCompat.requestPermissions(
                                this,
                                new String[] {
                                        android.Manifest.permission.POST_NOTIFICATIONS
                                },
                                12233
                        );
                    } else {
                            SetResultAndBroadcasting(1300);
                    }
                } else {
                    Global.isAllowedNoti = true;
                    startScan();
                }
            } else {
                Global.isAllowedNoti = false;
                startScan();
            }
        } else {
            Global.isAllowedNoti = false;
            startScan();
        }

    }

    /**
     * Decides between reusing stored results and starting MainThread. It also shows the start
     * toast or notification, and fills in the default check code, rooting mode and target type
     * that later steps read.
     */
    public void startScan() {
        if (check_code == null || check_code.equals("")) {
            check_code = "A1";
        }

        // Launches from the notification or with check code "A3" show no start toast or
        // notification; only the isFgOrBg flag is shared.
        if (!fromNotify && !"A3".equals(check_code)) {
            if (show_scan_ui) {
                if (Global.bBackgroundScan == 1) {
                    showScanStartDialog(
                            getResourceId("layout", "mvaccine_start_layout"),
                            (int) (ONE_SECOND * 2));
                } else {
                    showScanStartDialog(
                            getResourceId("layout", "mvaccine_start_layout"),
                            (int) (DEFAULT_TIME_SESSION * ONE_SECOND));
                }
            } else {
                if (Global.bShowToast) {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(getResourceId("string", "mv_mVaccineScanning")),
                            Toast.LENGTH_SHORT).show();
                }
            }
            runStartNotification();
        } else {
            CommonUtil.isRunFgOrBg = isFgOrBg;
        }

        if (scanRooting && !rootingExitApp && !rootingYesOrNo && !rootingYes) {
            rootingYesOrNo = true;
        }

        // "R" or "A", passed to the scanner by both scan() and checkroot.
        if (isChecktargetType) {
            targetType = "R";
        } else {
            targetType = "A";
        }

        // When the caller passes a virus name containing "Android", the app is recorded directly
        // without scanning: for example package_name "com.a" and virus_name "Android.X" are
        // inserted once as type "PA" with flag "N", then 97 reports it.
        if ((virusName != null && !"".equals(virusName)) && virusName.indexOf("Android") > -1) {
            if (dbManager.checkVList(packageName) != true) {
                dbManager.insertVList("PA", packageName, virusName, "N");
            }

            mHandler.sendEmptyMessage(97);

        } else {

            if (Global.debug) {
                Log.d(LOG_TAG, "Global.isAppToApp :  " + Global.isAppToApp);
                Log.d(LOG_TAG, "Global.bShowAbout :  " + Global.bShowAbout);
                Log.d(LOG_TAG, "CommonUtil.isRun  : " + CommonUtil.isRun);
            }

            // A scan is already running or this is a notification tap: stored detections are shown
            // through 97 when there are any. The activity then finishes, except for a notification
            // tap with the about view enabled, which stays open.
            if (CommonUtil.isRunFromScanActivity || CommonUtil.isRunFromBackgroundScanActivity
                    || fromNotify) {

                try {
                    PackageManager pm = getApplicationContext().getPackageManager();
                    if (scanPhishing) {
                        list = dbManager.renewalVList(pm, dbManager.getVList());
                    } else {
                        list = dbManager.renewalVList(pm, dbManager.getMalwareList());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (list.size() > 0) {
                    mHandler.sendEmptyMessage(97);
                    finish();
                }
                if (Global.bShowAbout == 0) {
                    setResult(1000);
                    finish();
                    return;
                }
                else if (!fromNotify) {
                    setResult(1000);
                    finish();
                }
            } else {
                // 백그라운드 검사 무조껀 나가기
                if (!scanRooting && backgroundScan) {
                    // A background scan without a rooting check returns 1400 to the caller at
                    // once; MainThread below is still started and scans after the activity has
                    // finished.
                    setResult(1400);
                    finish();
                }
                try {
                    new MainThread().start();
                } catch (OutOfMemoryError e) {
                    // If no thread can be created, the activity finishes with 1000 rather than
                    // waiting.
                    setResult(1000);
                    finish();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (Global.debug) {
            Log.d(LOG_TAG, "scanActivityresultCode :" + resultCode);
        }

        // Only the result log screen started by goLog is passed on; its result code becomes this
        // activity's result.
        if (requestCode == REQUEST_CODE) {
            setResult(resultCode);
            bSetActivity = true;
            finish();
        }
    }

    /**
     * Opens the result log with the current options; its answer comes back through
     * onActivityResult.
     */
    private void goLog() {
        Intent intent = new Intent(this.getApplicationContext(), ResultLogActivity.class);
        intent.putExtra("check_code", check_code);
        intent.putExtra("isFgOrBg", false);
        intent.putExtra("show_badge", showBadge);
        intent.putExtra("notifyClearable", notifyClearable);
        intent.putExtra("notifyAutoClear", notifyAutoClear);
        intent.putExtra("showNotify", showNotify);
        intent.putExtra("scan_phishing", scanPhishing);
        intent.putExtra("show_about", show_about);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Turns off the transition animation on leaving, as onCreate does on entering.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Each dialog still open is dismissed before the window goes away; the database is closed
        // and the service and receiver released only when they were set up.
        if (sdialog != null)
            sdialog.dismiss();
        if (pdialog != null)
            pdialog.dismiss();
        if (sredialog != null)
            sredialog.dismiss();
        if (stdialog != null)
            stdialog.dismiss();
        if (rtrdialog != null)
            rtrdialog.dismiss();
        if (rmrdialog != null)
            rmrdialog.dismiss();
        if (atdialog != null)
            atdialog.dismiss();
        if (dbManager != null) {
            dbManager.closeDatabase();
        }
        if ( mIsolatedServiceConnection != null && isolServiceBound ) {
            getApplicationContext().unbindService(mIsolatedServiceConnection);
        }

        if ( mReceiver != null ) {
            unregisterReceiver(mReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back works only on the about view; during a scan it is ignored, so the user cannot leave
        // before a result is set.
        if (about_view) {
            super.onBackPressed();
        }
    }

    /**
     * Adds the APK path, the APK size in bytes from the file channel, and the app label to the
     * given map, reading by its "packageName" entry, and returns the same map. If any step throws,
     * for example for an app that is not installed, the keys set before the failure stay and the
     * rest are missing.
     */
    Map loadBaseInfo(Map m) {
        String pkgname = (String) m.get("packageName");

        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(pkgname, 0);
            ApplicationInfo ai = packageInfo.applicationInfo;

            m.put("appFilepath", ai.sourceDir);
            FileInputStream stream = new FileInputStream(ai.sourceDir);
            FileChannel fc = stream.getChannel();

            m.put("appSize", String.valueOf(fc.size()));

            String appLable = ai.loadLabel(getApplicationContext().getPackageManager()).toString();
            m.put("appLabel", appLable);

            stream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return m;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answer to the notification request made in onCreate: granted starts the scan; denied
        // shows the permission alert screen, reports 1300 and finishes without scanning.
        switch (requestCode) {
            case 12233:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Global.isAllowedNoti = true;
                    startScan();
                } else {
                    Global.isAllowedNoti = false;
                    startActivity(new Intent(this, PermissionAlertActivity.class));
                    SetResultAndBroadcasting(1300);
                    finish();
                }
        }
    }

    /**
     * Phases for update(): FULL runs every step, ONLY_PATTERN updates only the pattern with no
     * progress dialog or notices, OTHERS runs everything except the pattern.
     */
    public static final int UPDATE_FULL = 102;
    public static final int UPDATE_ONLY_PATTERN = 101;
    public static final int UPDATE_OTHERS = 103;

    /**
     * Steps run depending on the can* flags from ckUpdateAvailable and the type. For example, type
     * 101 with a pattern update due runs only updater.updatePattern and message 11, while type 103
     * shows progress, then updates the dual engine and the engine.
     */
    private void update(int type) {
        VLog.d(LOG_TAG, "START MVC UPDATE ( UPDATE TYPE = " + type + ")");

        if (showUpdate && canUpdate && type != UPDATE_ONLY_PATTERN) {
            // Posts the progress dialog, then sleeps one second so it appears before the blocking
            // downloads.
            mHandler.sendEmptyMessage(10);// 업데이트 중

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

        }
        if (canUpdatePattern && type != UPDATE_OTHERS) {
            try {
                updater.updatePattern();
            } catch (NetworkNotAvailableException e) {
                e.printStackTrace();
            }

            // The scanner is replaced after a pattern update, so scan() and checkroot use this
            // instance.
            scanner = new SmartMedicScannerImpl(getApplicationContext());
            mHandler.sendEmptyMessage(11); // 업데이트 완료
        }
        if (useDualEngine && type != UPDATE_ONLY_PATTERN) {
            if (updatePattern) {
                updater.updateDualEngine();
            }
        }
        if (canUpdateEngine && type != UPDATE_ONLY_PATTERN) {
            try {
                updater.updateEngine();
            } catch (NetworkNotAvailableException e) {
                e.printStackTrace();
            }

            mHandler.sendEmptyMessage(11); // 업데이트 완료
        }
        if (showUpdate && canUpdate && type != UPDATE_ONLY_PATTERN) {
            mHandler.sendEmptyMessage(11); // 업데이트 완료 종합
        }
        try {

            // When nothing needed updating, notices 13 and 9 appear unless the last network
            // response code was "404"; any exception in that check is ignored.
            if (!canUpdate && showUpdate && updatePattern && type != UPDATE_ONLY_PATTERN
                    && !Util.getNetworkResponseCode().equals("404")) {
                mHandler.sendEmptyMessage(13);
            }
            if (!canUpdate && showUpdate && updateEngine && type != UPDATE_ONLY_PATTERN
                    && !Util.getNetworkResponseCode().equals("404")) {
                mHandler.sendEmptyMessage(9);
            }
        } catch (Exception e) {

        }
        VLog.d(LOG_TAG, "END MVC UPDATE ( UPDATE TYPE = " + type + ")");
    }

    /**
     * Runs on MainThread. It builds the scanner if needed, may stop on a remote-control
     * connection, then attaches a listener that counts results, stores detections in the database
     * and posts 97 when the last pass ends, and starts the package scan and then the heuristic
     * scan.
     */
    private void scan() {

        if (scanner == null) {
            scanner = new SmartMedicScannerImpl(getApplicationContext());
        }
        if (checkRemoteDetect) {
            if (ManagerController.checkRmControl(getApplicationContext(), true, false).size() > 0) {
                VLog.d(LOG_TAG, "Remote Control conntection Detected!!!");
                mHandler.sendEmptyMessage(200);
                return;
            }
        }

        scanner.setListener(new OnScanListener() {
            // Remembered from OnScanStart so OnScanEnd knows which pass ended: the end of a
            // package pass posts 97 only when no heuristic pass follows, and a heuristic end
            // always posts it, so 97 is posted once.
            String scanType = "PA";

            @Override
            public void OnScanStart(String scanType, int count) {
                isStartScan = true;
                this.scanType = scanType;

                totalCount = count;
                checkCount = 0;
                virusCount = 0;
                checkPath = null;
                // A package pass starts with an empty list and key set; a heuristic pass keeps the
                // package pass's list.
                if (scanType.equals("PA")) {
                    list = new ArrayList<Map>();
                    listMap = new HashMap();

                } else if (scanType.equals("HA")) {
                    if (list == null)
                        list = new ArrayList<Map>();
                }
            }

            @Override
            public void OnScanRooting(boolean result) {
            }

            @Override
            public void OnScanPackage(String apkFile, String vsCode) {
                checkPath = apkFile;
                checkCount++;

                // system app는 list에 추가하지 않음
                if (MvaccineUtil.isSystemApp(getApplicationContext().getPackageManager(), apkFile)) {
                    return;
                }

                if (apkFile == null && vsCode == null)
                    return;
                VLog.d(LOG_TAG, "OnScanPacakge : " + apkFile + "(" + vsCode + ")");
                // A non-empty code marks a detection: it goes into the database once per path and
                // into listMap, which the heuristic callback checks.
                if (vsCode.length() > 0) {
                    virusCount++;
                    if (dbManager.checkVList(apkFile) != true) {
                        dbManager.insertVList("PA", apkFile, vsCode, "N");
                    }
                    if (listMap == null) {
                        listMap = new HashMap();
                    }
                    // 휴리스틱 결과 중복 추가 방지용
                    listMap.put(apkFile, apkFile);
                }
            }

            // @Override (no heuristic scan in this engine)
            public void OnScanHeuristic(String apkFile, float percent) {
                checkPath = apkFile;
                checkCount++;

                float tmp = percent;
                float heuristic = tmp;

                // Only scores above 41.0 count, so 41.0 is ignored and 41.5 is counted. Apps
                // already flagged by the package pass are skipped; others get their base info and
                // are added to list, and the whole list is written to a file.
                if (heuristic > 41.0F) {
                    virusCount++;

                    if (listMap == null || !listMap.containsKey(apkFile)) {

                        Map m = new HashMap();
                        m.put("scanType", "HA");
                        m.put("packageName", apkFile);
                        m.put("index", String.valueOf(heuristic));
                        m.put("check", "N");
                        m = (HashMap) loadBaseInfo(m);
                        list.add(m);
                        MvaccineUtil.localMapWritetoFile(getApplicationContext(), list,
                                check_code, false);
                    }
                }
            }

            @Override
            public void OnScanEnd(String endSystemTime) {
                isStartScan = false;
                if (scanType.equals("PA")) {
                    if (!scanHeuristic) {
                        mHandler.sendEmptyMessage(97);
                    }
                } else if (scanType.equals("HA")) {
                    mHandler.sendEmptyMessage(97);
                }

                scanner.pauseScan();
            }
        });
        scanner.setTargetType(targetType);

        if (!scanPackage && !scanHeuristic) {
            mHandler.sendEmptyMessage(5);
        }
        // In background mode with no result set yet, the caller gets 1400 now while the scan goes
        // on on this thread.
        if (Global.bBackgroundScan == 1 && bSetActivity == false) {
            setResult(1400);
            finish();
        }
        if (scanPackage) {
            if (useDualEngine) {
                scanner.setDualScanType(dualEngineScanType);
                scanner.scanPackageDualEngine();
            } else {
                scanner.scanPackage();
            }
        }
        if (scanHeuristic) {
            scanner.scanHeuristic();
        }
    }

    /**
     * Returns true when scanning may go on. With precheck true it only finds out, posting nothing;
     * with false it posts the database error or the rooting dialog that fits the result, and for
     * the yes-or-no and yes modes waits on rootFlag for the answer.
     */
    private boolean checkroot(boolean precheck) {
        if ( !SmartMedic.verifyDBfile(getApplicationContext(), true)) {
            if (!precheck) {
                mHandler.sendEmptyMessage(92);
            }
            return false;
        }

        if (precheck) {
            VLog.d(LOG_TAG, "-------- ROOTING PRECHECK ");
        }
        VLog.d(LOG_TAG, "--------checkroot 1.");

        if (scanner == null) {
            scanner = new SmartMedicScannerImpl(getApplicationContext());
        }
        scanner.setTargetType(targetType);
        // Reset before each check, so a value left from an earlier check cannot release the wait
        // loop below.
        rootFlag = ROOT_FLAG_HOLDING;

        if (scanRooting && (rootingExitApp || rootingYesOrNo || rootingYes)) {
            VLog.d(LOG_TAG, "--------checkroot 2.");

            SmartMedicJni.checkSUFile = elfRootingCheck;
            SmartMedicJni.Companion.setRootingDelayExitTime(rooting_DelayExit);
            String[] rootingInfo = new String[2];
            // The native check returns a numeric string and puts a package name in rootingInfo[0];
            // values of 1 and above count as rooting found.
            String result = scanner.scanRooting(useBlackAppCheck, rootingInfo);

            // When the native check found nothing and bit value 2 is set, a positive answer from
            // the bound isolated service is treated as result "3".
            if ( Integer.parseInt(result) < 1)   {
                if (  (elfRootingCheck & 2) == 2) {

                    if (isolServiceBound && MvaccineUtil.checkRootingIsolService(isolServiceBinder)) {
                        result = "3";
                    }
                }
            }

            VLog.d(LOG_TAG, "--------checkroot 3.");

            // Unless Global.checkRootProcess is on, result "2" is reset to "0", i.e. not detected.
            if (Global.checkRootProcess) {
                // Do Nothing
            } else {
                if ( "2".equals(result) ) {
                    result = "0";
                }
            }

            // Result "4" names an app; its display name is looked up, and if none is found the
            // result drops to "0" and scanning goes on.
            if ( "4".equals(result) ) {
                rootingAppName = rootingInfo[0];
                if ( Global.debug ) {
                    Log.d(LOG_TAG, "rootingAppPackageName : " + rootingInfo[0] );
                }

                if ((rootingAppName != null) && (rootingAppName != "") )
                {
                    rootingAppName = CommonUtil.findRootingAppName(getApplicationContext(), rootingAppName);
                    if ( rootingAppName == null )   result = "0";
                }
                else
                {
                    rootingAppName = "";
                }
            }
            VLog.d(LOG_TAG, "--------checkroot 4.");
            if (Integer.parseInt(result) > 0) {
                // A precheck returns false here without posting anything or touching rootFlag.
                if (precheck) {
                    return false;
                }
                // 종료딜레이 적용
                if (rooting_DelayExit > 0) {
                    // For example a delay of 10 s gives 6 s before message 20, and 3 s gives 0 s.
                    int delay = rooting_DelayExit - 4;
                    if (delay < 0) {
                        delay = 0;
                    }
                    mHandler.sendEmptyMessageDelayed(20, (delay) * 1000);
                }

                // Results 3 and 4 and exit mode return false at once, since their dialogs only
                // finish; the two question modes fall through to wait for a button.
                if (Integer.parseInt(result) == 3) {
                    mHandler.sendEmptyMessage(94);
                    return false;
                } else if (Integer.parseInt(result) == 4) {
                    mHandler.sendEmptyMessage(93);
                    return false;
                } else if (rootingExitApp) {
                    mHandler.sendEmptyMessage(98);
                    return false;
                } else if (rootingYesOrNo) {
                    mHandler.sendEmptyMessage(96);
                } else if (rootingYes) {
                    mHandler.sendEmptyMessage(95);
                }
            } else {
                rootFlag = ROOT_FLAG_KEEP_SCANNING;
            }
        } else {
            rootFlag = ROOT_FLAG_KEEP_SCANNING;
        }
        VLog.d(LOG_TAG, "--------checkroot 5.");
        // Polls every 300 ms on the worker thread until a dialog button or setRootFlag replaces
        // HOLDING.
        while (rootFlag == ROOT_FLAG_HOLDING) {
            try {
                Thread.sleep(300);
            } catch (Exception e) {
            }
        }

        VLog.d(LOG_TAG, "--------root flag : " + rootFlag);
        VLog.d(LOG_TAG, "--------checkroot 6.");

        // Only KEEP_SCANNING lets the scan go on; TERMINATE returns false.
        return rootFlag == ROOT_FLAG_KEEP_SCANNING;
    }

    /**
     * Filled by checkroot for result 4 and read by message 93 when the app name is shown.
     */
    String rootingAppName = "";
    /**
     * Used when a rooting or remote dialog cannot be shown because the activity is already
     * finishing. The result code and message go through DetectedUtil to the BackgroundScan screen,
     * with CLEAR_TOP added for 1200; without notification permission the caller also gets 1300.
     */
    private void showRootingResultDialog(int result, String rootingDetectMsg) {
        Intent intent = new Intent(getApplicationContext(), BackgroundScan.class);
        intent.putExtra("isRooing", true);
        intent.putExtra("check_code", check_code);
        intent.putExtra("isFgOrBg", false);
        intent.putExtra("notifyClearable", notifyClearable);
        intent.putExtra("notifyAutoClear", notifyAutoClear);
        intent.putExtra("rootingResult", result);
        intent.putExtra("rootingMessage", rootingDetectMsg);
        intent.putExtra("scan_phishing", scanPhishing);
        intent.putExtra("app_to_app", app_to_app);
        if (result == 1200) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        DetectedUtil.show(BackgroundScanActivity.this, intent);

        if (!CommonUtil.checkNotiPermission(getApplicationContext())) {
            VLog.d(LOG_TAG, "(showRootingResultDialog)Requires Allow Notifications permission!!");
            SetResultAndBroadcasting(1300);
        }
    }

    /**
     * Reads an image from the class-path resource folder into a drawable and closes the stream
     * before returning it.
     */
    public static Drawable loadImage(Class clazz, String fname) {
        InputStream input = clazz.getResourceAsStream("/com/TouchEn/mVaccine/b2b2c/image/" + fname);

        BitmapDrawable imgbase = new BitmapDrawable(input);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return imgbase;
    }

    /**
     * Looks resources up by name at run time in this app's package; Resources.getIdentifier gives
     * 0 for a missing name, which onCreate tests for the theme.
     */
    private int getResourceId(String type, String name) {
        return getApplicationContext().getResources().getIdentifier(name, type, getApplicationContext().getPackageName());
    }

    /**
     * Fills labels into the list entries, builds an intent to the result log carrying the current
     * options, and posts it as the result notification. FLAG_UPDATE_CURRENT replaces the extras of
     * an earlier pending intent with request code 0, and the scanning notification is cancelled.
     */
    private void runResultLogNotification() {

        if (Global.debug) {
            Log.d(LOG_TAG, "runResultLogNotification()");
        }

        String tickerMsg = getString(getResourceId("string", "mv_scan_detect_malware"));
        String title = getString(getResourceId("string", "mv_app_name"));
        String msg = getString(getResourceId("string", "mv_scan_detect_malware"));

        Intent intentNotification = new Intent(getApplicationContext(), ResultLogActivity.class);

        // 검출목록에 appLabel이 있는지 체크 및 추가
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, loadBaseInfo(list.get(i)));
            }
        }

        intentNotification.putExtra("check_code", check_code);
        intentNotification.putExtra("isFgOrBg", false);
        intentNotification.putExtra("show_update", showUpdate);
        intentNotification.putExtra("update_pattern", updatePattern);
        intentNotification.putExtra("update_engine", updateEngine);
        intentNotification.putExtra("scan_rooting", scanRooting);
        intentNotification.putExtra("scan_phishing", scanPhishing);
        intentNotification.putExtra("target_type", isChecktargetType);
        intentNotification.putExtra("scan_package", scanPackage);
        intentNotification.putExtra("scan_heuristic", scanHeuristic);
        intentNotification.putExtra("show_license", showLicense);
        intentNotification.putExtra("show_badge", showBadge);
        intentNotification.putExtra("show_rooting", showRooting);
        intentNotification.putExtra("rootingyesorno", rootingYesOrNo);
        intentNotification.putExtra("rootingyes", rootingYes);
        intentNotification.putExtra("show_notify", showNotify);
        intentNotification.putExtra("notifyClearable", notifyClearable);
        intentNotification.putExtra("notifyAutoClear", notifyAutoClear);
        intentNotification.putExtra("useDualEngine", useDualEngine);
        intentNotification.putExtra("backgroundScan", backgroundScan);
        intentNotification.putExtra("showNotify", showNotify);
        intentNotification.putExtra("scan_phishing", scanPhishing);
        intentNotification.putExtra("show_about", show_about);
        intentNotification.putExtra("from", "headup");
        intentNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntentLogin = PendingIntent.getActivity(getApplicationContext(), 0,
                intentNotification, PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        Notification noti = NotificationUtil.createNotification(getApplicationContext(), pIntentLogin, title, tickerMsg, msg,
                getResourceId("drawable", "mvaccine_noti_decover_mt"), notifyClearable, showBadge);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(MESSAGE_ID);
        mNotificationManager.notify(MESSAGE_ID1, noti);

        if (!CommonUtil.checkNotiPermission(getApplicationContext())) {
            VLog.d(LOG_TAG, "Requires Allow Notifications permission!!");
            SetResultAndBroadcasting(1300);
        }
    }

    /**
     * Toast-based start notice inflated from the given layout. Display time comes from
     * Toast.LENGTH_LONG; the duration argument is only logged. An OutOfMemoryError while inflating
     * is caught, so the scan goes on with no notice.
     */
    private void showScanStartDialog(final int layoutId, final int duration) {
        if (Global.debug) {
            Log.d(LOG_TAG, "showScanStartDialog duration = " + duration);
        }

        try {
            if (m_localToast == null) {
                m_localToast = new Toast(getApplicationContext());
                View v = LayoutInflater.from(getApplicationContext()).inflate(layoutId, null);
                m_localToast.setView(v);
                m_localToast.setGravity(Gravity.CENTER, 0, 0);
                m_localToast.setDuration(Toast.LENGTH_LONG);
                m_localToast.show();
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
    }

    /**
     * Cancels and clears the static toast, so the next showScanStartDialog can show a new one.
     */
    private void hideScanStartDialog() {
        if (m_localToast != null) {
            m_localToast.cancel();
            m_localToast = null;
        }
    }

    /**
     * The notification's intent reopens this activity with fromNotify true and the current
     * options, which sends that launch to the about view or to the stored results in startScan.
     * The notification is posted only when showNotify is set, and the result notification is
     * cancelled then.
     */
    private void runStartNotification() {

        String tickerMsg = getString(getResourceId("string", "mv_mVaccineScanning"));
        String title = getString(getResourceId("string", "mv_app_name"));
        String msg = getString(getResourceId("string", "mv_mVaccineScanning"));

        Intent intentNotification;

        intentNotification = new Intent(getApplicationContext(),
                BackgroundScanActivity.class);

        intentNotification.putExtra("show_update", showUpdate);
        intentNotification.putExtra("update_pattern", updatePattern);
        intentNotification.putExtra("update_engine", updateEngine);
        intentNotification.putExtra("scan_rooting", scanRooting);
        intentNotification.putExtra("scan_phishing", scanPhishing);
        intentNotification.putExtra("target_type", isChecktargetType);
        intentNotification.putExtra("scan_package", scanPackage);
        intentNotification.putExtra("scan_heuristic", scanHeuristic);
        intentNotification.putExtra("show_license", showLicense);
        intentNotification.putExtra("show_badge", showBadge);
        intentNotification.putExtra("show_rooting", showRooting);
        intentNotification.putExtra("rootingyesorno", rootingYesOrNo);
        intentNotification.putExtra("rootingyes", rootingYes);
        intentNotification.putExtra("show_notify", showNotify);
        intentNotification.putExtra("backgroundScan", backgroundScan);
        intentNotification.putExtra("useDualEngine", useDualEngine);
        intentNotification.putExtra("show_scan_ui", show_scan_ui);
        intentNotification.putExtra("v_so", v_so);
        intentNotification.putExtra("show_about", show_about);
        intentNotification.putExtra("fromNotify", true);
        intentNotification.putExtra("app_to_app", app_to_app);
        intentNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        PendingIntent pIntentLogin = PendingIntent.getActivity(getApplicationContext(), 0, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (showNotify) {
            VLog.d(LOG_TAG, "android.os.Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
            Notification noti = NotificationUtil.createNotification(getApplicationContext(), pIntentLogin, title, tickerMsg, msg,
                    getResourceId("drawable", "mvaccine_noti_loading_mt"), notifyClearable, showBadge);
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            mNotificationManager.notify(MESSAGE_ID, noti);
            mNotificationManager.cancel(MESSAGE_ID1);
        }
        // With auto clear, message 20 removes the scanning notification 2000 ms later.
        if (notifyAutoClear) {
            mHandler.sendEmptyMessageDelayed(20, 2000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Each download runs on the shared thread-pool executor, so several banner downloads can run
     * in parallel; results come back through onSetBannerImage.
     */
    @Override
    public void onExeBannerDownloadAsyncTask(String bannerType, String[] urlStr) {
        VLog.d(LOG_TAG, "onExeBannerDownloadAsyncTask(Enums,String[])");

        if (bannerListener == null) {
            bannerListener = this;
        }

        new BannerDownloadAsyncTask(getApplicationContext(), bannerType, bannerListener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlStr);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onExeBannerDownloadAsyncTask(String bannerType, String urlStr) {
        if (bannerListener == null) {
            bannerListener = this;
        }

        VLog.d(LOG_TAG, "onExeBannerDownloadAsyncTask(Enums,String)");
        new BannerDownloadAsyncTask(getApplicationContext(), bannerType, bannerListener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlStr);
    }

    /**
     * Only the bottom banner type is handled. When the saved count is at least 1 and the bitmaps
     * match the global banner list in size, it walks the banners in a circle starting one past the
     * last saved top index, skips those whose target app is installed, adds up to the count, and
     * hides the area if none was added.
     */
    @Override
    public void onSetBannerImage(String bannerType, List<Bitmap> bm) {
        if (bm == null || bm.size() < 1)
            return;

        switch (bannerType) {
            case "BANNER_MAIN_BTM":
                VLog.d(LOG_TAG, "BANNER_MAIN_BTM onSetBannerImage() ");

                LinearLayout mainBtmBannerWrapper = (LinearLayout) findViewById(getResourceId("id", "mainBtmBannerWrapper"));
                LinearLayout serviceTitleLayout = (LinearLayout) findViewById(getResourceId("id", "serviceTitleLayout"));
                mainBtmBannerWrapper.setVisibility(View.VISIBLE);
                serviceTitleLayout.setVisibility(View.VISIBLE);

                if (MVaccinePreferences.getBtmBannerCnt(getApplicationContext()) >= 1
                        && Global.mainBtmBanners.size() == bm.size()) {

                    int cnt = 0;
                    // For example, with 3 bitmaps and a saved top index of 1 the walk starts at 2
                    // and visits 2, 0, 1.
                    int lastBtmBannerTopNum = getBtmBannerTopNum(bm.size());
                    int bannerNum = lastBtmBannerTopNum;

                    do {
                        if (MvaccineUtil.isBannerUrlPkgInstalled(getApplicationContext(), Global.mainBtmBanners.get(bannerNum).getUrl()) == false) {
                            Bitmap bm2 = (Bitmap) bm.get(bannerNum);
                            final MainBottomBanner bnrInfo = Global.mainBtmBanners.get(bannerNum);
                            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                                    getResourceId("layout", "mvaccine_bottom_banner_layout"), null);
                            TextView btmBannerTitle = (TextView) layout.findViewById(getResourceId("id", "btmBannerTitle"));
                            TextView btmBannerMsg = (TextView) layout.findViewById(getResourceId("id", "btmBannerMsg"));
                            ImageView btmBannerIv = (ImageView) layout.findViewById(getResourceId("id", "btmBannerIv"));

                            btmBannerIv.setClipToOutline(true);

                            btmBannerTitle.setText(bnrInfo.getTitle());
                            btmBannerMsg.setText(bnrInfo.getContent());
                            btmBannerIv.setImageBitmap(bm2);
                            layout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Targets containing "market:" open the store; all others open
                                    // as a web page.
                                    if (bnrInfo.getUrl().contains("market:")) {
                                        MvaccineUtil.launchMarket(getApplicationContext(), bnrInfo.getUrl());
                                    } else {
                                        MvaccineUtil.launchWebpage(getApplicationContext(), bnrInfo.getUrl());
                                    }
                                }
                            });
                            mainBtmBannerWrapper.addView(layout);
                            cnt++;
                        }

                        // Saves bannerNum as the top index while exactly one banner has been
                        // added; getBtmBannerTopNum starts one past it next time.
                        if (cnt == 1) {
                            MVaccinePreferences.setLastBtmBannerTopNum(getApplicationContext(), bannerNum);
                        }

                        if (cnt >= MVaccinePreferences.getBtmBannerCnt(getApplicationContext())) {
                            break;
                        }

                        bannerNum++;
                        // Wraps to 0, and the loop ends once it is back at the start index, so
                        // each banner is visited at most once.
                        if (bannerNum >= bm.size())
                            bannerNum = 0;

                    } while (bannerNum != lastBtmBannerTopNum);

                    if (cnt < 1) {

                        mainBtmBannerWrapper.setVisibility(View.GONE);
                        serviceTitleLayout.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Returns the saved top index plus one, wrapping to 0 past the last position. For example,
     * with size 3 a saved 1 gives 2 and a saved 2 gives 0.
     */
    private int getBtmBannerTopNum(int makedListSize) {

        int topNum = 0;

        if (MVaccinePreferences.getLastBtmBannerTopNum(getApplicationContext()) + 1 > makedListSize - 1) {
            topNum = 0;
        } else {
            topNum = MVaccinePreferences.getLastBtmBannerTopNum(getApplicationContext()) + 1;
        }

        return topNum;
    }

    /**
     * Resumes a paused scan off the main thread, for the "no" button of the stop dialog.
     */
    class ScanResumeThread extends Thread {
        @Override
        public void run() {
            if (scanner != null)
                scanner.resumeScan();
        }
    }

    /**
     * Called just before the rooting check. When the site's license file is present, checks out
     * and passes the double check, a non-empty options string that lacks "SCANROOTING" in any case
     * turns the rooting scan off. Failures at any step leave scanRooting as it was.
     */
    private void setRslOptions() {
        if ( !useRSLiense )    return;

        VLog.d(LOG_TAG, "setRslOptions()");
        try {
            String rslPath = getFilesDir().getAbsolutePath() + "/" + Util.getSiteID() + ".rsl";
            File rslFile = new File(rslPath);
            if (rslFile.exists()) {
                String options = null;
                RSLicenseChecker rslc = RSLicenseChecker.getInstance(getApplicationContext());
                String lic_str = MvaccineUtil.convertStreamToString(rslFile);
                int res = -1;

                res = rslc.checkLicenseData(lic_str);
                if (res < 0) {
                    return;
                }

                if (rslc.doubleCheckLicense()) {
                    options = rslc.getSchema_Options();
                    VLog.d(LOG_TAG, "RSL Options : " + options);

                    if (options != null && options.length() > 0 && scanRooting) {
                        if (!options.toUpperCase().contains("SCANROOTING")) {
                            scanRooting = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
