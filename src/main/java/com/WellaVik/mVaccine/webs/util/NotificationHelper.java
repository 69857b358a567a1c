/*
 * Builds and posts the app's notifications: detection alerts go on a high-importance channel, and
 * running or service notifications go on a low-importance one. handleDetection and
 * showResultNotification post under the same detection id, so each replaces whatever the other
 * showed. buildServiceNotification feeds createNotification for the foreground service, and
 * showLoadingNotification posts that same notification itself under the running id.
 * cancelNotifications removes both ids.
 */
package com.WellaVik.mVaccine.webs.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.activity.BackgroundScan;
import com.WellaVik.mVaccine.webs.activity.LogoActivity;
import com.WellaVik.mVaccine.webs.activity.ResultLogActivity;

// The notifications of the webs screens: ids 12345 (running) and 123456 (detected).
public class NotificationHelper {

    /**
     * These are the two fixed ids; posting again under one of them replaces the notification
     * already shown with it.
     */
    public static final int NOTI_RUNNING = 12345;
    public static final int NOTI_DETECTED = 123456;
    public static final String CHANNEL_DETECTED = "mvaccine_detected";

    // The channel of the detection notifications (API 26+), made on first use.
    public static String detectionChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every call; for an existing id the system keeps the user's
            // settings for it and only refreshes its name, so repeated calls do not reset it.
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
        // NEW_TASK is required to start an activity from outside an activity context, and
        // CLEAR_TOP reuses an instance already on the stack instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call for the same screen updates
        // the extras of the existing PendingIntent; FLAG_IMMUTABLE is required from Android 12.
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
        // Cancelling an id that is not shown does nothing, so this can be called at any time.
        manager.cancel(NOTI_RUNNING);
        manager.cancel(NOTI_DETECTED);
    }


    // The "malicious apps were found" notification (id 123456); tapping it opens the stored result list.
    // A clearable one can be swiped away.
    public static void showResultNotification(Context context, String path, boolean clearable) {
        Intent intent = new Intent(context, ResultLogActivity.class);
        intent.putExtra("isFgOrBg", false);
        // SINGLE_TOP with CLEAR_TOP delivers the intent to a ResultLogActivity that is already
        // open instead of recreating it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // This notification is not auto-cancelled, so a non-clearable one stays ongoing after a
        // tap and goes away only through cancelNotifications.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationHelper.detectionChannel(context))
                .setSmallIcon(R.drawable.scan_noti_decover)
                .setContentTitle(context.getString(R.string.mv_scan_detect_malware))
                .setContentText(path == null || path.equals("") ? context.getString(R.string.mv_malware_detect_headup_message) : path)
                .setContentIntent(pendingIntent)
                .setOngoing(!clearable);
        context.getSystemService(NotificationManager.class).notify(NotificationHelper.NOTI_DETECTED, builder.build());
    }

    /**
     * This low-importance channel is used whenever no other channel id is passed.
     */
    public static final String CHANNEL_RUNNING = "mvaccine_running";

    // A notification on the "running" channel (low importance), or on the detection channel with headUp.
    // A channel id given replaces the running one; largeIcon and the detection flag are optional.
    public static Notification createNotification(Context context, PendingIntent pendingIntent, String title, String ticker,
                                                  String text, Bitmap largeIcon, int iconId, boolean notifyClearable,
                                                  String channelId, boolean headUp, boolean isDetectedShow) {
        String channel;
        // headUp takes precedence over channelId: the detection channel is used and the given id
        // is ignored. Otherwise an empty or null id falls back to the running channel; for
        // example, the "" passed by buildServiceNotification gives mvaccine_running.
        if (headUp) {
            channel = NotificationHelper.detectionChannel(context);
        } else {
            channel = channelId == null || channelId.equals("") ? CHANNEL_RUNNING : channelId;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel's visible name is the notification title, so it follows the latest
                // title passed for that id.
                context.getSystemService(NotificationManager.class).createNotificationChannel(
                        new NotificationChannel(channel, title, NotificationManager.IMPORTANCE_LOW));
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setTicker(ticker)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setOngoing(!notifyClearable);
        // Without a PendingIntent the notification does nothing when tapped.
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        return builder.build();
    }

    // The foreground notification (id 12345) of the timer and scan services; with openApp a tap opens the app
    // (LogoActivity, request 8952).
    public static Notification buildServiceNotification(Context context, boolean openApp, boolean notifyClearable) {
        PendingIntent pendingIntent = null;
        if (openApp) {
            // Request code 8952 keeps this PendingIntent separate from the request-0 ones built
            // for the detection screens.
            pendingIntent = PendingIntent.getActivity(context, 8952, new Intent(context, LogoActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // The app name serves as both title and ticker, with no large icon, the running channel
        // and no heads-up.
        return createNotification(context, pendingIntent, context.getString(R.string.app_name), context.getString(R.string.app_name),
                context.getString(R.string.STATIC_SERVICE_NOTI_MSG), null, R.drawable.mvaccine_noti_loading_mt,
                notifyClearable, "", false, false);
    }

    // Before API 26 (no foreground service): the same notification, posted under id 12345.
    public static void showLoadingNotification(Context context, boolean openApp, boolean notifyClearable) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NotificationHelper.NOTI_RUNNING, buildServiceNotification(context, openApp, notifyClearable));
    }
}
