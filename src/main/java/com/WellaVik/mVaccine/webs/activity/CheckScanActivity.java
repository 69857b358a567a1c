/*
 * Handles a launching data URI and always finishes within onCreate, so it shows no screen. If the
 * URI has a user key, it starts a ScanRequestTask on a new thread with the url, time offset and
 * key. It then checks a callback parameter against this app's bundle id and, when AppScanHelper
 * accepts it, runs handleCallback and opens another URI.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.WellaVik.mVaccine.app.codec.Base64Util;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.util.RecordData;
import com.solrelia.smartmedic.VLog;

public class CheckScanActivity extends Activity {

    private String logTag = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VLog.d(logTag, Base64Util.unscrambleString(""));
        Uri uri = getIntent().getData();
        VLog.d(logTag, RecordData.xorDecode("") + uri);

        if (uri != null) {

            Context context = getApplicationContext();
            // getQueryParameter returns null when the parameter is absent, which skips the
            // request.
            String userkey = uri.getQueryParameter("");

            if (userkey != null) {
                String timeOffset = uri.getQueryParameter("");
                String url = uri.getQueryParameter(Base64Util.unscrambleString(""));

                String callbackData = "";
                // A missing url becomes an empty string before it reaches the task, while
                // timeOffset may still be null.
                if (url == null) {
                    url = callbackData;
                }

                // Runs off the main thread. The task is given this activity even though the
                // activity finishes right after.
                new Thread(new ScanRequestTask(this).setRequestParams(url, timeOffset, userkey)).start();
            }

            // String.valueOf turns a missing parameter into the text "null", so callback is never
            // null here, and the text comparison decides.
            String callback = String.valueOf(uri.getQueryParameter(RecordData.xorDecode("")));
            String bundleID = AppScanHelper.getBundleId(context);


            VLog.d(logTag, Base64Util.unscrambleString("") + bundleID);
            VLog.d(logTag, RecordData.xorDecode("") + callback);

            if (callback != null && !callback.equalsIgnoreCase(Base64Util.unscrambleString(""))) {
                if (AppScanHelper.isValidCallback(callback, bundleID)) {
                    AppScanHelper.handleCallback(getBaseContext());
                    Uri uri2 = Uri.parse(RecordData.xorDecode(""));
                    startActivity(new Intent(Base64Util.unscrambleString(""), uri2));
                }
            }
        }
        finish();
    }
}
