package com.WellaVik.mVaccine.webs.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.activity.BackgroundScan;

// The detection notifications of the webs screens: ids 12345 (running) and 123456 (detected).
public class NotificationHelper {

    public static final int NOTI_RUNNING = 12345;
    public static final int NOTI_DETECTED = 123456;
    public static final String CHANNEL_DETECTED = "mvaccine_detected";

    // The channel of the detection notifications (API 26+), made on first use.
    public static String detectionChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_DETECTED,
                    context.getString(R.string.mv_channel_discript_detect_malware), NotificationManager.IMPORTANCE_HIGH);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        return CHANNEL_DETECTED;
    }

    // Shows the detection notification; tapping it opens the given screen (BackgroundScan with its code and
    // message), or with none the malware-found dialog of BackgroundScan.
    public static void handleDetection(Context context, Intent intent, String message) {
        if (intent == null) {
            intent = new Intent(context, BackgroundScan.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, detectionChannel(context))
                .setSmallIcon(R.drawable.scan_noti_decover)
                .setContentTitle(context.getString(R.string.mv_malware_detect_headup_title))
                .setContentText(message == null || message.equals("")
                        ? context.getString(R.string.mv_malware_detect_headup_message) : message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        context.getSystemService(NotificationManager.class).notify(NOTI_DETECTED, notification);
    }

    public static void cancelNotifications(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.cancel(NOTI_RUNNING);
        manager.cancel(NOTI_DETECTED);
    }
}
