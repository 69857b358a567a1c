/*
 * Cancels two fixed notification IDs when the app's task is removed and again when the service is
 * destroyed; binding is not supported.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.solrelia.smartmedic.VLog;

public class RemoveNotificationService extends Service {
    private static String LOG_TAG = RemoveNotificationService.class.getSimpleName();

    @Override
    public void onCreate() {
        VLog.d(LOG_TAG,"onCreate");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The same two IDs are cancelled in onDestroy, so a change to either one must be made in
        // both places.
        notificationManager.cancel(12345);
        notificationManager.cancel(123456);

        Log.d(LOG_TAG,"onTaskRemoved");
        // stopSelf() leads to onDestroy, which cancels both IDs a second time; cancelling an ID
        // that is not showing has no effect.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(12345);
        notificationManager.cancel(123456);

        VLog.d(LOG_TAG,"onDestroy");
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
