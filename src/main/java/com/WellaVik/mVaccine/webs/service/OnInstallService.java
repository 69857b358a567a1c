/*
 * Runs a foreground service that scans one newly named package. onStartCommand shows a
 * notification, reads the package name from the start intent and starts a ScanThread for it, or
 * stops at once when there is nothing to scan. The handler is made in onCreate, before any start
 * command. onDestroy removes the notification by the same id, 13233.
 */
package com.WellaVik.mVaccine.webs.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.WellaVik.mVaccine.app.constants.ExtraKeys;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.solrelia.smartmedic.VLog;

import java.util.concurrent.locks.ReentrantLock;

// Install-time scan below API 31 and from StaticService: scans the new package (ScanThread) through
// MVaccineScanner; a detection (97) goes to ServiceMessageHandler.
public class OnInstallService extends Service {
    static ReentrantLock servicelock = new ReentrantLock();
    String logTag = "OnInstallService";
    Handler scanCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        // Bound to the main looper, so messages posted to it from the scan thread are handled on
        // the main thread.
        scanCallback = new ServiceMessageHandler(this, Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From API 26, the foreground notification is posted before the package is read. On API 34
        // and later the short-service type is passed, which limits how long the service may stay
        // in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.Notification notification = NotificationHelper.createNotification(this, null,
                    AppScanHelper.getString(R.string.app_name), AppScanHelper.getString(R.string.app_name),
                    AppScanHelper.getString(R.string.REAL_TIME_SCANNING_NOTI_MSG), null, R.drawable.mvaccine_noti_loading_mt,
                    true, "", false, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(13233, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
            } else {
                startForeground(13233, notification);
            }
        }
        // the starters put the package name under the same hidden key
        String packageName = intent == null ? null : intent.getStringExtra(ExtraKeys.get(""));
        VLog.d(logTag, "scan " + packageName);
        // A missing intent, a missing extra or a system app ends the service without scanning.
        if (packageName != null && !AppScanHelper.isSystemApp(getPackageManager(), packageName)) {
            new ScanThread(this, packageName).start();
        } else {
            stopSelf();
        }
        // Not sticky: if the process is killed, the service is not recreated until it gets a new
        // start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(13233);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
