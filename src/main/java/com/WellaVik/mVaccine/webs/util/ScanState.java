package com.WellaVik.mVaccine.webs.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.common.ToastHelper;
import com.WellaVik.mVaccine.webs.service.StaticService;

import java.util.ArrayList;
import java.util.List;

// Run state of the scan screens and the permission helpers of the start screens.
public class ScanState {

    public static final int REQUEST_NOTIFICATION_PERMISSION = 12233;

    // The app's keep-alive service, which watches new installs (webs.service.StaticService).
    private static final String SERVICE_CLASS = StaticService.class.getName();

    // A scan screen runs in the foreground or the background.
    public static boolean isRunFgOrBg = false;
    // The service has been prepared in this process.
    public static boolean isRun = false;
    // The background scan screen started the scan.
    public static boolean isRunFromBackgroundScanActivity = false;

    public static boolean isServiceRunning(Context context) {
        return isServiceRunning(context, SERVICE_CLASS);
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // Collects the installed browsers, which open the links of the app.
    public static void prepareService(Context context) {
        List<String> browsers = new ArrayList<>();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(web, 0)) {
            browsers.add(info.activityInfo.packageName);
        }
        ToastHelper.listBrowser = browsers;
        isRun = true;
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, StaticService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static boolean hasNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestNotificationPermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
    }

    // The intro is shown in portrait, like the BaseActivity screens.
    public static void prepareIntro(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /* SMS (smishing) check of SmsPolicyActivity */

    public static boolean hasSmsPermissions(Context context) {
        return context.checkSelfPermission(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    public static String readRawText(int rawId) {
        return AppScanHelper.readRawResource(rawId);
    }

    // Asks for the permissions; once the user has refused them before, the dialog explains them instead.
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode, MessageDialog dialog) {
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                dialog.show();
                return;
            }
        }
        activity.requestPermissions(permissions, requestCode);
    }
}
