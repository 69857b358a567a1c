package com.WellaVik.mVaccine.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.b2b2c.util.MvaccineUtil;
import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;
import com.WellaVik.mVaccine.util.MVaccineUtil;
import com.WellaVik.mVaccine.webs.util.BaseApplication;
import com.WellaVik.mVaccine.webs.util.Constants2;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.WellaVik.mVaccine.webs.util.ScanState;
import com.WellaVik.mVaccine.webs.util.SettingsFlags;
import com.WellaVik.mVaccine.webs.worker.TimerWorker;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

// App helpers shared by the webs screens: links, resources, window colours, events.
public class AppScanHelper {

    private static final String TAG = "AppScanHelper";

    // Time of the last finished scan (ms), for the banner config's log.
    public static long lastScanTime = 0L;

    /* Links */

    // Opens a market or other non-web link as it is.
    public static void openLocation(String url) {
        MvaccineUtil.launchMarket(BaseApplication.getInstance(), url);
    }

    // Opens a web page in the browser; a URL without a scheme is opened as http.
    public static void openLink(String url, Context context) {
        MvaccineUtil.launchWebpage(context, url);
    }

    public static void openExternal(String url) {
        openLocation(url);
    }

    public static void openUrl(String url) {
        openLocation(url);
    }

    public static void openUrl(String url, Context context) {
        openLink(url, context);
    }

    public static void handleUrl(String url, Context context) {
        openLink(url, context);
    }

    /* Events (no analytics service in this build: they go to the log) */

    public static void sendEvent(Context context, String event) {
        Log.d(TAG, "event " + event);
    }

    public static void trackEvent(Context context, String event) {
        sendEvent(context, event);
    }

    public static void notifyServer(Context context, String event) {
        sendEvent(context, event);
    }

    public static long getLastScanTime() {
        return lastScanTime;
    }

    /* Resources */

    public static String getResourceString(int resId) {
        return BaseApplication.getInstance().getString(resId);
    }

    public static String readRawResource(int rawId) {
        try (InputStream in = BaseApplication.getInstance().getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "raw resource " + rawId, e);
            return "";
        }
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /* Window */

    // Paints the status bar with the given colour ("#RRGGBB"); no colour leaves it as it is.
    public static void applyWindowOption(Window window, String color) {
        if (!TextUtils.isEmpty(color)) {
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    public static void setWindowColor(Window window, String color) {
        applyWindowOption(window, color);
    }

    /* Timer service (webs.service.mVaccineTimerService, from API 34 TimerWorker): the scan screens end its session */

    private static final String TIMER_SERVICE = "com.WellaVik.mVaccine.webs.service.mVaccineTimerService";

    public static boolean isServiceRunning(Context context) {
        // from API 34 the session runs in TimerWorker
        return isRunTimerWorker || ScanState.isServiceRunning(context, TIMER_SERVICE);
    }

    public static boolean isEnabled(Context context) {
        return isServiceRunning(context);
    }

    // ScanService: its scan goes to the mini scan screen (b2b2c BackgroundScanActivity) when set, else to ScanActivity.
    public static boolean isRunMini = false;

    // ScanService ended: its foreground notification (12345) is the timer's too, so it comes back while the timer runs.
    public static boolean shouldRestart(Context context) {
        return isServiceRunning(context);
    }

    // Sends the timer service an operation (R.string.TIMER_*), which it reads under the key R.string.OP;
    // title and message are the texts of that step (the service reads only the operation).
    public static void showAlert(int operation, String title, String message) {
        Context context = BaseApplication.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startTimerWorker(context, operation, 0L);
            return;
        }
        Intent intent = new Intent().setClassName(context, TIMER_SERVICE)
                .putExtra(context.getString(R.string.OP), operation);
        context.startService(intent);
    }

    public static void showNotification(int operation, String title, String message) {
        showAlert(operation, title, message);
    }

    /* Scan status reported to the callback URL of the deep link */

    public static String status_code = "";
    public static String rooting_detected = "";
    public static String remote_detected = "";
    public static String virus_detected = "";
    public static String callback_url;
    public static String callback_token;

    // Posts the status and the detections to the callback URL, if one was given; with wait on the calling
    // thread, else on its own.
    public static void sendStatus(Context context, boolean wait) {
        final String url = callback_url;
        if (url == null || url.equals("")) {
            return;
        }
        final String body = "callback_token=" + encode(callback_token) + "&status_code=" + encode(status_code)
                + "&rooting_detected=" + encode(rooting_detected) + "&remote_detected=" + encode(remote_detected)
                + "&virus_detected=" + encode(virus_detected);
        Runnable post = () -> postForm(url, body);
        if (wait) {
            post.run();
        } else {
            new Thread(post).start();
        }
    }

    // A form value, URL-encoded (null as "").
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    // The result list was closed after a detection: the status goes to the callback.
    public static void processScanResult(Context context, boolean wait) {
        sendStatus(context, wait);
    }

    // Broadcasts scan data (site id, each detected app) under the given action.
    public static void sendBundle(Context context, String action, Bundle bundle) {
        context.sendBroadcast(new Intent(action).putExtras(bundle));
    }

    // The label of an installed package; its name when it isn't installed.
    public static String getAppName(String packageName) {
        PackageManager pm = BaseApplication.getInstance().getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /* Session timer of the deep link (webs mVaccineTimerService below API 34, TimerWorker from API 34) */

    // From API 34 the session timer is TimerWorker: the operation and cycle go as its input under the keys the
    // service reads; unique work, so that an exit replaces the running session (whose next tick then ends it).
    private static void startTimerWorker(Context context, int operation, long cycle) {
        Data input = new Data.Builder()
                .putInt(context.getString(R.string.OP), operation)
                .putLong(context.getString(R.string.callback_cycle), cycle)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(Constants2.UNIQUE_TIMER_WORK_NAME, ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(TimerWorker.class).setInputData(input).build());
    }

    public static boolean isRunTimerWorker = false;

    // The string resources the timer reads its extras under (R.string.OP, dwTimeOutSession, callback_cycle).
    public static String getStringRes(int resId) {
        return getResourceString(resId);
    }

    public static String getString(int resId) {
        return getResourceString(resId);
    }

    public static String getResString(int resId) {
        return getResourceString(resId);
    }

    // The session status as a number: the status code last set by the screens ("" = none); the timer ends
    // the session when it changes.
    public static int getStatusCode(Context context) {
        try {
            return TextUtils.isEmpty(status_code) ? 0 : Integer.parseInt(status_code.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int getStatus(Context context) {
        return getStatusCode(context);
    }

    // The timer's tick (true) and a detection (false) report the status to the callback URL, off this thread.
    public static void setTimerEnabled(Context context, boolean active) {
        sendStatus(context, false);
    }

    public static void setScanActive(Context context, boolean active) {
        setTimerEnabled(context, active);
    }

    public static void setDetectionState(Context context, boolean active) {
        setTimerEnabled(context, active);
    }

    // The session has ended: it is no longer active and its stored end time is cleared, so that a tick
    // still pending elsewhere ends too.
    public static void clearState(Context context) {
        DecodedStrings.setSessionActive(false);
        DecodedStrings.setExpireTime(0L);
    }

    public static void resetTimerState(Context context) {
        clearState(context);
    }

    /* Install-time scan */

    public static boolean isScanEnabled() {
        return SettingsFlags.isEnabled();
    }

    public static boolean isProcessDisabled() {
        return !SettingsFlags.isEnabled();
    }

    public static boolean isSystemApp(PackageManager pm, String packageName) {
        return MVaccineUtil.isSystemApp(pm, packageName);
    }

    /* Deep links of the remote-control check and the scan check (webs RemoteCheckActivity, CheckScanActivity) */

    public static long callback_cycle;
    public static boolean resultEncToWeb = false;
    public static int enc_type = 0;
    public static String sCookie = "";
    public static boolean needTimerRestart = false;
    // The site id is the engine's Constants.site_id; nothing keeps a copy.
    public static void setSiteId(String id) {
    }

    // The detection notification can be shown (from API 33 that needs the notification permission).
    public static boolean isConfigured(Context context) {
        return com.WellaVik.mVaccine.b2b2c.util.CommonUtil.checkNotiPermission(context);
    }

    public static void requestNotificationPermission(Activity activity) {
        ScanState.requestNotificationPermission(activity);
    }

    // A callback URL is set while the timer that reports to it does not run.
    public static boolean isTimerRequired(Context context) {
        return !TextUtils.isEmpty(callback_url) && !isServiceRunning(context);
    }

    // Starts the session timer: the timer service gets TIMER_START (TIMER_RESTART for an automatic restart)
    // and the callback cycle, under the keys it reads.
    public static void startMonitor(Context context, boolean autoRestart) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startTimerWorker(context, autoRestart ? R.string.TIMER_RESTART : R.string.TIMER_START, callback_cycle);
            return;
        }
        Intent intent = new Intent().setClassName(context, TIMER_SERVICE)
                .putExtra(context.getString(R.string.OP), autoRestart ? R.string.TIMER_RESTART : R.string.TIMER_START)
                .putExtra(context.getString(R.string.callback_cycle), callback_cycle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void reportEvent(Context context, String event, String label, String site) {
        sendEvent(context, event + " " + label + " " + site);
    }

    public static String getBundleId(Context context) {
        return context.getPackageName();
    }

    // The callback of the scan-check link is for this app.
    public static boolean isValidCallback(String callback, String bundleId) {
        return callback.equalsIgnoreCase(bundleId);
    }

    public static void handleCallback(Context context) {
        sendStatus(context, false);
    }

    // Posts the request pairs with the user key and time offset as a form to url; the answer goes to the log.
    public static void postRequest(String userKey, List<NameValuePair> params, String timeOffset, String url) {
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : params) {
            body.append(encode(pair.getName())).append('=').append(encode(pair.getValue())).append('&');
        }
        body.append("userkey=").append(encode(userKey)).append("&timeoffset=").append(encode(timeOffset));
        postForm(url, body.toString());
    }

    // Posts a form body to url on the calling thread; the answer code goes to the log.
    public static void postForm(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            Log.d(TAG, url + " " + connection.getResponseCode());
        } catch (IOException e) {
            Log.e(TAG, url + ": " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /* Session end (webs ExitScanActivity, dialogs of ShowDialogActivity) */

    public static boolean isTimerActive(Context context) {
        return isServiceRunning(context);
    }

    public static void recordEvent(int operation, String title, String message) {
        showAlert(operation, title, message);
    }

    // Stops the engine's running scan, if any.
    public static void stopScan(Context context) {
        SmartMedicScannerImpl.getInstance(context).stopScan();
    }

    // Forgets the session's results and removes its notifications.
    public static void cleanUp(Context context) {
        status_code = "";
        rooting_detected = "";
        remote_detected = "";
        virus_detected = "";
        clearState(context);
        NotificationHelper.cancelNotifications(context);
    }

    public static String getText(int resId) {
        return getResourceString(resId);
    }

    // Also the text of a resource looked up by name: "" when the name is not found (hidden names are "" at
    // run time, so their lookups give 0).
    public static String getResourceText(int resId) {
        return resId != 0 ? getResourceString(resId) : "";
    }

    /* Keep-alive work of app/ (MvcRealTimeScanService, OngoingScanWorker) and its version check */

    // The key an operation is sent under, or the name of an operation: the text of the resource id.
    public static String keyFor(int resId) {
        return getResourceString(resId);
    }

    // On the exit operation: takes the keep-alive notification (12345) away.
    public static void cleanup(Context context) {
        NotificationUtil.cancelNotification(context, 12345);
    }

    // Whether the hash the version server gives is this app's certificate hash (hex, any case).
    public static boolean verify(String hash, String checksum) {
        return hash != null && checksum != null && hash.equalsIgnoreCase(checksum);
    }

    /* Dialogs */

    public static void handleDialogDismiss(Activity activity) {
        activity.finish();
    }
}
