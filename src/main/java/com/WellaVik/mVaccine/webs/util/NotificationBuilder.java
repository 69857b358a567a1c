package com.WellaVik.mVaccine.webs.util;

import android.app.Notification;
import android.content.Context;

import com.WellaVik.mVaccine.common.AppScanHelper;

// Notification and result sender of DetectionResultSendService.
public class NotificationBuilder {

    // The service's short foreground notification (the app's running notification).
    public static Notification build(Context context, boolean openApp) {
        return NotificationHelper.buildServiceNotification(context, openApp, false);
    }

    // Sends the detection result as the session status to the deep link's callback URL (if one was given).
    public static void sendResult(Context context, String result, boolean wait) {
        AppScanHelper.status_code = result == null ? "" : result;
        AppScanHelper.sendStatus(context, wait);
    }
}
