/*
 * WorkManager task that scans one newly reported package in the background while a progress
 * notification shows under a fixed id. doWork reads the package name, action and foreground flag
 * from input data and builds the notification. It then runs PackageScanThread unless the package
 * is a system app. The static servicelock serializes scans across worker instances, and
 * cancelNotification removes the same notification id once the scan ends or is skipped.
 */
package com.WellaVik.mVaccine.webs.worker;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.activity.LogoActivity;
import com.WellaVik.mVaccine.webs.util.ConnectionInfo;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.solrelia.smartmedic.VLog;

import java.util.concurrent.locks.ReentrantLock;

/* 패키지가 추가되었을 때 백그라운드로 스캔을 수행, notification을 표시하기 위한 worker */
public class ScanWorker extends Worker {
    Context context;
    Handler handler;
    /**
     * The lock is static, so every ScanWorker in the process shares it, and PackageScanThread
     * holds it for the whole scanPackage call.
     */
    public static ReentrantLock servicelock = new ReentrantLock();
    final String tag = "";

    public ScanWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        // Because the handler is bound to the main looper, scan results are handled on the UI
        // thread whatever thread doWork runs on.
        this.handler = new ScanHandler(this, Looper.getMainLooper());
    }

    @SuppressLint("NewApi")
    @NonNull
    @Override
    public Result doWork() {
        // 백그라운드로 설치된 패키지를 스캔할 동안 먼저 사용자에게 보여주기 위한 진행률 표시 노티피케이션
        Notification notification = NotificationHelper.createNotification(getApplicationContext(), null, AppScanHelper.getString(R.string.app_name)
                , AppScanHelper.getString(R.string.app_name)
                , AppScanHelper.getString(R.string.REAL_TIME_SCANNING_NOTI_MSG)
                , null, R.drawable.mvaccine_noti_loading_mt, true, "", false, false);
        // Empty input stops the worker and returns failure. Every other path returns success,
        // including the skipped system-app case.
        if (getInputData() != null && getInputData().size() >= 1) {
            String pkgName = getInputData().getString(ConnectionInfo.xorDecode(""));
            Boolean isForeground = getInputData().getBoolean(ConnectionInfo.xorDecode(""), false);
            String action = getInputData().getString(ConnectionInfo.xorDecode(""));

            VLog.d(tag,
                    ConnectionInfo.xorDecode("") + pkgName);
            VLog.d(tag,
                    ConnectionInfo.xorDecode("") + isForeground);
            VLog.d(tag, ConnectionInfo.xorDecode("") + action);

            String appName = "";
            // The label lookup and clickable notification happen only for the matching action on
            // API 26 and above. Otherwise the generic notification built above is posted.
            if (action.equals(ConnectionInfo.xorDecode("")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    PackageManager pm = getApplicationContext().getPackageManager();
                    ApplicationInfo ai = pm.getApplicationInfo(pkgName.trim(), PackageManager.GET_META_DATA);
                    appName = pm.getApplicationLabel(ai).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                PendingIntent notiIntent = null;
                if(isForeground) {
                    // Request code 8952 with FLAG_CANCEL_CURRENT replaces any earlier pending
                    // intent for LogoActivity. When the app is in the background, the notification
                    // has no tap action.
                    notiIntent = PendingIntent.getActivity(getApplicationContext(), 8952, (new Intent(getApplicationContext(), LogoActivity.class))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            , PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                notification = NotificationHelper.createNotification(getApplicationContext(), notiIntent, AppScanHelper.getString(R.string.app_name)
                        , AppScanHelper.getString(R.string.app_name)
                        , appName + AppScanHelper.getString(R.string.REAL_TIME_SCANNING_NOTI_MSG)
                        , null, R.drawable.mvaccine_noti_loading_mt, true, "", false, false);
            }

            // This id must match the one in cancelNotification, or the progress notification would
            // not be removed.
            int foregroundId = 13233;
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(ConnectionInfo.xorDecode(""));
            notificationManager.notify(foregroundId, notification);
            boolean isSystemApp = AppScanHelper.isSystemApp(getApplicationContext().getPackageManager(), pkgName);
            if(!isSystemApp) {
                Thread th = new PackageScanThread(this, pkgName);
                // Calling run() instead of start() runs the scan on the current worker thread, so
                // doWork returns only after the scan and the notification cancel have finished.
                th.run();
            } else {
                cancelNotification();
                stopWork();
            }
        } else {
            stopWork();
            return Result.failure();
        }

        return Result.success();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        VLog.d(tag,
                ConnectionInfo.xorDecode(""));
    }

    final void cancelNotification() {
        // The notification is cancelled only on API 26 and above; on older versions this call has
        // no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int foregroundId = 13233;
            // 작업 완료 후 관련 알림 제거
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(ConnectionInfo.xorDecode(""));
            notificationManager.cancel(foregroundId);
        }
    }

    private void stopWork() {
        // stop() marks this worker as stopped, which invokes onStopped and its log line.
        stop();
    }
}
