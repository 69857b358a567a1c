/*
 * Short-lived started service that puts itself in the foreground with a notification, passes one
 * string extra to NotificationBuilder.sendResult, and then stops itself at once.
 */
package com.WellaVik.mVaccine.webs.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.WellaVik.mVaccine.app.config.ConfigKeys;
import com.WellaVik.mVaccine.webs.util.NotificationBuilder;

public class DetectionResultSendService extends Service {
    private final String sendLogTag = "DetectionResultSendService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Reusing the fixed id 12345 keeps a single notification for this service; the
            // foreground call comes first because a service started with startForegroundService
            // must call it promptly.
            startForeground(12345, NotificationBuilder.build(this, false), ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(12345, NotificationBuilder.build(this, false));
        }
        try {
            // A null intent or one without extras skips the send but still reaches stopSelf.
            if (!(intent == null || intent.getExtras() == null)) {
                NotificationBuilder.sendResult(this, intent.getStringExtra(ConfigKeys.get("")), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        return START_NOT_STICKY;
    }
}
