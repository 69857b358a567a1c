/*
 * Runs a check for remote-control apps when the activity opens, optionally set up by query
 * parameters of the intent's URI. onCreate copies those parameters into static fields of
 * Constants, AppScanHelper and DecodedStrings. Then, depending on whether AppScanHelper reports
 * the app as configured and on the API level, it starts monitoring and calls startRemoteScan. That
 * method queues monitoring and the RemoteScanner check on one worker thread, and the scanner's
 * result comes back as a Message to a Handler on the main looper. For each of the two result codes
 * it handles, the handler either records the detected app and passes a detection notification to
 * NotificationHelper, or clears the detection, and then finishes the activity.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;

import com.WellaVik.mVaccine.app.constants.ResultCode;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.option.RemoteScanOption;
import com.WellaVik.mVaccine.scan.RemoteScanner;
import com.WellaVik.mVaccine.util.MVaccineUtil;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.WellaVik.mVaccine.webs.util.RSKSWUtils;
import com.WellaVik.mVaccine.webs.util.Constants2;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteCheckActivity extends Activity {
    /**
     * Set only when the intent carries a URI; otherwise it is still null when startRemoteScan
     * hands it to RemoteScanner.
     */
    private RemoteScanOption scanOption;
    /**
     * Starts false and can be overridden by a URI flag. It decides the startMonitor argument on
     * older API levels and whether the scan is skipped in the unconfigured branch.
     */
    private boolean autoRestart = false;
    /**
     * Bound to the main looper, so result messages posted from the executor thread are handled on
     * the UI thread, where finish is called.
     */
    private Handler handler;
    private static String logTag = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        handler = new Handler(Looper.getMainLooper()) {
            // These are fields of the handler, so they keep their values between messages, and a
            // later message without data reuses the previous firstValue.
            public String firstValue;
            public String secondValue;

            @Override
            public void handleMessage(Message msg) {
                // Parsing happens only when the bundle holds a non-empty result string; split may
                // yield any number of parts, but only the first two are read.
                if (msg.getData().getString(DecodedStrings.decodeString("")) != null &&
                        !"".equals(msg.getData().getString(ResultCode.unscramble("")))) {
                    VLog.d(logTag, DecodedStrings.decodeString("") + msg.what);
                    String[] messageParts = msg.getData().getString(ResultCode.unscramble("")).split(DecodedStrings.decodeString(""));

                    firstValue = messageParts[0];
                    VLog.d(logTag, ResultCode.unscramble("") + firstValue);
                    // secondValue is read only when the split yielded more than one part, which
                    // avoids an ArrayIndexOutOfBoundsException on a single-part string.
                    if (messageParts.length > 1) {
                        secondValue = messageParts[1];
                        VLog.d(logTag, DecodedStrings.decodeString("") + secondValue);
                    }
                }

                // startRemoteScan sends 200 with the detected set in the bundle, or a bare 201
                // when the scanner found nothing.
                if (msg.what == Constants2.REMOTE_DETECTED) {
                    // A pending status code is logged and cleared before the new detection is
                    // recorded.
                    if (!"".equals(AppScanHelper.status_code)) {
                        VLog.d(logTag, ResultCode.unscramble(""));
                        AppScanHelper.status_code = "";
                    }

                    // The first part has a pattern stripped and is cut at a separator; only the
                    // piece before the first separator becomes remote_detected.
                    firstValue = firstValue.replaceAll(DecodedStrings.decodeString(""), "").trim();
                    firstValue = firstValue.split(ResultCode.unscramble(""))[0];
                    AppScanHelper.remote_detected = firstValue;
                    AppScanHelper.startMonitor((Context) RemoteCheckActivity.this, false);
                    String detectName = AppScanHelper.getResourceText(MVaccineUtil.getResourceId(RemoteCheckActivity.this, DecodedStrings.decodeString(""), ResultCode.unscramble("")));
                    // The notification text is a label looked up by resource name, then a
                    // separator, then the detected app.
                    String detectMsg = detectName + DecodedStrings.decodeString("") + AppScanHelper.remote_detected;

                    // 1250 is the notification id carried in the BackgroundScan intent.
                    startBackgroundScan(1250, detectMsg, AppScanHelper.remote_detected);

                    // The activity never sets a content view, so finishing here ends it as soon as
                    // the result is handled.
                    finish();
                } else if (msg.what == 201) {
                    // With nothing detected, the shared field is emptied so an app name from an
                    // earlier run is not reused.
                    AppScanHelper.remote_detected = "";
                    finish();
                }
            }
        };

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        Uri data = intent.getData();
        // Without URI data, the static settings keep whatever values they already held, and only
        // the configured-state check below runs.
        if(data != null){
            Constants.site_id = data.getQueryParameter(ResultCode.unscramble(""));
            Constants.license_key = data.getQueryParameter(RSKSWUtils.xorDecode(""));
            Constants.debug = getBooleanParam(data, ResultCode.unscramble(""), false);
            autoRestart = getBooleanParam(data, RSKSWUtils.xorDecode(""), autoRestart);

            // Missing or sentinel parameters fall back to these defaults: flag-name and package
            // checks on, internal check off.
            scanOption = new RemoteScanOption.Builder()
                    .setCheckFlagName(getBooleanParam(data, ResultCode.unscramble(""), true))
                    .setCheckPackage(getBooleanParam(data, RSKSWUtils.xorDecode(""), true))
                    .setInternalCheck(getBooleanParam(data, ResultCode.unscramble(""), false))
                    .build();

            AppScanHelper.callback_url = data.getQueryParameter("");
            AppScanHelper.callback_token = data.getQueryParameter("");
            AppScanHelper.callback_cycle = getLongParam(data, "", Constants2.DEFAULT_CALLBACK_CYCLE);
            AppScanHelper.resultEncToWeb = getBooleanParam(data, RSKSWUtils.xorDecode(""), false);
            AppScanHelper.enc_type = getIntParam(data, ResultCode.unscramble(""), 0);

            String cookie = data.getQueryParameter(RSKSWUtils.xorDecode(""));
            // A missing cookie becomes the empty string, so sCookie is never null after a URI
            // launch.
            if (cookie == null) {
                AppScanHelper.sCookie = "";
            } else {
                AppScanHelper.sCookie = cookie;
            }
            AppScanHelper.setSiteId(Constants.site_id);
            // the callback token is masked so it never reaches the log
            VLog.d(logTag, ResultCode.unscramble("")+"****"+RSKSWUtils.xorDecode("")+ DecodedStrings.getSuffix());
            DecodedStrings.setCallbackToken(AppScanHelper.callback_token);
            DecodedStrings.setCallbackUrl(AppScanHelper.callback_url);
            DecodedStrings.setCallbackCycle(AppScanHelper.callback_cycle);
            // Cycles of 1 to 9 are raised to 10, while 0 and negative values are kept, e.g. 5
            // becomes 10 and 0 stays 0.
            if (AppScanHelper.callback_cycle > 0 && AppScanHelper.callback_cycle < 10) AppScanHelper.callback_cycle = 10;
        }

        // In the unconfigured case the session flag is reset and monitoring is started, through
        // the notification permission request on newer API levels.
        if (!AppScanHelper.isConfigured(getApplicationContext())) {

            if (DecodedStrings.isSessionActive()) DecodedStrings.setSessionActive(false);
            // TIRAMISU is API 33, where posting notifications needs a runtime permission; older
            // versions start monitoring directly with autoRestart.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                AppScanHelper.requestNotificationPermission(RemoteCheckActivity.this);
            } else {
                AppScanHelper.startMonitor(RemoteCheckActivity.this, autoRestart);
            }

            // S is API 31, so this branch scans only on API 31 and below, and only when
            // autoRestart is off.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S && !autoRestart) {
                startRemoteScan();
            }
        } else {
            // In the configured case on API 31+, when a timer is required and no session is active
            // yet, the session is marked active and a timer restart is flagged; the scan starts
            // either way.
            if (AppScanHelper.isTimerRequired(getApplicationContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !DecodedStrings.isSessionActive()) {
                DecodedStrings.setSessionActive(true);
                AppScanHelper.needTimerRestart = true;
            }
            startRemoteScan();
        }
    }

    /**
     * Returns defaultVal for a missing key or for the single sentinel string. Otherwise
     * Boolean.valueOf is true only for "true" in any letter case, so "TRUE" gives true while "yes"
     * or "1" give false.
     */
    private boolean getBooleanParam(Uri data, String key, boolean defaultVal) {
        String val = data.getQueryParameter(key);
        boolean retVal = defaultVal;
        if (val != null && !ResultCode.unscramble("").equals(val)) {
            retVal = Boolean.valueOf(val).booleanValue();
        }
        return retVal;
    }

    private void startRemoteScan() {
        // A single-thread executor runs its tasks in submission order, so startMonitor completes
        // before the scanner starts.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(()-> AppScanHelper.startMonitor((Context) RemoteCheckActivity.this, false));

        // reportEvent runs on the calling thread and may overlap with startMonitor still running
        // on the worker.
        AppScanHelper.reportEvent(RemoteCheckActivity.this, "", RSKSWUtils.xorDecode(""), Constants.site_id);

        service.execute(()->{
            RemoteScanner scanner = new RemoteScanner(RemoteCheckActivity.this, scanOption);
            //detect remote app
            Set<String> detects = scanner.checkRemoteDetect();

            // A non-empty set is sent as its toString form under the result key with code 200; an
            // empty set sends 201, which carries no bundle data.
            if (detects.size() > 0) {
                Message msg = handler.obtainMessage();
                msg.what = 200;
                Bundle bundle = new Bundle();
                bundle.putString(ResultCode.unscramble(""), detects.toString());
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(201);
            }
        });
    }

    /**
     * Packs the message, app name and notification id into an Intent aimed at BackgroundScan and
     * hands it to NotificationHelper together with this activity.
     */
    private void startBackgroundScan(int notificationId, String message, String detectedApp) {
        Intent intent = new Intent(getApplicationContext(), BackgroundScan.class);
        // The keys are hidden names, "" at run time: the code goes last, so that it is the value kept.
        intent.putExtra(ResultCode.unscramble(""), message);
        intent.putExtra(RSKSWUtils.xorDecode(""), detectedApp);
        intent.putExtra(RSKSWUtils.xorDecode(""), notificationId);

        NotificationHelper.handleDetection(this, intent, "");
    }

    /**
     * Falls back to defaultVal when the key is missing or equals either sentinel string, the first
     * one compared ignoring case. Any other value must parse as a decimal long, or Long.valueOf
     * throws NumberFormatException, which is not caught here.
     */
    public long getLongParam(Uri data, String key, long defaultVal) {
        long retVal = defaultVal;

        String valStr = data.getQueryParameter(key);

        if (valStr != null && !RSKSWUtils.xorDecode("").equalsIgnoreCase(valStr) &&
                !ResultCode.unscramble("").equals(valStr)) {
            retVal = Long.valueOf(valStr).longValue();
        }

        return retVal;
    }

    /**
     * Uses the same rules as getLongParam but with int range, so a value such as 3000000000 also
     * throws NumberFormatException.
     */
    public int getIntParam(Uri data, String key, int defaultVal) {
        int retVal = defaultVal;

        String valStr = data.getQueryParameter(key);

        if (valStr != null && !ResultCode.unscramble("").equalsIgnoreCase(valStr) &&
                !RSKSWUtils.xorDecode("").equals(valStr)) {
            retVal = Integer.valueOf(valStr).intValue();
        }

        return retVal;
    }
}
