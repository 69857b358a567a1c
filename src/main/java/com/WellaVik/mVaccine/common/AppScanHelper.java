package com.WellaVik.mVaccine.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.WellaVik.mVaccine.webs.util.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

// App helpers shared by the webs screens: links, resources, window colours, events.
public class AppScanHelper {

    private static final String TAG = "AppScanHelper";

    // Time of the last finished scan (ms), for the banner config's log.
    public static long lastScanTime = 0L;

    /* Links */

    // Opens a market or other non-web link as it is.
    public static void openLocation(String url) {
        if (url != null && !url.equalsIgnoreCase("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.getInstance().startActivity(intent);
        }
    }

    // Opens a web page in the browser; a URL without a scheme is opened as http.
    public static void openLink(String url, Context context) {
        if (url != null && !url.equalsIgnoreCase("")) {
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openExternal(String url) {
        openLocation(url);
    }

    public static void openUrl(String url) {
        openLocation(url);
    }

    public static void openUrl(String url, Context context) {
        openLink(url, context);
    }

    public static void handleUrl(String url, Context context) {
        openLink(url, context);
    }

    /* Events (no analytics service in this build: they go to the log) */

    public static void sendEvent(Context context, String event) {
        Log.d(TAG, "event " + event);
    }

    public static void trackEvent(Context context, String event) {
        sendEvent(context, event);
    }

    public static void notifyServer(Context context, String event) {
        sendEvent(context, event);
    }

    public static long getLastScanTime() {
        return lastScanTime;
    }

    /* Resources */

    public static String getResourceString(int resId) {
        return BaseApplication.getInstance().getString(resId);
    }

    public static String readRawResource(int rawId) {
        try (InputStream in = BaseApplication.getInstance().getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "raw resource " + rawId, e);
            return "";
        }
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /* Window */

    // Paints the status bar with the given colour ("#RRGGBB"); no colour leaves it as it is.
    public static void applyWindowOption(Window window, String color) {
        if (!TextUtils.isEmpty(color)) {
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    public static void setWindowColor(Window window, String color) {
        applyWindowOption(window, color);
    }

    /* Dialogs */

    public static void handleDialogDismiss(Activity activity) {
        activity.finish();
    }
}
