/*
 * Runs a sticky foreground service that holds a broadcast receiver: on Oreo and later, onCreate
 * registers a StaticServiceReceiver and onDestroy unregisters it. Each start command re-reads the
 * dual-engine flag, goes foreground with notification id 12345 and reads the operator extra; the
 * value "exit" stops the service. onDestroy cancels the same id, so the two uses must stay equal.
 */
package com.WellaVik.mVaccine.webs.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.activity.LogoActivity;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;
import com.WellaVik.mVaccine.webs.util.HexUtils;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.WellaVik.mVaccine.app.util2.LogUtil;
import com.solrelia.smartmedic.VLog;

public class StaticService extends Service {

    public static final String START = "start";
    public static final String EXIT = "exit";
    public static final String OP = "operator";
    /**
     * Package-private because StaticServiceReceiver logs under this same tag.
     */
    String logTag = "StaticService";
    private boolean dualEngine = false;

    private String operator;
    BroadcastReceiver screenReceiver;

    public StaticService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException(HexUtils.xorDecode(""));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VLog.d(logTag, HexUtils.xorDecode(""));
        // Must be read before buildNotification, which adds a tap action only when this flag is
        // true.
        dualEngine = DecodedStrings.readFlag();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(12345, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(12345, buildNotification());
        }

        // After a sticky restart the intent can be null; the resulting exception is caught here
        // and operator stays null.
        try {
            operator = intent.getStringExtra(OP);
            VLog.d(logTag, LogUtil.decode("") + dualEngine);
            VLog.d(logTag, HexUtils.xorDecode("") + operator);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // String.valueOf turns a null operator into the text "null", so a missing extra falls
        // through instead of throwing; only EXIT has a case.
        switch (String.valueOf(operator)) {
            case EXIT:
                stopSelf();
                break;
        }

        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VLog.d(logTag, LogUtil.decode(""));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The filter has one action and one data scheme, so only broadcasts whose data URI
            // uses that scheme reach the receiver; RECEIVER_NOT_EXPORTED limits delivery to the
            // system and this app.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(HexUtils.xorDecode(""));
            intentFilter.addDataScheme(LogUtil.decode(""));
            screenReceiver = new StaticServiceReceiver(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(screenReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(screenReceiver, intentFilter);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VLog.d(logTag, LogUtil.decode(""));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Catches the IllegalArgumentException thrown when the receiver is not registered,
                // so destruction still reaches the notification cancel.
                unregisterReceiver(screenReceiver);
            } catch (IllegalArgumentException e) {
                VLog.d(logTag, HexUtils.xorDecode(""));
                e.printStackTrace();
            }
        }

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.cancel(12345);
    }

    /**
     * With dualEngine set, a tap opens LogoActivity through an immutable PendingIntent with
     * request code 8952, and FLAG_UPDATE_CURRENT refreshes any earlier intent with that code;
     * otherwise no tap action is passed. The app name resource fills two of the text arguments.
     */
    private Notification buildNotification() {
        PendingIntent pendingIntent = null;
        if (dualEngine) {
            Intent intent = new Intent(this, LogoActivity.class);
            pendingIntent = PendingIntent.getActivity(
                    this,
                    8952,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }



        return NotificationHelper.createNotification(getApplicationContext(), pendingIntent, AppScanHelper.getStringRes(R.string.app_name), AppScanHelper.getStringRes(R.string.app_name), AppScanHelper.getStringRes(R.string.STATIC_SERVICE_NOTI_MSG), null, R.drawable.mvaccine_noti_loading_mt, true, "", false, false);
    }


}
