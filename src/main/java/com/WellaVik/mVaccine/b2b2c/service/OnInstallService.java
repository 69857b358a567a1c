/*
 * Runs one install-time scan of a non-system package as a short-lived foreground service.
 * onStartCommand goes foreground at once, reads the package name and flags from a "scan_one"
 * intent and starts an OnInstallThread; every other path stops the service straight away. The
 * thread takes a static lock shared by all scan threads, so scans run one after another. It
 * initializes the engine, scans the package, records a hit in the database and may raise an alert,
 * then closes the database, releases the lock and stops the service.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.DetectedUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.MvaccineUtil;
import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.core.Util;
import com.solrelia.smartmedic.SmartMedicScanner;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

public class OnInstallService extends Service {
    private final String LOG_TAG = OnInstallService.class.getSimpleName();
    /**
     * Static, so it serializes the scans of every thread this class starts within the process,
     * even across service instances.
     */
    private static final ReentrantLock SCAN_LOCK = new ReentrantLock();

    private int startId;

    private boolean useDualEngine = false;
    private boolean scanPhishing = true;
    private boolean showBadge = false;
    private boolean notifyClearable = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // -------------------
        // init
        // -------------------
        this.startId = startId;

        // Going foreground comes before the intent is checked, because a service started with
        // startForegroundService must enter the foreground even when it is about to stop; API 34
        // and above also need a type, here the short-service type.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(13233, NotificationUtil.createForegroundNotification(this),
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(13233, NotificationUtil.createForegroundNotification(this));
        }

        if (intent == null || intent.getAction() == null || intent.getExtras() == null) {
            stop("wrong intent-1");
        } else {
            // Sets the debug flag in both Global and the engine's Constants, defaulting to false
            // when the extra is missing.
            Constants.debug = Global.debug = intent.getBooleanExtra("debug", false);

            Bundle extras = intent.getExtras();
            if (intent.getAction().equals("scan_one") && extras.containsKey("packageName")) {
                String packageName = extras.getString("packageName");

                useDualEngine = extras.getBoolean("useDualEngine", false);
                scanPhishing = extras.getBoolean("scan_phishing", true);
                showBadge = extras.getBoolean("showBadge", false);
                notifyClearable = extras.getBoolean("notifyClearable", false);

                // System apps are not scanned: the else branch stops the service and execution
                // then falls through to the second stop() below.
                if (!MvaccineUtil.isSystemApp(getApplicationContext().getPackageManager(), packageName)) {
                    // The flags are handed to the thread so that a later start command overwriting
                    // this service's fields cannot change a scan already waiting on the lock.
                    new OnInstallThread(packageName, scanPhishing, showBadge, notifyClearable, useDualEngine).start();
                    return START_NOT_STICKY;
                } else {
                    stop();
                }
            } else {
                stop("wrong intent-2");
            }
        }

        // Reached on every path except after the scan thread starts. That thread calls stop()
        // when it finishes.
        stop(); // close service.

        return START_NOT_STICKY;
    }

    void stop() {
        stop("");
    }

    void stop(String msg) {
        // stopSelf() is called without startId, which is only logged, so it stops the service
        // regardless of start requests that arrived after this one.
        VLog.d(LOG_TAG, "OnInstallService stop(" + msg + ") / startID: " + startId);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes the foreground notification by the same ID that was passed to
            // startForeground.
            NotificationManager mNtfManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            mNtfManager.cancel(13233);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class OnInstallThread extends Thread {
        private boolean useDualEngine = false;
        private boolean scanPhishing = true;
        private boolean showBadge = false;
        private boolean notifyClearable = false;

        /**
         * One lock for every thread, so concurrent scans share the database one at a time.
         */
        private ReentrantLock serviceLock;
        private DBManager dbManager;
        private String packageName;

        private OnInstallThread(String packageName, boolean scanPhishing, boolean showBadge, boolean notifyClearable, boolean useDualEngine) {
            this.packageName = packageName;
            serviceLock = SCAN_LOCK;
            // Fetched per thread with the database name and version shown; it is closed at the end
            // of run() while the lock is still held.
            dbManager = DBManager.getInstance(getApplicationContext(), "MVCSM.db", null, 2);

            this.useDualEngine = useDualEngine;
            this.scanPhishing = scanPhishing;
            this.showBadge = showBadge;
            this.notifyClearable = notifyClearable;
        }

        @Override
        public void run() {
            // The lock covers engine initialization, the scan and the database work, so two
            // installs in quick succession are scanned one at a time.
            serviceLock.lock();
            try {

            try {
                // A failure here is only printed; SmartMedicJni.loaded then decides whether a scan
                // happens, and when it is false the database is still closed and the service still
                // stopped.
                SmartMedic.initInternal(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (SmartMedicJni.loaded) {
                VLog.d(LOG_TAG, "SmartMedicJni is loaded");
                SmartMedicScanner smartMedicScanner = new SmartMedicScannerImpl(getApplicationContext());
                boolean isarm64 = false;
                // When Util.checkExtractNatvieLibsOption returns false the answer comes from
                // Util.is64bit; otherwise it is true only if libbdavsdk64.so exists in the app's
                // library directory.
                if (!Util.checkExtractNatvieLibsOption(getApplicationContext())) {
                    isarm64 = Util.is64bit(getApplicationContext());
                } else {
                    isarm64 = new File(MvaccineUtil.getLibraryDir(getApplicationContext()) + "/libbdavsdk64.so").exists();
                }
                VLog.d(LOG_TAG, "isArm64 : " + isarm64);
                // On 64-bit the dual engine is always off, whatever useDualEngine says.
                if (isarm64) {
                    smartMedicScanner.setUseDualEngine(false);
                } else {
                    smartMedicScanner.setUseDualEngine(useDualEngine);
                }

                String virusname = smartMedicScanner.scanPackage(packageName);

                if (virusname != null && !virusname.equals("")) {
                    VLog.d(LOG_TAG, "virusName : " + virusname);
                    // A package detected again does not get a second row.
                    if (!dbManager.checkVList(packageName)) {
                        dbManager.insertVList("PA", packageName, virusname, "N");
                    }

                    // With scanPhishing on, every detection raises an alert; with it off, names
                    // containing "VoicePhishing" are recorded in the database but raise none.
                    if (scanPhishing) { // DetectedUtil.show()
                        // Missing notification permission only sends broadcast 1300; the alert
                        // below is still attempted.
                        if (!CommonUtil.checkNotiPermission(getApplicationContext())) {
                            VLog.d(LOG_TAG, "Requires Allow Notifications permission!!");
                            DetectedUtil.sendFirebaseBroadcast(OnInstallService.this, 1300);
                        }

                        Intent intent = new Intent();
                        intent.putExtra("check_code", "A3");
                        intent.putExtra("scan_phishing", scanPhishing);
                        intent.putExtra("showBadge", showBadge);
                        intent.putExtra("notifyClearable", notifyClearable);
                        DetectedUtil.sendFirebaseBroadcast(getApplicationContext(), 1001);
                        DetectedUtil.show(OnInstallService.this, intent);
                    } else { // VoicePhishing Threat
                        if (!virusname.contains("VoicePhishing")) { // Voice Phishing X
                            if (!CommonUtil.checkNotiPermission(getApplicationContext())) {
                                VLog.d(LOG_TAG, "Requires Allow Notifications permission!!");
                                DetectedUtil.sendFirebaseBroadcast(OnInstallService.this, 1300);
                            }

                            Intent intent = new Intent();
                            intent.putExtra("check_code", "A3");
                            intent.putExtra("scan_phishing", scanPhishing);
                            intent.putExtra("showBadge", showBadge);
                            intent.putExtra("notifyClearable", notifyClearable);
                            DetectedUtil.sendFirebaseBroadcast(getApplicationContext(), 1001);
                            DetectedUtil.show(OnInstallService.this, intent);
                        }
                    }
                }
            }

            if (dbManager != null)
                dbManager.closeDatabase();
            } finally {
                serviceLock.unlock();
            }

            // Runs after the lock is released and only when the body did not throw, since it sits
            // outside the finally.
            OnInstallService.this.stop();
        }
    }
}
