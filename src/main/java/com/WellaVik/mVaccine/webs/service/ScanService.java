/*
 * Runs a scan as a foreground service. Each start command copies its launch options from the
 * intent into static Constants fields, static fields of this class and instance fields, then shows
 * the running notification and starts a ScanServiceThread that is given this service. The UI
 * handler comes from a static field of either BackgroundScanActivity or ScanActivity, chosen by
 * AppScanHelper.isRunMini. On Oreo and later, destruction sets a DecodedStrings flag and may raise
 * the notification again when AppScanHelper.shouldRestart allows it.
 */
package com.WellaVik.mVaccine.webs.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.webs.activity.ScanActivity;
import com.WellaVik.mVaccine.webs.util.CallbackThread;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.WellaVik.mVaccine.webs.util.RSKSWUtils;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;

public class ScanService extends Service {

    final String logTag = "";

    String                          packageName;
    
    boolean                         debugEnabled;
    Boolean                         extraFlag;
    boolean                         initialFlag       	= true;
    boolean                         enabledByDefault;
    private boolean                         refreshAfterStart;
    boolean                         optionalFlag        = false;
    boolean                         additionalFlag = false;

    private static boolean                  started;
    /**
     * Static, so the latest start command's value is shared by every instance and outlives the
     * service; an intent without this extra stores null here, not the initial empty value.
     */
    static String                   extraValue="";
       
    /**
     * Defaults to 1 both here and in the intent read, so a start without the extra resets it to 1
     * instead of keeping an earlier mode.
     */
    static int scanMode = 1;

    private String                          licenseSiteId;

    boolean                         delayedMessage = true;
    private boolean                         dualEngine;
    private boolean                         notifyEnabled;

    Handler                                 uiHandler;
    Boolean scanOnStart, clearCache;
    
    private boolean                         foregroundEnabled;

    private boolean                         legacyNotify;    
    static boolean running;
    /**
     * Created on the first start command from the application context and kept statically, so
     * later instances of the service reuse it.
     */
    private static DBManager dbManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (dbManager == null) {
            dbManager = DBManager.getInstance(getApplicationContext());
        }

        VLog.d(logTag, RSKSWUtils.xorDecode("") + startId + CallbackThread.xorDecode("") + this);

        // These writes go to static Constants fields shared with the rest of the app. The intent
        // is dereferenced without a null check; with START_NOT_STICKY returned below, the system
        // does not restart the service with a null intent.
        Constants.debug   = intent.getBooleanExtra(RSKSWUtils.xorDecode(""), false);
        Constants.site_id = intent.getStringExtra(CallbackThread.xorDecode(""));
        Constants.license_key = intent.getStringExtra(RSKSWUtils.xorDecode(""));

        debugEnabled = intent.getBooleanExtra(CallbackThread.xorDecode(""), true);        
        scanOnStart = intent.getBooleanExtra(RSKSWUtils.xorDecode(""), true);        
        clearCache = intent.getBooleanExtra(CallbackThread.xorDecode(""), false);        
        extraFlag = intent.getBooleanExtra(RSKSWUtils.xorDecode(""), false);        
        enabledByDefault = intent.getBooleanExtra(CallbackThread.xorDecode(""), true);
        optionalFlag = intent.getBooleanExtra(RSKSWUtils.xorDecode(""), false);
        additionalFlag = intent.getBooleanExtra(CallbackThread.xorDecode(""), false);
        
        extraValue = intent.getStringExtra(RSKSWUtils.xorDecode(""));
        scanMode = intent.getIntExtra(CallbackThread.xorDecode(""), 1);
        
        foregroundEnabled = intent.getBooleanExtra(RSKSWUtils.xorDecode(""), true);
        licenseSiteId = intent.getStringExtra(CallbackThread.xorDecode(""));
        
        notifyEnabled = intent.getBooleanExtra(RSKSWUtils.xorDecode(""), true);
        refreshAfterStart = intent.getBooleanExtra(CallbackThread.xorDecode(""), true);
        legacyNotify = intent.getBooleanExtra(RSKSWUtils.xorDecode(""), true);
        
        // Read from stored state, not the intent, and it must be loaded before showNotification,
        // which passes it to the notification builder.
        dualEngine = DecodedStrings.readFlag();
        packageName = intent.getStringExtra("");

        // The pre-Oreo notification path sends message 20 to this handler, so it has to be
        // assigned before showNotification runs.
        if (AppScanHelper.isRunMini) {
            uiHandler = BackgroundScanActivity.mMiniHandler;
        } else {
            uiHandler = ScanActivity.mFullHandler;
        }

        VLog.d(logTag, CallbackThread.xorDecode("") + Constants.site_id);
        // the license key itself is never written to the log
        VLog.d(logTag, RSKSWUtils.xorDecode("") + (Constants.license_key == null ? null : "****"));
        VLog.d(logTag, CallbackThread.xorDecode("") + debugEnabled);
        VLog.d(logTag, RSKSWUtils.xorDecode("") + scanOnStart);
        VLog.d(logTag, CallbackThread.xorDecode("") + clearCache);
        VLog.d(logTag, RSKSWUtils.xorDecode("") + extraFlag);
        VLog.d(logTag, CallbackThread.xorDecode("") + enabledByDefault);
        VLog.d(logTag, RSKSWUtils.xorDecode("") + optionalFlag);
        VLog.d(logTag, CallbackThread.xorDecode("") + additionalFlag);
        VLog.d(logTag, RSKSWUtils.xorDecode("") + packageName);
        VLog.d(logTag, CallbackThread.xorDecode("") + extraValue);
        VLog.d(logTag, RSKSWUtils.xorDecode("") + scanMode);
        VLog.d(logTag, CallbackThread.xorDecode("") + licenseSiteId);
        VLog.d(logTag, RSKSWUtils.xorDecode("") + notifyEnabled);
        
        VLog.d(logTag, CallbackThread.xorDecode("") + refreshAfterStart);
        VLog.d(logTag, RSKSWUtils.xorDecode("") + foregroundEnabled);
        
        VLog.d(logTag, CallbackThread.xorDecode("") + AppScanHelper.isRunMini);

        // Runs before the worker thread starts; a service started with startForegroundService must
        // call startForeground promptly or the system stops it.
        showNotification(getApplicationContext());

        try {
            new ScanServiceThread(this).start();
        } catch(OutOfMemoryError e) {
            if(getApplicationContext() instanceof Activity) {
                Activity activity = (Activity)getApplicationContext();
                activity.setResult(1000);
            }
        }
        
        VLog.d(logTag, RSKSWUtils.xorDecode("") + startId + CallbackThread.xorDecode("") + this);

        return START_NOT_STICKY;
    }

    /**
     * On Oreo and later, goes foreground with NOTI_RUNNING, adding the special-use type from
     * Android 10. Below Oreo nothing is made foreground. A loading notification is shown only when
     * legacyNotify is set, and then, if refreshAfterStart is also set, uiHandler receives message
     * 20 after 2000 ms.
     */
    private void showNotification(Context context) {
        VLog.d(logTag, RSKSWUtils.xorDecode(""));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NotificationHelper.NOTI_RUNNING, NotificationHelper.buildServiceNotification(getApplicationContext(), dualEngine, notifyEnabled), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationHelper.NOTI_RUNNING, NotificationHelper.buildServiceNotification(getApplicationContext(), dualEngine, notifyEnabled));
        } else if (legacyNotify) {
            VLog.d(logTag, RSKSWUtils.xorDecode(""));
            NotificationHelper.showLoadingNotification(getApplicationContext(), dualEngine, notifyEnabled);
            if (refreshAfterStart) {
                uiHandler.sendEmptyMessageDelayed(20, 2000L);
            }
        } else {
            VLog.d(logTag, CallbackThread.xorDecode(""));
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {}

    @Override
    public void onDestroy() {
        super.onDestroy();

        VLog.d(logTag, CallbackThread.xorDecode(""));
        // On Oreo and later only, the DecodedStrings flag is set to true. If
        // AppScanHelper.shouldRestart returns true, startForeground is called again with the
        // dualEngine and notifyEnabled values from the last start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DecodedStrings.setFlag(true);
            if (AppScanHelper.shouldRestart(getApplicationContext())) {
                showNotification(getApplicationContext());
            }
        }

    }
}
