/*
 * Decides how a scan detection reaches the user. On Android 10 and later, when the app is in the
 * background or was called app-to-app, it posts a high-importance full-screen notification;
 * otherwise it starts an activity directly. show is the entry point: it reads the rootingResult
 * and check_code extras of the detection Intent to choose between a malware notification keyed by
 * a check code and a rooting notification keyed by a result code. Rooting results are broadcast
 * through sendFirebaseBroadcast before any notification is posted. Both notification paths
 * register the same channel, and each replaces its own fixed notification id, so one of each kind
 * can be on screen at a time.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScan;
import com.WellaVik.mVaccine.b2b2c.activity.ResultLogActivity;
import com.WellaVik.mVaccine.app.service.DetectionResultSendService;
import com.solrelia.smartmedic.VLog;

import java.util.Iterator;
import java.util.List;

public class DetectedUtil {
    private static final String LOG_TAG = "DetectedUtil";
    /**
     * Entry point for a detection. The foreground state is read once and logged. Global.isAppToApp
     * is a shared static flag, false by default; when it is true, the notification path is used
     * even while the app is in the foreground.
     */
    public static void show(Context context, Intent data) {
        boolean foregroundFlag = MvaccineUtil.isAppOnForeground(context, context.getPackageName());
        VLog.d(LOG_TAG, "App on Foreground : " + foregroundFlag);
        /// Android 10 이상에서 백그라운드이거나 앱투앱 호출이면 알림, 그 외에는 팝업 액티비티
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P && (!foregroundFlag || Global.isAppToApp)){
            // With no Intent there are no extras to read, so the A3 notification is posted with
            // null data. showNotification then falls back to its default flags.
            if (data == null) {
                VLog.d(LOG_TAG, "show A3 Notification()" );
                showNotification(context, null, "A3");
            } else {
                // -1 is the sentinel for a missing rootingResult extra, which marks a malware
                // detection rather than a rooting result. The check code is taken from the Intent
                // if present, otherwise A1 is used.
                int rootScanResult = data.getIntExtra("rootingResult", -1);
                if (rootScanResult == -1) {
                    if (data.hasExtra("check_code")) {
                        VLog.d(LOG_TAG, "show A3 Notification()" );
                        showNotification(context, data, data.getStringExtra("check_code"));
                    } else {
                        VLog.d(LOG_TAG, "show A1 Notification()" );
                        showNotification(context, data, "A1");
                    }
                } else {
                    VLog.d(LOG_TAG, "showRootingNotification()" );
                    String message = data.getStringExtra("rootingMessage");
                    /// 루팅 결과 브로드캐스트 전송
                    sendFirebaseBroadcast(context, rootScanResult);
                    // Codes 1200, 1210, 1220 and 1240 share the rootscan title, and 1250 uses the
                    // remote connection title. Any other value, for example 1230, is broadcast but
                    // shows nothing.
                    switch (rootScanResult) {
                        case 1200:
                        case 1210:
                        case 1220:
                        case 1240: {
                            String title = context.getString(getResourceId(context, "string", "mv_title_rootscan"));
                            showRootingNotification(context, title, message, data, rootScanResult);
                        }
                        break;
                        case 1250: {
                            String title =context.getString(getResourceId(context, "string", "mv_msg_remote_connection_title"));
                            showRootingNotification(context, title, message, data, rootScanResult);
                        }
                        break;
                        default:
                            break;
                    }
                }
            }
        } else {
            VLog.d(LOG_TAG, "showDialogActivity()" );
            showDialogActivity(context, data);
        }
    }

    /**
     * Has three cases. With no data it starts BackgroundScan with check code A3. An A3 check code
     * in data starts BackgroundScan with all of data's extras. Anything else launches data itself
     * for result with request code 777, which needs context to be an Activity, since the cast
     * throws ClassCastException otherwise.
     */
    private static void showDialogActivity(Context context, Intent data){
        if (data == null) {
            Intent intent = new Intent(context, BackgroundScan.class);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("check_code", "A3");
            intent.putExtra("isFgOrBg", false);
            context.startActivity(intent);
        } else if (data.hasExtra("check_code") && "A3".equals(data.getStringExtra("check_code"))) {
            Intent intent = new Intent(context, BackgroundScan.class);
            intent.putExtras(data.getExtras());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // isFgOrBg is put after putExtras, so it overrides any isFgOrBg value copied from
            // data.
            intent.putExtra("isFgOrBg", false);
            context.startActivity(intent);
        } else {
            ((Activity)context).startActivityForResult(data, 777);
        }
    }

    /**
     * Posts the malware heads-up notification under Global.MESSAGE_ID1. The version guard means
     * nothing is posted below API 29.
     */
    private static void showNotification(Context context, Intent data, String check_code) {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
            return;
        }
        // Both flags are false when data is null or the extra is absent, so by default the
        // notification is ongoing and shows no badge.
        boolean notifyClearable = data != null && data.getBooleanExtra("notifyClearable", false);
        boolean showBadge = data != null && data.getBooleanExtra("showBadge", false);
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes an earlier detection notification with the same id before the new one is posted.
        nm.cancel(Global.MESSAGE_ID1);

        //Oreo Build 이상일 경우 Notification Channel 생성
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android ignores most settings when a channel with this id already exists; only the
            // name and description are updated. The showBadge value of whichever call first
            // creates the channel is the one that stays.
            NotificationChannel notificationChannel = new NotificationChannel("DETECTED_NOTIFICATION", "mVaccine detected", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(context.getString(getResourceId(context, "string", "mv_channel_discript_detect_malware")));
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setShowBadge(showBadge);
            nm.createNotificationChannel(notificationChannel);
        }
        boolean mvcNotificationVisible = NotificationUtil.isMvcNotificationVisible(context);
        // scan_phishing defaults to true both when data is null and when the extra is missing.
        boolean scan_phishing = true;
        if(data != null) scan_phishing = data.getBooleanExtra("scan_phishing", true);
        // notifyClearable and notifyAutoClear are always sent as false here, whatever data held.
        // showNotify passes on whether NotificationUtil reports another notification as visible.
        Intent intent = new Intent(context, ResultLogActivity.class);
        intent.putExtra("check_code", check_code);
        intent.putExtra("isFgOrBg", false);
        intent.putExtra("notifyClearable", false);
        intent.putExtra("notifyAutoClear", false);
        intent.putExtra("showNotify", mvcNotificationVisible);
        intent.putExtra("scan_phishing", scan_phishing);
        intent.putExtra("from", "headup");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the latest ones. From API 31 a mutability flag must be given.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent dIntent = new Intent(context, DetectionResultSendService.class);
        // Starts DetectionResultSendService when the user dismisses the notification.
        PendingIntent deleteIntent = PendingIntent.getService(context, 0, dIntent, PendingIntent.FLAG_IMMUTABLE);

        String title = context.getString(getResourceId(context, "string", "mv_malware_detect_headup_title"));
        String message = context.getString(getResourceId(context, "string", "mv_malware_detect_headup_message"));
        // pIntent is used only as the full-screen intent; no content intent is set. The
        // notification is ongoing unless data asked for it to be clearable.
        Notification.Builder builder = new Notification.Builder(context, "DETECTED_NOTIFICATION")
                .setSmallIcon(getResourceId(context, "drawable", "mvaccine_noti_decover_mt"))
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(Notification.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_CALL)
                .setAutoCancel(true)
                .setDeleteIntent(deleteIntent)
                .setVibrate(new long[] { 0L })
                .setFullScreenIntent(pIntent, true)
                .setOngoing(!notifyClearable);
        // Greater than TIRAMISU means API 34 or higher, where users can dismiss ongoing
        // notifications. In that case the delete intent is replaced by an implicit
        // ONGOING_NOTIFICATION_REMOVED broadcast, so the service intent above no longer fires.
        if(!notifyClearable && Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU){
            Intent removeIntent = new Intent();
            removeIntent.setAction("ONGOING_NOTIFICATION_REMOVED");
            PendingIntent pIntent1 = PendingIntent.getBroadcast(context, 0, removeIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.setDeleteIntent(pIntent1);
        }
        Notification n = builder.build();

        nm.notify(Global.MESSAGE_ID1, n);
    }



    /**
     * notiContentIntent is the rooting result code, used as the PendingIntent request code, so
     * each code has its own PendingIntent. data is the Intent launched on tap. No update flag is
     * passed, so if an equal Intent already has a PendingIntent under the same code, its earlier
     * extras are kept.
     */
    private static void showRootingNotification(Context context, String title, String message, Intent data, int notiContentIntent) {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
            return;
        }
        // data is read without a null check; show only calls this with a non-null Intent.
        boolean notifyClearable = data.getBooleanExtra("notifyClearable", false);
        boolean showBadge = data.getBooleanExtra("showBadge", false);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses a separate id from the malware notification, so a rooting notification and a
        // malware notification can be shown at the same time.
        manager.cancel(Global.HEADUP_ROOTING_NOTI_ID);

        // Same channel id as the malware notification but a different description; the description
        // from whichever call ran last is the one shown.
        String channelDescription = context.getString(getResourceId(context, "string", "mv_channel_discript_detect_mvaccine"));

        /*
         * Create NotificationChannel
         * Build.VERSION_CODES.O
         *  API 26
         * */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("DETECTED_NOTIFICATION", "mVaccine detected", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setShowBadge(showBadge);
            manager.createNotificationChannel(notificationChannel);
        }
        PendingIntent pIntent = PendingIntent.getActivity(context, notiContentIntent, data, PendingIntent.FLAG_IMMUTABLE);

        // Unlike the malware path, this sets both a content intent and a full-screen intent, and
        // sets no delete intent.
        Notification n = new Notification.Builder(context, "DETECTED_NOTIFICATION")
                .setSmallIcon(getResourceId(context, "drawable", "mvaccine_noti_decover_mt"))
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(Notification.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_CALL)
                .setAutoCancel(true)
                .setVibrate(new long[] { 0L })
                .setContentIntent(pIntent)
                .setFullScreenIntent(pIntent, true)
                .setOngoing(!notifyClearable)
                .build();

        manager.notify(Global.HEADUP_ROOTING_NOTI_ID, n);
    }

    /*
    * firebase log용 broadcast 전송
    * */
    public static void sendFirebaseBroadcast(Context appContext, int result)
    {
        // Sends the rooting result as a broadcast. Explicit copies go to each manifest receiver
        // for the fixed action that belongs to this package, and app_count counts them. If there
        // are none, an implicit broadcast is sent whose action is the package name plus a fixed
        // suffix.
        int app_count = 0;
        Intent intent = new Intent();
        String action = "com.WellaVik.mVaccine.b2b2c.FIRE";
        intent.setAction(action);
        intent.putExtra("result", result);

        PackageManager pm = appContext.getPackageManager();
        // queryBroadcastReceivers returns only manifest-declared receivers, so receivers
        // registered at runtime are not counted here.
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);

        Iterator<ResolveInfo> iter = receivers.iterator();

        while(iter.hasNext()) {
            ResolveInfo info = iter.next();

            // Receivers in other packages are skipped; the package comparison ignores case.
            if (appContext.getPackageName().equalsIgnoreCase(info.activityInfo.applicationInfo.packageName)) {
                VLog.d(LOG_TAG, "send Broadcast to " + appContext.getPackageName() + " , action : " + action);
                VLog.d(LOG_TAG, "Broadcast Recv Pkg : " + info.activityInfo.applicationInfo.packageName + "\n Broadcast Recv class : " + info.activityInfo.name);
                Intent recvIntent = new Intent(intent);
                // Setting the component makes the broadcast explicit, which manifest receivers
                // need from API 26 on. The copy keeps the action and the result extra.
                recvIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
                appContext.sendBroadcast(recvIntent);
                ++app_count;
            }
        }

        if (app_count == 0) {
            Intent broadcastIntent = new Intent();
            String actionName = appContext.getPackageName() + ".mVaccine.FIRE";
            broadcastIntent.setAction(actionName);
            broadcastIntent.putExtra("result", result);
            VLog.d(LOG_TAG, "send Broadcast to All , action : " + actionName);
            appContext.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, and
     * context.getString(0) then throws Resources.NotFoundException. Every name passed here must
     * exist in the app's own package.
     */
    private static int getResourceId(Context context, String defType, String resourceName){
        int resid = context.getResources().getIdentifier(resourceName,defType, context.getPackageName());
        return resid;
    }

}
