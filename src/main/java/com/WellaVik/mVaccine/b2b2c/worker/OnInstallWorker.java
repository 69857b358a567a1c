/*
 * Runs as a WorkManager worker that scans one package after it is installed. doWork reads its
 * options from the input data and, only on API 26 through 30, asks to run in the foreground. It
 * skips system apps. For any other package it calls OnInstallThread.run directly, so the scan runs
 * synchronously on the worker thread, and the static SCAN_LOCK serializes it across worker
 * instances. A found threat is written to the database once per package and reported through
 * DetectedUtil, except that voice-phishing names are not shown when scan_phishing is false.
 */
package com.WellaVik.mVaccine.b2b2c.worker;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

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

/**
 * Scans one newly installed package (input key "packageName") on the worker thread and raises the
 * detection alert. System apps are skipped.
 */
public class OnInstallWorker extends Worker
{
    private static final String LOG_TAG = "OnInstallWorker";
    /**
     * Static, so it is shared by every worker in the process: only one scan body runs at a time,
     * even when several installs queue workers.
     */
    private static final ReentrantLock SCAN_LOCK = new ReentrantLock();

    /**
     * These defaults are overwritten from the input data at the start of doWork.
     */
    private boolean useDualEngine = false;
    private boolean scanPhishing = true;
    private boolean showBadge = false;
    private boolean notifyClearable = false;

    public OnInstallWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork()
    {
        // Sets both debug flags from the input, falling back to the current Global.debug when the
        // key is absent.
        Constants.debug = Global.debug = getInputData().getBoolean("debug", Global.debug);
        String packageName = getInputData().getString("packageName");

        useDualEngine = getInputData().getBoolean("useDualEngine", false);
        scanPhishing = getInputData().getBoolean("scan_phishing", true);
        showBadge = getInputData().getBoolean("showBadge", false);
        notifyClearable = getInputData().getBoolean("notifyClearable", false);


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
            setForegroundAsync(createForegroundInfo("Starting"));
        }

        // With no input keys the worker stops itself and reports failure.
        if(getInputData() == null || getInputData().size() < 1) {
            stopWorker();
            return Result.failure();
        }

        // The scan runs OnInstallThread's body on the worker thread, so doWork reports success
        // once it finishes. The body calls stopWorker when it finishes.
        if(!MvaccineUtil.isSystemApp(getApplicationContext().getPackageManager(), packageName)){
            // run is called rather than start, so no new thread is spawned and doWork blocks until
            // the scan returns. success is returned whether or not a threat was found.
            new OnInstallThread(packageName, scanPhishing, showBadge, notifyClearable, useDualEngine).run();
        } else { // Is system app
            stopWorker();
        }

        return Result.success();
    }

    /**
     * Builds the foreground notification from string and drawable resources looked up by name; the
     * progress argument is not read.
     */
    private ForegroundInfo createForegroundInfo(@NonNull String progress) {

        String realtime_icon = "mvaccine_noti_loading_mt";

        String cancel = getApplicationContext().getString(getResourceId("string","mv_app_name"));
        String appname = getApplicationContext().getString(getResourceId("string","mv_realtime_title"));
        String title = getApplicationContext().getString(getResourceId("string","mv_realtime_message"));


        Notification notification = NotificationUtil.createNotification(getApplicationContext(), null, appname, title, title, getResourceId("drawable", realtime_icon ), true, false);

        // From API 34 the foreground service type (short service) is passed as well.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            // Both branches use notification id 13233. From API 34 a foreground service must
            // declare its type, so the short-service type is passed.
            return new ForegroundInfo(13233, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
        }

        return new ForegroundInfo(13233, notification);
    }

    public int getResourceId(String defType, String resName) {
        return getApplicationContext().getResources().getIdentifier(resName, defType, getApplicationContext().getPackageName());
    }

    /**
     * Delegates to ListenableWorker.stop, which marks the worker stopped and calls onStopped.
     */
    private void stopWorker() {
        stop();
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    /**
     * Although it extends Thread, it is only used through a direct run call on the worker thread.
     * It keeps its own copy of the scan options.
     */
    private class OnInstallThread extends Thread {

        private String packageName = "";
        private ReentrantLock serviceLock;
        private DBManager dbManager;

        private boolean useDualEngine = false;
        private boolean scanPhishing = true;
        private boolean showBadge = false;
        private boolean notifyClearable = false;

        private OnInstallThread(String packageName, boolean scanPhishing, boolean showBadge, boolean notifyClearable, boolean useDualEngine) {
            this.packageName = packageName;
            // Every instance locks the same static SCAN_LOCK.
            this.serviceLock = SCAN_LOCK;
            // The database handle is opened here and closed at the end of run while the lock is
            // still held.
            dbManager = DBManager.getInstance(getApplicationContext(), "MVCSM.db", null, 2);

            this.useDualEngine = useDualEngine;
            this.scanPhishing = scanPhishing;
            this.showBadge = showBadge;
            this.notifyClearable = notifyClearable;
        }


        @Override
        public void run()
        {
            // The lock is taken before engine setup, so setup, scan and database writes for two
            // installs never overlap. The finally block releases it even if any of these steps
            // throws.
            serviceLock.lock();
            try {

            try {
                // A setup failure is only logged; the SmartMedicJni.loaded check below decides
                // whether a scan happens.
                SmartMedic.initInternal(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }


            // When the native library is not loaded, nothing is scanned, and run only closes the
            // database and stops the worker.
            if(SmartMedicJni.loaded) {
                VLog.d(LOG_TAG, "SmartMedicJni is loaded");
                SmartMedicScanner scanner = new SmartMedicScannerImpl(getApplicationContext());

                // When checkExtractNatvieLibsOption is true, ARM64 is inferred from
                // libbdavsdk64.so being present in the library dir. Otherwise Util.is64bit
                // decides.
                boolean isArm64;
                if(!Util.checkExtractNatvieLibsOption(getApplicationContext()))
                    isArm64 = Util.is64bit(getApplicationContext());
                else {
                    File libPath = new File(MvaccineUtil.getLibraryDir(getApplicationContext()) +"/libbdavsdk64.so");
                    isArm64 = libPath.exists();
                }
                VLog.d(LOG_TAG, "isArm64 : " + isArm64);

                // On ARM64 dual-engine scanning is forced off, whatever the input requested.
                if(isArm64)
                    scanner.setUseDualEngine(false); // ARM64 is not Dual-Engine!!
                else
                    scanner.setUseDualEngine(useDualEngine);

                String virusName = scanner.scanPackage(packageName);
                // A null or empty virus name means the package is clean.
                if(virusName != null && !virusName.equals("")) {
                    VLog.d(LOG_TAG, "virusName : " + virusName);

                    // The insert happens only when the package is not already listed, so scanning
                    // the same package again adds no duplicate row.
                    if (!dbManager.checkVList(packageName)) {
                        dbManager.insertVList("PA", packageName, virusName, "N");
                    }

                    // With scanPhishing true every detection is shown. With false, names
                    // containing "VoicePhishing" are still recorded above but not shown. Both
                    // branches build the same intent with check_code "A3".
                    if(scanPhishing){
                        // Without notification permission, code 1300 is broadcast before the
                        // alert; code 1001 is broadcast for every detection that is shown.
                        if (!CommonUtil.checkNotiPermission(getApplicationContext())) {
                            VLog.d(LOG_TAG, "Requires Allow Notifications permission!!");
                            DetectedUtil.sendFirebaseBroadcast(getApplicationContext(), 1300); // Firebase
                        }
                        Intent intent = new Intent();
                        intent.putExtra("check_code", "A3");
                        intent.putExtra("scan_phishing", scanPhishing);
                        intent.putExtra("showBadge", showBadge);
                        intent.putExtra("notifyClearable", notifyClearable);
                        DetectedUtil.sendFirebaseBroadcast(getApplicationContext(), 1001);
                        DetectedUtil.show(getApplicationContext(), intent);
                    } else if(!virusName.contains("VoicePhishing")){ // Case 2. scanPhishing == false
                        if (!CommonUtil.checkNotiPermission(getApplicationContext())) {
                            VLog.d(LOG_TAG, "Requires Allow Notifications permission!!");
                            DetectedUtil.sendFirebaseBroadcast(getApplicationContext(), 1300); // Firebase
                        }
                        Intent intent = new Intent();
                        intent.putExtra("check_code", "A3");
                        intent.putExtra("scan_phishing", scanPhishing);
                        intent.putExtra("showBadge", showBadge);
                        intent.putExtra("notifyClearable", notifyClearable);
                        DetectedUtil.sendFirebaseBroadcast(getApplicationContext(), 1001);
                        DetectedUtil.show(getApplicationContext(), intent);
                    }
                }
            }

            if(dbManager != null)
                dbManager.closeDatabase();
            } finally {
                serviceLock.unlock();
            }
            // Runs after the lock is released, but only when the body returns normally; an
            // exception thrown inside the try skips it.
            stopWorker();

        } // run
    }
}
