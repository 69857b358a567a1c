/*
 * Drives an on-device malware scan screen: it reads options from the launching Intent, optionally
 * updates the pattern and engine, checks for rooting and remote-control connections, scans
 * installed packages with an optional heuristic pass, then opens a result screen or finishes with
 * a result code. onCreate starts MainThread, which holds a static lock while it calls update() and
 * then scan(). Scanner callbacks and the worker post numbered messages to the handler, which
 * updates views and shows dialogs on the UI thread. Dialog buttons steer the worker through shared
 * fields that it polls in sleep loops, and detections are kept in a static DBManager.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.mVaccine.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.MvaccineUtil;
import com.WellaVik.mVaccine.webs.util.ProgressWheel;
import com.dalleria.license.RSLicenseChecker;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.ScanResultListener;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class ScanActivity extends Activity {
    private static String LOG_TAG = ScanActivity.class.getSimpleName();

    /**
     * Request code used by goLog when it starts ResultLogActivity; onActivityResult copies that
     * screen's result code as this activity's own and then finishes.
     */
    public static final int REQUEST_CODE = 777;

    /**
     * Static, so every instance shares it: MainThread holds it from before the update check until
     * scan() returns or throws, so a second scan thread waits until the first one is done.
     */
    static ReentrantLock gScanThreadLock = new ReentrantLock();

    /**
     * Three rooting-response modes read from the Intent. When rooting is found, scan() checks them
     * in the order exit, yes-or-no, yes. onCreate turns on yes-or-no when rooting scanning is on
     * and none of the three is set.
     */
    private boolean rootingExitApp = false;
    private boolean rootingYesOrNo = false;
    private boolean rootingYes = false;

    private boolean showUpdate;

    private boolean updatePattern;
    private boolean updateEngine;

    private boolean scanRooting;
    private boolean scanPhishing;
    private boolean scanPackage;

    /**
     * Bit flags from the rooting_internal_check extra, copied to the JNI layer's checkSUFile
     * before the rooting scan. Bit 0x02 makes onCreate bind the isolated service and lets scan()
     * turn a clean result into 3 when that service detects something. For example, a value of 3
     * has that bit set and a value of 1 does not.
     */
    private int elfRootingCheck = 0;

    private boolean scanHeuristic = false;

    private boolean isChecktargetType = false;

    private boolean showLicense;
    private boolean showRooting = false;
    private boolean showtoast = true;
    private boolean showwarning = true;
    private boolean isFgOrBg;

    private boolean useBlackAppCheck;
    private boolean showBlackAppName;

    /**
     * Cleared in onCreate on a 64-bit build even when the Intent asks for it. When it stays true
     * it also sets Global.bDualEngine, adds the dual count in brackets to the infected label, and
     * makes scan() use the dual-engine package scan.
     */
    private boolean useDualEngine = false;

    private String dualEngineUpdateUrl = "";

    private int dualEngineUpdateUrlType = 1;

    private int dualEngineScanType = 1;

    private String updateUrl = "";

    private boolean canUpdate = false;

    private boolean canUpdatePattern = false;

    private boolean canUpdateEngine = false;
    /**
     * True between OnScanStart and OnScanEnd; the stop button opens the stop dialog only while
     * this is set.
     */
    private boolean isStartScan = false;

    /**
     * Set while the stop-confirmation dialog is open, so a second press of the stop button does
     * not open another one.
     */
    private boolean isStopPopup = false;

    /**
     * Set when the user confirms stopping. OnScanEnd then skips posting message 97, and the
     * dual-engine wait loop in scan() exits.
     */
    private boolean isForceStop = false;

    /**
     * Handshake between the worker thread and the rooting dialogs: scan() sets HOLDING and sleeps
     * in one-second steps until a dialog button sets KEEP_SCANNING or TERMINATE.
     */
    private int rootFlag = 0;

    private static final int ROOT_FLAG_HOLDING = 0;
    private static final int ROOT_FLAG_KEEP_SCANNING = 1;
    private static final int ROOT_FLAG_TERMINATE = 2;

    /**
     * Mirrors isStopPopup for the dual-engine wait loop in scan(), which must not resume the
     * scanner while the stop dialog is still open.
     */
    private boolean isShowStopDialog = false;

    String patternVersion = "";
    String engineVersion = "";
    private String dualengineVersion = "";
    private String packageName;
    private String virusName;
    private int checkCount;
    private int virusCount;
    private int virusDualCount;
    private int totalCount;
    private String check_code;
    String rootingAppName = "";
    /**
     * State of the background-job stop dialog built in message 0. bStopDialogShow limits it to one
     * showing, stopDialogTime counts one-second ticks of message 100, and stopButtonPress ends the
     * countdown.
     */
    boolean bStopDialogShow = false;
    Dialog stopDialog = null;
    private TextView textStopDescription = null;
    int stopDialogTime = 0;
    boolean stopButtonPress = false;

    private Button stopButton = null;

    /**
     * When true, message 0 opens a stop dialog once the scan has run longer than three seconds and
     * is less than 90 percent done. onCreate turns it off when the dual engine runs in the
     * background.
     */
    boolean backgroundJobForLongTime = false;

    boolean dualEngineBackground = false;

    /**
     * Passed to the JNI layer as the rooting delay-exit time just before the rooting scan.
     */
    private int rooting_DelayExit = 0;

    boolean hide_stop_button = false;

    private boolean uploadMalware = false;
    private String uploadMalwareUrl = "";
    private boolean connectMobile = false;
    private boolean useLicenseServer = false;
    private String licenseServerUrl = "";

    private boolean useStopDialog;

    private long startTime;

    ProgressWheel progress;

    private String targetType;
    private String checkPath;

    private TextView textCheckPath;

    private TextView textCheckCount;
    private TextView textVirusCount;
    private TextView textPatternVersion;

    private Button scanStopButton;

    private ProgressDialog pdialog;

    /**
     * Static and created only when still null, so every instance shares the same database handle.
     * onDestroy closes it.
     */
    private static DBManager dbManager;

    private boolean v_so = true;

    private boolean useRSLiense = false;

    /**
     * Static callback set through SetScanListener. Messages 16 and 97 pass it the refreshed
     * detection list, but only when that list is not empty.
     */
    private static ScanResultListener scanResultListener;

    private boolean resultMode = false;

    private boolean checkRemoteDetect;

    /**
     * list holds result rows: first the heuristic detections, later the refreshed database list
     * that decides whether the result screen opens. listMap records infected package names so the
     * heuristic pass does not add a second row for them.
     */
    private ArrayList<Map> list;
    private Map listMap;
    private SmartMedicScannerImpl scanner;
    private AlertDialog sredialog;
    private AlertDialog stdialog;

    /**
     * Static setter, so the listener applies to whichever instance next completes a scan; set it
     * before the activity starts.
     */
    public static void SetScanListener(ScanResultListener scanResultListener) {
        ScanActivity.scanResultListener = scanResultListener;
    }

    /**
     * Resets the three counters to their bare resource labels; message 0 later appends the current
     * values to the same strings.
     */
    private void setEditDefaultLable() {
        textCheckPath.setText(getString(getResourceId("string", "mv_path")));
        textCheckCount.setText(getString(getResourceId("string", "mv_count")));
        textVirusCount.setText(getString(getResourceId("string", "mv_infected")));
    }

    /**
     * Debug aid only: with Global.debug on it logs and toasts the screen size in pixels, otherwise
     * it does nothing.
     */
    void DeviceInfo() {
        DisplayMetrics mDisplayMetrics = this.getBaseContext().getResources().getDisplayMetrics();
        int nWidth = mDisplayMetrics.widthPixels;
        int nHeight = mDisplayMetrics.heightPixels;
        if (Global.debug) Log.d("jdoe", "nWidth = " + nWidth + " / nHeight = " + nHeight);
        if (Global.debug) Toast.makeText(this.getBaseContext(), "nWidth = " + nWidth + " / nHeight = " + nHeight, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation is read from the system-wide configuration to pick the portrait or
        // landscape layout; onConfigurationChanged makes the same choice again later.
        Configuration config = Resources.getSystem().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 세로
            setContentView(getResourceId("layout", "mvaccine_layout"));
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 가로
            setContentView(getResourceId("layout", "mvaccine_layout_land"));
        }

        // dbManager is static, so it is shared by every instance of this activity. The list is
        // cleared on each create unless a scan is running, so results from an earlier run do not
        // carry over.
        if (dbManager == null) {
            dbManager = DBManager.getInstance(getApplicationContext(), "MVCSM.db", null, 2);
        }
        if (!CommonUtil.isRunFromScanActivity && !CommonUtil.isRunFromBackgroundScanActivity) dbManager.deleteVList();

        CommonUtil.isRunFgOrBg = true;

        Intent requestIntent = getIntent();
        // The v_so extra defaults to true and is copied into a static engine field before
        // initInternal runs.
        v_so = requestIntent.getBooleanExtra("v_so", true);
        SmartMedic.vSo = v_so;

        SmartMedic.uesRSLicense = useRSLiense;
        // Initialisation errors are only printed. Whether the native library loaded is checked
        // next, and if it did not, the activity finishes at once with result code 1000.
        try {
            SmartMedic.initInternal(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        VLog.d(LOG_TAG, "lib ver : 393.2316");
        if (!SmartMedicJni.loaded) {
            this.setResult(1000);
            finish();
            return;
        }

        // The updater is built before the extras are read so that updateUrl can be applied to it
        // below. Message 0 also reads the pattern and engine versions from it.
        updater = new SmartMedicUpdaterImpl(this);

        // The stop button starts disabled and silent; message 0 or 1 enables it when the first
        // progress arrives. A click opens the stop dialog only while a scan is running and no stop
        // dialog is already open.
        scanStopButton = (Button) findViewById(getResourceId("id", "smartmedicScanStopButton"));
        scanStopButton.setEnabled(false);
        scanStopButton.setFocusable(false);
        scanStopButton.setClickable(false);
        scanStopButton.setSoundEffectsEnabled(false);

        scanStopButton.setOnClickListener(new View.OnClickListener() {
                                              public void onClick(View v) {
                                                  if (isStartScan && !isStopPopup) {
                                                      showScanStopDialog();
                                                  }
                                              }
                                          }
        );

        textCheckPath = (TextView) findViewById(getResourceId("id", "smartmedicTextCheckPath"));
        textCheckCount = (TextView) findViewById(getResourceId("id", "smartmedicTextCheckCount"));
        textVirusCount = (TextView) findViewById(getResourceId("id", "smartmedicTextVirusCount"));
        textPatternVersion = (TextView) findViewById(getResourceId("id", "textPatternVersion"));

        // Every option comes from an Intent extra with a default. getStringExtra returns null when
        // an extra is absent, so the URL fields can be null and are checked before use.
        connectMobile = requestIntent.getBooleanExtra("connect_mobile", false);
        showUpdate = requestIntent.getBooleanExtra("show_update", true);
        updatePattern = requestIntent.getBooleanExtra("update_pattern", true);
        updateEngine = requestIntent.getBooleanExtra("update_engine", true);

        scanRooting = requestIntent.getBooleanExtra("scan_rooting", true);
        scanPhishing = requestIntent.getBooleanExtra("scan_phishing", true);

        elfRootingCheck = requestIntent.getIntExtra("rooting_internal_check", 0);

        scanPackage = requestIntent.getBooleanExtra("scan_package", true);
        scanHeuristic = requestIntent.getBooleanExtra("scan_heuristic", false);

        isChecktargetType = requestIntent.getBooleanExtra("target_type", false);

        showLicense = requestIntent.getBooleanExtra("show_license", true);

        showRooting = requestIntent.getBooleanExtra("show_rooting", false);

        rootingExitApp = requestIntent.getBooleanExtra("rootingexitapp", false);
        rootingYesOrNo = requestIntent.getBooleanExtra("rootingyesorno", false);
        rootingYes = requestIntent.getBooleanExtra("rootingyes", false);


        check_code = requestIntent.getStringExtra("check_code");
        isFgOrBg = requestIntent.getBooleanExtra("isFgOrBg", true);

        useBlackAppCheck = requestIntent.getBooleanExtra("useBlackAppCheck", true);

        showBlackAppName = requestIntent.getBooleanExtra("showBlackAppName", true);

        showtoast = requestIntent.getBooleanExtra("show_toast", true);
        showwarning = requestIntent.getBooleanExtra("show_warning", true);

        useDualEngine = requestIntent.getBooleanExtra("useDualEngine", false);

        backgroundJobForLongTime = requestIntent.getBooleanExtra("backgroundJobForLongTime", false);

        useStopDialog = requestIntent.getBooleanExtra("useStopDialog", true);

        uploadMalware = requestIntent.getBooleanExtra("upload_malware", false);

        uploadMalwareUrl = requestIntent.getStringExtra("upload_malware_url");

        useLicenseServer = requestIntent.getBooleanExtra("use_license_server", false);

        licenseServerUrl = requestIntent.getStringExtra("license_server_url");

        dualEngineBackground = requestIntent.getBooleanExtra("dualEngineBackground", true);

        dualEngineUpdateUrl = requestIntent.getStringExtra("dualEngineUpdateUrl");

        dualEngineUpdateUrlType = requestIntent.getIntExtra("dualEngineUpdateUrlType", 1);

        dualEngineScanType = requestIntent.getIntExtra("dualEngineScanType", 1);

        rooting_DelayExit = requestIntent.getIntExtra("rooting_delay_time", 0);

        checkRemoteDetect = requestIntent.getBooleanExtra("check_remote", false);

        // When updateUrl is absent, the updater keeps whatever URL it was constructed with.
        updateUrl = requestIntent.getStringExtra("updateUrl");
        if (updateUrl != null) {
            updater.setUrl(updateUrl);
        }

        Context context = getApplicationContext();
        // A 64-bit build is detected in one of two ways. If native libraries are extracted, the
        // 64-bit engine file must exist in the library directory; otherwise Util.is64bit decides.
        // Either way, a true result turns the dual engine off.
        boolean is_ext_lib_option = Util.checkExtractNatvieLibsOption(getApplicationContext());
        if ((is_ext_lib_option)?
                new java.io.File(MvaccineUtil.getLibraryDir(context) + "/libbdavsdk64.so").exists() :
                Util.is64bit(getApplicationContext())) {
            useDualEngine = false;
            VLog.d(LOG_TAG, "arm64 lib exist");
        }

        // When dual engine and background are both requested, the long-background-job stop dialog
        // is disabled, so only the dual-engine background path applies; the first assignment
        // leaves dualEngineBackground as it already was.
        if (useDualEngine && backgroundJobForLongTime && dualEngineBackground) {
            dualEngineBackground = true;
            backgroundJobForLongTime = false;
        }

        if (useDualEngine) {
            Global.bDualEngine = true;
        }
        // hide_stop_button hides the button here and in onConfigurationChanged, and it keeps
        // message 0 from enabling the button.
        hide_stop_button = requestIntent.getBooleanExtra("hide_stop_button", false);

        Global.bShowToast = showtoast;
        Global.bShowWarning = showwarning;

        // The isolated service is bound only when rooting scanning is on and bit 0x02 is set.
        // Binding completes asynchronously, so scan() checks isolServiceBound before it uses the
        // service.
        if (scanRooting && ((elfRootingCheck & 0x02) == 0x02)) {
            MvaccineUtil.bindIsolService(getApplicationContext(), mIsolatedServiceConnection);
        }

        VLog.d(LOG_TAG, "showUpdate : " + showUpdate);
        VLog.d(LOG_TAG, "updatePattern : " + updatePattern);
        VLog.d(LOG_TAG, "updateEngine : " + updateEngine);

        VLog.d(LOG_TAG, "scanRooting : " + scanRooting);
        VLog.d(LOG_TAG, "elfRootingCheck : " + elfRootingCheck);
        VLog.d(LOG_TAG, "scanPackage : " + scanPackage);
        VLog.d(LOG_TAG, "scanHeuristic : " + scanHeuristic);
        VLog.d(LOG_TAG, "isChecktargetType : " + isChecktargetType);

        VLog.d(LOG_TAG, "showLicense : " + showLicense);
        VLog.d(LOG_TAG, "showRooting : " + showRooting);

        VLog.d(LOG_TAG, "isFgOrBg : " + isFgOrBg);
        VLog.d(LOG_TAG, "useBlackAppCheck : " + useBlackAppCheck);
        VLog.d(LOG_TAG, "showBlackAppName : " + showBlackAppName);
        VLog.d(LOG_TAG, "showtoast : " + showtoast);
        VLog.d(LOG_TAG, "showwarning : " + showwarning);
        VLog.d(LOG_TAG, "uploadMalware : " + uploadMalware);
        VLog.d(LOG_TAG, "uploadMalwareUrl : " + uploadMalwareUrl);
        VLog.d(LOG_TAG, "useDualEngine : " + useDualEngine);
        VLog.d(LOG_TAG, "backgroundJobForLongTime : " + backgroundJobForLongTime);
        VLog.d(LOG_TAG, "dualEngineBackground : " + dualEngineBackground);
        VLog.d(LOG_TAG, "v_so : " + v_so);

        // A missing or empty check_code becomes "A1". The value is passed to the result screen and
        // used when heuristic detections are written to file.
        if ((check_code == null) || (check_code.equals(""))) check_code = "A1";

        if (hide_stop_button) {
            scanStopButton.setVisibility(View.GONE);
        }
        // If rooting scanning is requested without any response mode, the yes-or-no prompt becomes
        // the default, so a detection still reaches a dialog.
        if (scanRooting && !rootingExitApp && !rootingYesOrNo && !rootingYes) {
            rootingYesOrNo = true;
        }

        setEditDefaultLable();

        // targetType is handed to scanner.setTargetType in scan(): "R" when the target_type extra
        // is true, "A" otherwise.
        if (isChecktargetType) targetType = "R";
        else targetType = "A";

        // A non-empty virus_name extra skips scanning entirely. The named package is recorded once
        // in the database, and message 97 builds the result screen from the stored list straight
        // away.
        packageName = requestIntent.getStringExtra("package_name");
        virusName = requestIntent.getStringExtra("virus_name");
        if ((virusName != null) && (!"".equals(virusName))) {
            if (!dbManager.checkVList(packageName)) {
                dbManager.insertVList("PA", packageName, virusName, "N");
            }
            handler.sendEmptyMessage(97);
        } else {
            // Otherwise the progress wheel starts at 0%. These CommonUtil flags mark a scan
            // already in progress (MainThread sets the first one), so a launch during a scan only
            // shows a toast and finishes with 1000 instead of starting another MainThread.
            progress = (ProgressWheel) findViewById(getResourceId("id", "progress"));
            progress.setText("0%");
            if (CommonUtil.isRunFromScanActivity || CommonUtil.isRunFromBackgroundScanActivity) {
                Toast.makeText(this, getString(getResourceId("string", "mv_mVaccineScanning")), Toast.LENGTH_SHORT).show();
                setResult(1000);
                finish();
            } else {
                new MainThread().start();
            }
        }
    }

    /**
     * Only REQUEST_CODE is handled: the result screen's code is passed unchanged to this
     * activity's caller and this screen closes. Other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        if (Global.debug) Log.d(LOG_TAG, "scanActivityresultCode :" + resultCode);
        if (Global.debug) Log.d(LOG_TAG, "scanActivityrequestCode :" + requestCode);
        switch (requestCode) {
            case REQUEST_CODE:
                setResult(resultCode);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Opens ResultLogActivity with whether the user stopped the scan, the check code, the
     * foreground/background flag and the phishing option. Its result comes back through
     * onActivityResult.
     */
    private void goLog(boolean isForceStop) {
        if (Global.debug) Log.d(LOG_TAG, "goLog()");

        Intent intent = new Intent(this, ResultLogActivity.class);
        intent.putExtra("isScanStop", isForceStop);
        intent.putExtra("check_code", check_code);
        intent.putExtra("isFgOrBg", isFgOrBg);
        intent.putExtra("scan_phishing", scanPhishing);

        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The lifecycle overrides below only log when Global.debug is on and call through to the
     * superclass.
     */
    protected void onRestart() {
        if (Global.debug) Log.d("SmartMedic", "Scan Activity onRestart");
        super.onRestart();
        return;
    }

    protected void onStart() {
        if (Global.debug) Log.d("SmartMedic", "Scan Activity onStart");
        super.onStart();
        return;
    }

    protected void onStop() {
        if (Global.debug) Log.d(LOG_TAG, "Scan Activity onStop");
        super.onStop();
        return;
    }

    protected void onResume() {
        if (Global.debug) Log.d("SmartMedic", "Scan Activity onResume");
        super.onResume();
        return;
    }

    /**
     * Pausing also turns off the activity transition animation.
     */
    protected void onPause() {
        if (Global.debug) Log.d("SmartMedic", "Scan Activity onPause");
        super.onPause();
        overridePendingTransition(0, 0);
        return;
    }

    /**
     * Dismisses sdialog, pdialog and stopDialog and closes the shared database. It unbinds the
     * isolated service only while isolServiceBound is set, because unbinding a connection that is
     * not registered throws.
     */
    protected void onDestroy() {
        if (sdialog != null) sdialog.dismiss();
        if (pdialog != null) pdialog.dismiss();
        if (stopDialog != null) stopDialog.dismiss();
        if (dbManager != null) dbManager.closeDatabase();
        if (mIsolatedServiceConnection != null && isolServiceBound) {
            getApplicationContext().unbindService(mIsolatedServiceConnection);
        }
        super.onDestroy();
    }

    /**
     * Overridden without calling the superclass, so the back key does nothing. The screen closes
     * only through the stop dialog, a result dialog or a finished scan.
     */
    public void onBackPressed() {
        if (Global.debug) Log.d(LOG_TAG, "Scan Activity onBackPressed");
    }

    /**
     * Adds the APK path, its size in bytes taken from the file channel, and the display label to
     * the given map, keyed by its packageName entry. Any failure, such as a package that is no
     * longer installed, is printed, and the map is returned with whatever was filled in.
     */
    Map loadBaseInfo(Map map) {
        String packageName = (String) map.get("packageName");
        try {
            ApplicationInfo afi = getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
            map.put("appFilepath", afi.sourceDir);
            map.put("appSize", String.valueOf((new FileInputStream(afi.sourceDir)).getChannel().size()));
            map.put("appLabel", afi.loadLabel(getPackageManager()).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    private SmartMedicUpdater updater;

    /**
     * Runs on the worker thread and reaches the UI only through handler messages: 10 creates the
     * update progress dialog, progress arrives as bundles with update_percent, and 11 dismisses
     * the dialog. It relies on canUpdate, canUpdatePattern and canUpdateEngine, which MainThread
     * sets just before calling it.
     */
    private void update() {
        VLog.d(LOG_TAG, "update start");
        if (showUpdate && canUpdate) handler.sendEmptyMessage(10);

        updater.setHandler(handler);
        // The dual engine is updated whenever it is enabled, regardless of the version checks,
        // with its own progress dialog opened and closed around the call.
        if (useDualEngine) {
            handler.sendEmptyMessage(10);
            updater.updateDualEngine();
            handler.sendEmptyMessage(11);
        }
        // A missing network only prints the exception; the dialog is still dismissed afterwards.
        if (canUpdatePattern) {
            try {
                updater.updatePattern();
            } catch (NetworkNotAvailableException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(11);
        }

        if (canUpdateEngine) {
            try {
                updater.updateEngine();
            } catch (NetworkNotAvailableException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(11);
        }

        // This final dismiss pairs with message 10 sent at the start when an update was shown.
        if (showUpdate && canUpdate) handler.sendEmptyMessage(11);

        try {
            // When nothing needed updating, toast 13 is shown for the pattern option and toast 9
            // for the engine option, unless the last network response code was "404". Any
            // exception here is only printed.
            if (!canUpdate) {
                if (showUpdate && updatePattern && !Util.getNetworkResponseCode().equals("404")) {
                    handler.sendEmptyMessage(13);
                }
                if (showUpdate && updateEngine && !Util.getNetworkResponseCode().equals("404")) {
                    handler.sendEmptyMessage(9);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        VLog.d(LOG_TAG, "update end");
    }

    /**
     * Runs on the worker thread after update(). The steps run in order: an optional remote-control
     * check, installing the scanner listener, verifying the DB file, the rooting check and its
     * dialog handshake, then the package scan and the heuristic scan. Each early return leaves the
     * UI to the dialog or result message it posted.
     */
    private void scan() {
        scanner = new SmartMedicScannerImpl(this);

        // Any remote-control connection found posts message 200, whose dialog finishes with 1250,
        // and no scan runs.
        if (checkRemoteDetect) {
            if (ManagerController.checkRmControl(getApplicationContext(), true, false).size() > 0) {
                VLog.d(LOG_TAG, "Remote Control conntection Detected!!!");
                handler.sendEmptyMessage(200);
                return;
            }
        }
        // The callbacks update shared counters on the scanner's thread and post message 0 (package
        // pass) or 1 (heuristic pass), so views change only on the UI thread.
        scanner.setListener(new OnScanListener() {
            // Remembers the type of the running pass so OnScanEnd knows which completion rule
            // applies.
            private String scanType;

            // Counters reset at the start of each pass, so progress restarts from 0. A "PA" pass
            // replaces list and listMap. An "HA" pass keeps them, so packages flagged by the
            // package pass stay excluded from the heuristic rows.
            @Override
            public void OnScanStart(String scanType, int totalCount) {
                if (Global.debug) Log.d(LOG_TAG, "OnScanStart : " + scanType + "(" + totalCount + ")");

                isStartScan = true;
                isForceStop = false;

                this.scanType = scanType;

                ScanActivity.this.totalCount = totalCount;
                ScanActivity.this.checkCount = 0;
                ScanActivity.this.virusCount = 0;
                ScanActivity.this.virusDualCount = 0;
                ScanActivity.this.checkPath = null;
                if (scanType.equals("PA")) {
                    list = new ArrayList<Map>();
                    listMap = new HashMap();
                    handler.sendEmptyMessage(0);
                } else if (scanType.equals("HA")) {
                    if (list == null) list = new ArrayList<Map>();
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void OnScanRooting(boolean isDetected) {
                handler.sendEmptyMessage(2);
            }

            // checkCount rises before the system-app test, so system apps advance the progress but
            // post no update and are never recorded. A non-empty name marks a detection, and names
            // containing "avd:" also count as dual-engine hits. For example, three detections of
            // which one carries that marker show 3(1) when the dual engine is on.
            @Override
            public void OnScanPackage(String packageName, String name) {
                checkPath = packageName;
                checkCount++;

                //시스템 앱 스킵
                boolean system = MvaccineUtil.isSystemApp(getApplicationContext().getPackageManager(), packageName);
                if (system) {
                    return;
                }
                if (packageName == null && name == null) return;
                VLog.d(LOG_TAG, "OnScanPacakge : " + packageName + "(" + name + ")");

                if (name.length() > 0) {
                    virusCount++;
                    if (name.contains("avd:"))
                        virusDualCount++;

                    // The database check keeps one row per package even if the engine reports the
                    // same package again.
                    if (!dbManager.checkVList(packageName)) {
                        dbManager.insertVList("PA", packageName, name, "N");
                    }
                    if (listMap == null) listMap = new HashMap();
                    listMap.put(packageName, packageName);
                }
                handler.sendEmptyMessage(0);
            }

            // @Override (no heuristic scan in this engine)
            public void OnScanHeuristic(String packageName, float index) {
                // Scores above 41.0 count as a detection: 41.5 is flagged, 41.0 is not. A flagged
                // package is added only if the package pass did not already record it, and the
                // whole list is rewritten to file after each addition.
                checkPath = packageName;
                checkCount++;
                if (index > 41.0f) {
                    virusCount++;
                    if ((listMap == null) || (!listMap.containsKey(packageName))) {
                        Map map = new HashMap();
                        map.put("scanType", "HA");
                        map.put("packageName", packageName);
                        map.put("index", String.valueOf(index));
                        map.put("check", "N");
                        loadBaseInfo(map);
                        list.add(map);
                        MvaccineUtil.localMapWritetoFile(getApplicationContext(), list, check_code, false);
                    }
                }
                handler.sendEmptyMessage(1);
            }

            // Fires when a pass finishes or is stopped. After a user stop nothing is posted here,
            // because message 16 handles completion. Otherwise the package pass posts 97 only when
            // no heuristic pass follows, and the heuristic pass always posts it, so 97 runs once
            // per scan. The scanner is then paused.
            @Override
            public void OnScanEnd(String scanType) {
                if (Global.debug) Log.d(LOG_TAG, "OnScanEnd : " + scanType);

                if (Global.debug) Log.d(LOG_TAG, "endTime :" + System.currentTimeMillis());

                isStartScan = false;
                VLog.d(LOG_TAG, "OnScanEnd :: isForceStop=" + isForceStop + " , scanType=" + this.scanType);
                if (!isForceStop) {
                    if (this.scanType.equals("PA")) {
                        if (!scanHeuristic) handler.sendEmptyMessage(97);
                    } else if (this.scanType.equals("HA")) {
                        handler.sendEmptyMessage(97);
                    }
                }
                scanner.pauseScan();
            }
        });
        scanner.setTargetType(targetType);


        VLog.d(LOG_TAG, "rooting check start");
        // A failed DB file check posts message 92, whose dialog finishes with 1240, before any
        // rooting or package scan runs.
        boolean verifyDBFile = SmartMedic.verifyDBfile(getApplicationContext(), true);
        if (!verifyDBFile) {
            handler.sendEmptyMessage(92);
            return;
        }
        // Only the paths that post message 95 or 96 leave this at HOLDING; their dialog buttons
        // set it later. Every other path below either sets KEEP_SCANNING or returns.
        rootFlag = ROOT_FLAG_HOLDING;
        if (scanRooting && (rootingExitApp || rootingYesOrNo || rootingYes)) {
            if (showRooting)
                handler.sendEmptyMessage(15);

            // When the result is "4", index 0 of this array is read as the package behind the
            // detection.
            String[] rooting_appname = new String[2];
            SmartMedicJni.checkSUFile = elfRootingCheck;
            SmartMedicJni.Companion.setRootingDelayExitTime(rooting_DelayExit);

            // The result is a numeric string, and it is adjusted below in this order: a result
            // under 1 becomes "3" if the bound isolated service reports a detection; "2" becomes
            // "0" unless Global.checkRootProcess is set; "4" becomes "0" when the app name cannot
            // be resolved.
            String rootingResult = scanner.scanRooting(useBlackAppCheck, rooting_appname);

            if (Integer.parseInt(rootingResult) < 1 && isolServiceBound &&
                    ((elfRootingCheck & 0x02) == 0x02) && MvaccineUtil.checkRootingIsolService(isolServiceBinder)
            ) {
                rootingResult = "3";
            }

            if (!Global.checkRootProcess) {
                if ("2".equals(rootingResult)) {
                    rootingResult = "0";
                }
            }
            if ("4".equals(rootingResult)) {
                rootingAppName = rooting_appname[0];

                if (Global.debug) Log.d(LOG_TAG, "rootingAppPackageName : " + rooting_appname[0]);
                if (rootingAppName == null || rootingAppName == "") {
                    rootingAppName = "";
                } else {
                    rootingAppName = CommonUtil.findRootingAppName(ScanActivity.this, rootingAppName);
                    if (rootingAppName == null) {
                        rootingResult = "0";
                    }
                }
            }

            // The final result is dispatched as follows. Result 3 posts 94 and result 4 posts 93,
            // both ending with 1200. Other positive results follow the first mode that is set:
            // exit (98, ends with 1200), yes-or-no (96) or yes (95). For example, "2" with
            // checkRootProcess set and only rootingYes posts 95, whose button records 1220 and
            // lets the scan continue.
            if (Integer.parseInt(rootingResult) > 0) {
                if (Integer.parseInt(rootingResult) == 3) {
                    handler.sendEmptyMessage(94);
                    return;
                } else if (Integer.parseInt(rootingResult) == 4) {
                    handler.sendEmptyMessage(93);
                    return;
                } else if (rootingExitApp) {
                    handler.sendEmptyMessage(98);
                    return;
                } else if (rootingYesOrNo) {
                    handler.sendEmptyMessage(96);
                } else if (rootingYes) {
                    handler.sendEmptyMessage(95);
                }
            } else {
                rootFlag = ROOT_FLAG_KEEP_SCANNING;
            }
        } else {
            rootFlag = ROOT_FLAG_KEEP_SCANNING;
        }

        // Wait until the rooting dialog decides whether to keep scanning
        while (rootFlag == ROOT_FLAG_HOLDING) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {

            }
        }
        VLog.d(LOG_TAG, "rooting check end");
        // TERMINATE is set only by the yes button of message 96, which has already finished the
        // activity.
        if (rootFlag == ROOT_FLAG_TERMINATE) {
            return;
        }

        // With both package and heuristic scans off, message 5 shows a toast and finishes with
        // 1000, and neither scan branch below runs.
        if (!scanPackage && !scanHeuristic) {
            handler.sendEmptyMessage(5);
        }
        // startTime feeds the elapsed-seconds check in message 0 for the background stop dialog.
        startTime = System.currentTimeMillis();
        if (Global.debug) Log.d("jdoe", "startTime:" + startTime);
        if (scanPackage) {
            // The single engine is called directly. With the dual engine, the scan type is set
            // first. In background mode the worker then loops every 500 ms while the scanner is
            // paused or the stop dialog is open, resuming the scanner itself once the dialog is
            // gone, and it leaves the loop when the user forces a stop.
            if (!useDualEngine) {
                scanner.scanPackage();
            } else {
                scanner.setDualScanType(dualEngineScanType);
                if (dualEngineBackground) {
                    scanner.scanPackageDualEngine();
                    while ((scanner.isPaused() || isShowStopDialog) && !isForceStop) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (scanner.isPaused() && !isShowStopDialog) scanner.resumeScan();
                    }
                    System.currentTimeMillis();
                } else {
                    scanner.scanPackageDualEngine();
                }
            }
        }

        // Holds the heuristic pass back while the scanner reports paused, for example while the
        // stop dialog is open. ScanResumeThread or the dual-engine loop resumes it.
        while (scanner.isPaused()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (scanHeuristic) {
            scanner.scanHeuristic();
        }
    }

    private AlertDialog sdialog;

    /**
     * Called on the UI thread from the stop button; the scan is paused before the dialog appears.
     * Yes stops the scanner, marks a forced stop and posts message 16 to build results from what
     * was found so far. No clears both popup flags and resumes on a separate thread. The dialog
     * cannot be cancelled, so one of the two buttons must be chosen.
     */
    private void showScanStopDialog() {
        isStopPopup = true;
        isShowStopDialog = true;
        if (Global.debug) Log.d(LOG_TAG, "showScanStopDialog");
        if (scanner != null && isStartScan) {
            if (Global.debug) Log.d(LOG_TAG, "scanner :" + scanner);
            if (Global.debug) Log.d(LOG_TAG, "isStartScan :" + isStartScan);
            scanner.pauseScan();
        }
        sdialog = new AlertDialog.Builder(this)
                .setTitle(getString(getResourceId("string", "mv_stop")))
                .setMessage(getString(getResourceId("string", "mv_sure_stop_scan")))
                .setCancelable(false)
                .setPositiveButton(getString(getResourceId("string", "mv_yes")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sdialog.dismiss();
                        if (scanner != null) scanner.stopScan();
                        isForceStop = true;
                        handler.sendEmptyMessage(16);
                    }
                })
                .setNegativeButton(getString(getResourceId("string", "mv_no")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sdialog.dismiss();
                        isStopPopup = false;
                        isShowStopDialog = false;
                        new ScanResumeThread().start();
                    }
                })
                .create();
        if (!isFinishing()) {
            if (sdialog != null) sdialog.show();
        }
    }

    /**
     * Resumes the scanner off the UI thread; the no button of the stop dialog uses it.
     */
    class ScanResumeThread extends Thread {
        public void run() {
            if (scanner != null) {
                scanner.resumeScan();
                if (Global.debug) Log.d(LOG_TAG, "resumeScan : ");
            }
        }
    }

    /**
     * Created with the activity, so it handles messages on the UI thread, and all view and dialog
     * work from the worker and the scanner callbacks passes through here. A message carrying a
     * Bundle is treated only as update progress; all others are dispatched on msg.what.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle b = (Bundle) msg.obj;

            if (b != null) {
                // The update_percent bundles come from the updater through setHandler. The dialog
                // created by message 10 is shown on the first of them.
                if (b.containsKey("update_percent")) {
                    int percent = b.getInt("update_percent");
                    if (!isFinishing()) {
                        if (pdialog != null) {
                            if (!pdialog.isShowing()) pdialog.show();
                            pdialog.setProgress(percent);
                        }
                    }
                }
            } else {
                // Progress of the package pass.
                if (msg.what == 0) {
                    if (!hide_stop_button) {
                        scanStopButton.setEnabled(true);
                        scanStopButton.setFocusable(true);
                        scanStopButton.setClickable(true);
                        scanStopButton.setSoundEffectsEnabled(true);
                    }
                    progressMaxTerm();
                    // Paths of up to 28 characters are shown whole. Longer ones keep the first 10
                    // and last 15 characters around "...", so a 40-character name is shown as 28
                    // characters.
                    String path = "";
                    if (checkPath != null) {
                        if (checkPath.length() <= 28) {
                            path = checkPath;
                        } else if (checkPath.length() >= 15) {
                            path = checkPath.substring(0, 10) + "..." + checkPath.substring(checkPath.length() - 15);
                        } else {
                            path = checkPath;
                        }
                    }
                    textCheckPath.setText(getString(getResourceId("string", "mv_path")) + path);
                    textCheckCount.setText(getString(getResourceId("string", "mv_count")) + checkCount);
                    textPatternVersion.setText(getString(getResourceId("string", "mv_pattern")) + updater.getLocalPatternVersion());

                    if (!useDualEngine)
                        textVirusCount.setText(getString(getResourceId("string", "mv_infected")) + virusCount);
                    else {
                        textVirusCount.setText(getString(getResourceId("string", "mv_infected")) + virusCount + "(" + virusDualCount + ")");
                    }

                    // Versions are read from the updater once, while the cached strings are still
                    // empty, and reused after that.
                    if (patternVersion != null && patternVersion.length() == 0)
                        patternVersion = updater.getLocalPatternVersion();
                    if (engineVersion != null && engineVersion.length() == 0)
                        engineVersion = updater.getLocalEngineVersion();
                    if (useDualEngine && dualengineVersion != null && dualengineVersion.length() == 0)
                        dualengineVersion = updater.getDualEngineDate();

                    // Elapsed whole seconds and percent done decide whether the stop dialog opens.
                    // With 30 of 200 packages checked after 4 seconds, scanLeveltime is 15, so the
                    // dialog opens, and bStopDialogShow keeps it from opening again.
                    int endTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
                    int scanLeveltime = (checkCount * 100) / totalCount;

                    if (backgroundJobForLongTime && !bStopDialogShow && endTime > 3 && scanLeveltime < 90) {
                        if (useStopDialog) {
                            // The dialog neither dims nor blocks the screen behind it. Showing it
                            // starts the message 100 countdown; its button sets stopButtonPress,
                            // which halts that countdown and lets the scan carry on.
                            stopDialog = new Dialog(ScanActivity.this);
                            stopDialog.setContentView(getResourceId("layout", "stopdialog"));
                            stopDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            stopDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                            bStopDialogShow = true;
                            if (!isFinishing()) {
                                stopDialog.show();
                            }
                            textStopDescription = (TextView) stopDialog.findViewById(getResourceId("id", "mVaccineStopDescription"));
                            handler.sendEmptyMessageDelayed(100, 1000);

                            stopButton = (Button) stopDialog.findViewById(getResourceId("id", "buttonStopNo"));
                            stopButton.setEnabled(true);
                            stopButton.setFocusable(true);
                            stopButton.setClickable(true);
                            stopButton.setSoundEffectsEnabled(true);
                            stopButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    stopButtonPress = true;
                                    stopDialog.dismiss();
                                    stopDialog = null;
                                }
                            });
                        } else {
                            // Without the dialog, stopButtonPress is set directly and no countdown
                            // is started.
                            stopButtonPress = true;
                        }
                    }
                } else if (msg.what == 1) {
                    // Progress of the heuristic pass: the same path shortening and counts as
                    // message 0, but with fixed Korean labels instead of string resources, and the
                    // stop button is enabled even when hide_stop_button is set.
                    scanStopButton.setEnabled(true);
                    scanStopButton.setFocusable(true);
                    scanStopButton.setClickable(true);
                    scanStopButton.setSoundEffectsEnabled(true);
                    progressMaxTerm();
                    String path = "";
                    if (checkPath != null) {
                        if (checkPath.length() <= 28) {
                            path = checkPath;
                        } else if (checkPath.length() >= 15) {
                            path = checkPath.substring(0, 10) + "..." + checkPath.substring(checkPath.length() - 15);
                        } else {
                            path = checkPath;
                        }
                    }
                    textCheckPath.setText("검사경로 : " + path);
                    textCheckCount.setText("검사파일수 : " + checkCount);
                    if (!useDualEngine)
                        textVirusCount.setText("위험 발견 수 : " + virusCount);
                    else {
                        textVirusCount.setText("위험 발견 수 : " + virusCount + "(" + virusDualCount + ")");
                    }
                    textPatternVersion.setText("패턴 버전 : " + updater.getLocalPatternVersion());
                } else if (msg.what == 2) {
                } else if (msg.what == 3) {
                    scanStopButton.setEnabled(true);
                } else if (msg.what == 4) {
                    // Warning dialog with fixed Korean text; its only button sets scanPackage to
                    // true.
                    AlertDialog dialog = new AlertDialog.Builder(ScanActivity.this)
                            .setTitle("경고")
                            .setMessage("패키지 검사나 휴레스틱 검사가 둘다 설정되지 않았음으로 패키지 검사가 수행됩니다.")
                            .setCancelable(false)
                            .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    scanPackage = true;
                                }
                            })
                            .create();
                    if (!isFinishing()) {
                        if (dialog != null) dialog.show();
                    }
                } else if (msg.what == 5) {
                    // Neither scan is enabled: a toast, then the screen closes with 1000.
                    Global.ToastMessage(getBaseContext(), 5);
                    ScanActivity.this.setResult(1000);
                    finish();
                } else if (msg.what == 9) {
                    // Messages 9, 13, 14 and 15 pass their own number to Global.ToastMessage.
                    Global.ToastMessage(getBaseContext(), 9);
                } else if (msg.what == 10) {
                    // Creates the horizontal update dialog without showing it; the first
                    // update_percent bundle shows it.
                    pdialog = new ProgressDialog(ScanActivity.this);
                    pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pdialog.setMessage(getString(getResourceId("string", "mv_msg_updateprogress")));
                } else if (msg.what == 11) {
                    // Closes whichever progress dialog is current, the update one or the license
                    // one.
                    if (pdialog != null) {
                        if (!isFinishing()) pdialog.dismiss();
                    }
                } else if (msg.what == 12) {
                    // A spinner shown while MainThread sleeps for one second when show_license is
                    // set; message 11 closes it afterwards.
                    pdialog = new ProgressDialog(ScanActivity.this);
                    pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pdialog.setMessage(getString(getResourceId("string", "mv_check_license")));
                    if (!isFinishing() && pdialog != null) {
                        pdialog.show();
                    }
                } else if (msg.what == 13) {
                    Global.ToastMessage(getBaseContext(), 13);
                } else if (msg.what == 14) {
                    Global.ToastMessage(getBaseContext(), 14);
                } else if (msg.what == 15) {
                    Global.ToastMessage(getBaseContext(), 15);
                } else if (msg.what == 16) {
                    // Completion after a user stop. Detections are reloaded from the database and
                    // refreshed for three uses: an upload thread when an upload URL is set, the
                    // registered listener, and the list that decides the next screen, which
                    // includes phishing entries only when scan_phishing is on. A non-empty list
                    // opens the result screen with isScanStop true; an empty one finishes with
                    // 1230.
                    PackageManager pm = getApplicationContext().getPackageManager();
                    if (uploadMalware && (uploadMalwareUrl != null && !uploadMalwareUrl.equalsIgnoreCase(""))) {
                        ArrayList<Map> renewedList = dbManager.renewalVList(getPackageManager(), dbManager.getVList());

                        if (renewedList != null && renewedList.size() > 0) {
                            MvaccineUtil.SendMalwareThread sendMalwareThread = new MvaccineUtil.SendMalwareThread(getApplicationContext(), uploadMalwareUrl, (ArrayList) renewedList);
                            sendMalwareThread.start();
                        }
                    }
                    if (scanResultListener != null) {
                        ArrayList<Map> renewedList = dbManager.renewalVList(pm, dbManager.getVList());
                        if (renewedList != null && renewedList.size() > 0) {
                            scanResultListener.onScanComplete((ArrayList) renewedList);
                        }
                    }

                    if (scanPhishing) {
                        list = dbManager.renewalVList(pm, dbManager.getVList());
                    } else {
                        list = dbManager.renewalVList(pm, dbManager.getMalwareList());
                    }

                    if (list != null && list.size() >= 1) {
                        goLog(isForceStop);
                    } else {
                        setResult(1230);
                        finish();
                    }
                } else if (msg.what == 92) {
                    // Shown when the DB file check in scan() fails; finishes with 1240.
                    String message = getString(getResourceId("string", "mv_msg_rootingdbfail"));

                    AlertDialog dialog = new AlertDialog.Builder(ScanActivity.this)
                            .setTitle(getString(getResourceId("string", "mv_title_rootscan")))
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(getString(getResourceId("string", "mv_yes")), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setResult(1240);
                                    finish();
                                }
                            })
                            .create();
                    if (!isFinishing()) {
                        if (dialog != null) dialog.show();
                    }
                } else if (msg.what == 93) {
                    // A rooting app was found. The resolved app name prefixes the message when
                    // showBlackAppName is on, and the dialog finishes with 1200.
                    String message;
                    if (showBlackAppName) {
                        message = rootingAppName + " " + getString(getResourceId("string", "mv_msg_rootapp"));
                    } else {
                        message = getString(getResourceId("string", "mv_msg_rootapp"));
                    }
                    AlertDialog dialog = new AlertDialog.Builder(ScanActivity.this)
                            .setTitle(getString(getResourceId("string", "mv_title_rootscan")))
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(getString(getResourceId("string", "mv_yes")), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setResult(1200);
                                    finish();
                                }
                            })
                            .create();
                    if (!isFinishing()) {
                        if (dialog != null) dialog.show();
                    }
                } else if (msg.what == 94) {
                    // Shown for result 3 from the rooting scan; finishes with 1200.
                    String message = getString(getResourceId("string", "mv_msg_rootprocess"));
                    AlertDialog dialog = new AlertDialog.Builder(ScanActivity.this)
                            .setTitle(getString(getResourceId("string", "mv_title_rootscan")))
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(getString(getResourceId("string", "mv_yes")), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setResult(1200);
                                    finish();
                                }
                            })
                            .create();
                    if (!isFinishing()) {
                        if (dialog != null) dialog.show();
                    }
                } else if (msg.what == 95) {
                    // Yes-only mode: the button records 1220 as the pending result and releases
                    // the worker to keep scanning, so a later setResult can replace that code.
                    AlertDialog dialog = new AlertDialog.Builder(ScanActivity.this)
                            .setTitle(getString(getResourceId("string", "mv_title_rootscan")))
                            .setMessage(getString(getResourceId("string", "mv_msg_rootingyes")))
                            .setCancelable(false)
                            .setPositiveButton(getString(getResourceId("string", "mv_yes")), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setResult(1220);
                                    rootFlag = ROOT_FLAG_KEEP_SCANNING;
                                }
                            })
                            .create();
                    if (!isFinishing()) {
                        if (dialog != null) dialog.show();
                    }
                } else if (msg.what == 96) {
                    // Yes-or-no mode: yes records 1210, finishes and tells the worker to stop; no
                    // records 1210 and lets the worker keep scanning.
                    AlertDialog dialog = new AlertDialog.Builder(ScanActivity.this)
                            .setTitle(getString(getResourceId("string", "mv_title_rootscan")))
                            .setMessage(getString(getResourceId("string", "mv_msg_rootingyesorno")))
                            .setCancelable(false)
                            .setPositiveButton(getString(getResourceId("string", "mv_yes")), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setResult(1210);
                                    finish();
                                    rootFlag = ROOT_FLAG_TERMINATE;
                                }
                            })
                            .setNegativeButton(getString(getResourceId("string", "mv_no")), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setResult(1210);
                                    rootFlag = ROOT_FLAG_KEEP_SCANNING;
                                }
                            })
                            .create();
                    if (!isFinishing()) {
                        if (dialog != null) dialog.show();
                    }
                } else if (msg.what == 97) {
                    // Normal completion, also used directly from onCreate for a single virus_name
                    // entry. The steps match message 16, except that the result screen gets the
                    // current isForceStop and an empty list finishes with 1000.
                    PackageManager pm = getApplicationContext().getPackageManager();
                    VLog.d(LOG_TAG, "97 :: " + (list == null ? 0 : list.size()));
                    if (uploadMalware && (uploadMalwareUrl != null && !uploadMalwareUrl.equalsIgnoreCase(""))) {
                        ArrayList<Map> renewedList = dbManager.renewalVList(getPackageManager(), dbManager.getVList());

                        if (renewedList != null && renewedList.size() > 0) {
                            MvaccineUtil.SendMalwareThread sendMalwareThread = new MvaccineUtil.SendMalwareThread(getApplicationContext(), uploadMalwareUrl, (ArrayList) renewedList);
                            sendMalwareThread.start();
                        }
                    }
                    if (scanResultListener != null) {
                        ArrayList<Map> renewedList = dbManager.renewalVList(pm, dbManager.getVList());
                        if (renewedList != null && renewedList.size() > 0) {
                            scanResultListener.onScanComplete((ArrayList) renewedList);
                        }
                    }

                    if (scanPhishing) {
                        list = dbManager.renewalVList(pm, dbManager.getVList());
                    } else {
                        list = dbManager.renewalVList(pm, dbManager.getMalwareList());
                    }

                    if (list != null && list.size() >= 1) {
                        goLog(isForceStop);
                    } else {
                        setResult(1000);
                        finish();
                    }
                } else if (msg.what == 98) {
                    // Exit mode: a fixed Korean button label, and the dialog finishes with 1200.
                    AlertDialog dialog = new AlertDialog.Builder(ScanActivity.this)
                            .setTitle(getString(getResourceId("string", "mv_title_rootscan")))
                            .setMessage(getString(getResourceId("string", "mv_msg_rootingexitapp")))
                            .setCancelable(false)
                            .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setResult(1200);
                                    finish();
                                }
                            })
                            .create();
                    if (!isFinishing()) {
                        if (dialog != null) dialog.show();
                    }
                } else if (msg.what == 99) {
                    // Finishes with result code 1100.
                    setResult(1100);
                    finish();
                } else if (msg.what == 100) {
                    // One tick per second after the stop dialog opens. Ticks 1 to 3 reschedule the
                    // message. On tick 4, stopDialogTime is 4, which is above 3, so the activity
                    // finishes with 1000. Pressing the dialog button before then ends the chain.
                    stopDialogTime++;
                    if (stopButtonPress) {
                        return;
                    }
                    if (stopDialogTime > 3) {
                        setResult(1000);
                        finish();
                    } else {
                        handler.sendEmptyMessageDelayed(100, 1000);
                    }
                } else if (msg.what == 200) {
                    // A remote-control connection was detected in scan(); the dialog finishes with
                    // 1250.
                    String message = getString(getResourceId("string", "mv_msg_remote_connection_detected"));
                    AlertDialog dialog = new AlertDialog.Builder(ScanActivity.this)
                            .setTitle(getString(getResourceId("string", "mv_msg_remote_connection_title")))
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(getString(getResourceId("string", "mv_yes")), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setResult(1250);
                                    finish();
                                }
                            })
                            .create();
                    if (!isFinishing()) {
                        if (dialog != null) dialog.show();
                    }
                }
            }
        }
    };

    /**
     * Worker started once per onCreate. It resets the update flags and takes the shared lock, then
     * checks the network and versions. It may report the device and show the license spinner, then
     * runs update() and scan(), releasing the lock when scan() returns or throws.
     */
    class MainThread extends Thread {
        public void run() {
            canUpdate = false;
            canUpdatePattern = false;
            canUpdateEngine = false;

            gScanThreadLock.lock();

            // Marks a scan in progress so that onCreate in a new instance refuses to start
            // another; it is cleared after scan() returns.
            CommonUtil.isRunFromScanActivity = true;

            // An explicit dual-engine URL takes precedence; otherwise the numeric URL type selects
            // the source.
            if (dualEngineUpdateUrl != null) {
                updater.setDuaEngineUpdateUrl(dualEngineUpdateUrl);
            } else {
                updater.setDuaEngineUpdateType(dualEngineUpdateUrlType);
            }

            // Version checks run only when an update option is on. A disconnected network posts
            // toast 14. Server version data is loaded only when the network is available, and each
            // component whose version does not match sets its own flag.
            if (updatePattern || updateEngine) {
                try {
                    boolean is_available_network = updater.isAvailableNetwork();
                    boolean isconnected = updater.isConnectNetwork();
                    if (!isconnected) {
                        handler.sendEmptyMessage(14);
                    }
                    try {
                        updater.setLicExpiredMsg(getString(getResourceId("string", "mv_license_expired")));
                    } catch (Exception e) {
                    }

                    if (is_available_network) {
                        if (updatePattern || updateEngine) {
                            updater.loadServerVersionInfo();
                            updater.loadRSL();
                        }
                    }

                    if (is_available_network) {
                        if (updatePattern) {
                            boolean match_patter_version = updater.isMatchPatterVersion();
                            if (!match_patter_version) {
                                canUpdatePattern = true;
                            }
                        }

                        if (updateEngine) {
                            boolean match_engine_version = updater.isMatchEngineVersion();
                            if (!match_engine_version) {
                                canUpdateEngine = true;
                            }
                        }
                    }
                    // A pending update of either kind also empties the stored detection list in
                    // the database.
                    if (canUpdatePattern || canUpdateEngine) {
                        canUpdate = true;
                        dbManager.deleteVList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The device report is sent to the license server only in runs where an update is
            // pending.
            if (canUpdate && useLicenseServer) {
                MvaccineUtil.sendDeviceInfo(getApplicationContext(), licenseServerUrl);
            }

            // Shows the license-check spinner for one second; the sleep is the only thing that
            // keeps it on screen.
            if (showLicense) {
                handler.sendEmptyMessage(12);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(11);
            }
            // Exceptions from update() are printed so the scan still runs.
            try {
                update();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flags are cleared after update() so they describe only this run.
            canUpdate = false;
            canUpdatePattern = false;
            canUpdateEngine = false;

            // Applied after update() and before scan(), so a license without the rooting option
            // turns rooting scanning off for this run.
            setRslOptions();
            try {
                scan();
            } finally {
                gScanThreadLock.unlock();
            }

            CommonUtil.isRunFromScanActivity = false;
        }
    }

    /**
     * Loads an image by file name from a fixed classpath folder and wraps the stream in a
     * drawable.
     */
    public static Drawable loadImage(Class cls, String name) {
        InputStream in = cls.getResourceAsStream(
                "/com/TouchEn/mVaccine/b2b2c/image/" + name
        );
        return new BitmapDrawable(in);
    }

    /**
     * Resolves resources by name at run time instead of through R constants;
     * Resources.getIdentifier returns 0 when the name does not exist.
     */
    public int getResourceId(String class_name, String id_name) {
        return this.getResources().getIdentifier(id_name, class_name, this.getPackageName());
    }

    /**
     * Reloading the layout replaces every view, so the text views and the stop button are looked
     * up again. The stop button goes back to disabled until the next progress message, and
     * progressMaxTerm finds the progress wheel again on each update.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 세로
            setContentView(getResourceId("layout", "mvaccine_layout"));
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 가로
            setContentView(getResourceId("layout", "mvaccine_layout_land"));
        }
        if (Global.debug) Log.d(LOG_TAG, "onConfigurationChanged   : " + hide_stop_button);

        textCheckPath = (TextView) findViewById(getResourceId("id", "smartmedicTextCheckPath"));
        textCheckCount = (TextView) findViewById(getResourceId("id", "smartmedicTextCheckCount"));
        textVirusCount = (TextView) findViewById(getResourceId("id", "smartmedicTextVirusCount"));
        textPatternVersion = (TextView) findViewById(getResourceId("id", "textPatternVersion"));

        scanStopButton = (Button) findViewById(getResourceId("id", "smartmedicScanStopButton"));
        scanStopButton.setEnabled(false);
        scanStopButton.setFocusable(false);
        scanStopButton.setClickable(false);
        scanStopButton.setSoundEffectsEnabled(false);

        scanStopButton.setOnClickListener(new View.OnClickListener() {
                                              public void onClick(View v) {
                                                  if (isStartScan && !isStopPopup) {
                                                      showScanStopDialog();
                                                  }
                                              }
                                          }
        );
        if (hide_stop_button) {
            scanStopButton.setVisibility(View.GONE);
        }

    }

    /**
     * Converts the checked fraction into degrees for the wheel and a whole percent for its label:
     * 50 of 200 gives 0.25, which is 90 degrees and "25%". The wheel is looked up on each call, so
     * this keeps working after a layout reload.
     */
    public void progressMaxTerm() {
        progress = (ProgressWheel) findViewById(getResourceId("id", "progress"));
        float terms = ((float) checkCount / totalCount) * 360.0f;
        int progress_number = (int) (((float) checkCount / totalCount) * 100.0f);
        if (Global.debug) Log.d(LOG_TAG, progress_number + " %%%%%");
        if (Global.debug) Log.d(LOG_TAG, ((float) checkCount) + "   :checkCount");
        if (Global.debug) Log.d(LOG_TAG, ((float) totalCount) + "   :totalCount");
        progress.setProgress(terms);
        progress.setText(progress_number + "%");
    }

    /**
     * Set by the connection callbacks below; scan() consults the service only while
     * isolServiceBound is true.
     */
    private IMvcIsolService isolServiceBinder;
    private boolean isolServiceBound;

    /**
     * onServiceConnected stores the service interface and marks it bound. onServiceDisconnected
     * clears only the flag, and onDestroy unbinds only while the flag is set.
     */
    private ServiceConnection mIsolatedServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            isolServiceBinder = IMvcIsolService.Stub.asInterface(binder);
            isolServiceBound = true;
            VLog.d(LOG_TAG, "Mvc Isol Service bound");
        }

        public void onServiceDisconnected(ComponentName className) {
            isolServiceBound = false;
            VLog.d(LOG_TAG, "Mvc Isol Service Unbound");
        }
    };

    /**
     * Returns at once unless useRSLiense is set. Otherwise it reads the license file named after
     * the site ID in the app's files directory. If the file passes both checks and carries
     * options, rooting scanning is turned off when those options lack SCANROOTING in any letter
     * case. A missing file, a failed check or any exception leaves the settings unchanged.
     */
    private void setRslOptions() {
        if (!useRSLiense) return;

        VLog.d(LOG_TAG, "setRslOptions()");
        try {
            String rsl_path = getFilesDir().getAbsolutePath() + "/" + Util.getSiteID() + ".rsl";
            File fRsl = new File(rsl_path);
            if (fRsl.exists()) {
                String rsl_options = null;
                RSLicenseChecker rekey = RSLicenseChecker.getInstance(getApplicationContext());
                int nCheckResult = rekey.checkLicenseData(MvaccineUtil.convertStreamToString(fRsl));
                if (nCheckResult < 0) return;
                if (!rekey.doubleCheckLicense()) return;
                rsl_options = rekey.getSchema_Options();
                VLog.d(LOG_TAG, "RSL Options : " + rsl_options);
                if (rsl_options != null && rsl_options.length() > 0) {
                    if (scanRooting) {
                        boolean enable = rsl_options.toUpperCase().contains("SCANROOTING");
                        if (!enable) scanRooting = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the isolated service whether its check detects anything, but only when bit 0x02 of
     * elfRootingCheck is set and the service is bound. A remote failure is printed and counts as
     * not detected.
     */
    private boolean checkRootingIsolService() {
        boolean isDetected = false;
        if ((elfRootingCheck & 0x02) != 0x02) return false;

        if (isolServiceBound) {
            try {
                isDetected = isolServiceBinder.isMagiskPresent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            VLog.d(LOG_TAG, "Mvc Isol Isolated Service not bound");
        }

        VLog.d(LOG_TAG, "Isol Detect Result : " + isDetected);
        return isDetected;
    }
}
