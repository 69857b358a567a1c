/*
 * A WorkManager job that runs one remote-access scan and reports the result to a main-thread
 * Handler. doWork reads three flags from its input data, builds a RemoteScanOption and asks
 * RemoteScanner for the set of detected names. A non-empty set is sent as message 200 with its
 * string form in a bundle; an empty set is sent as 201. The handler splits that string, records
 * the first name in AppScanHelper.remote_detected, updates detection state and passes an intent
 * for BackgroundScan to NotificationHelper. Message 201 clears the recorded name. The work reports
 * success whatever the scan finds.
 */
package com.WellaVik.mVaccine.webs.worker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.WellaVik.mVaccine.app.util2.LogUtil;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.option.RemoteScanOption;
import com.WellaVik.mVaccine.scan.RemoteScanner;
import com.WellaVik.mVaccine.util.MVaccineUtil;
import com.WellaVik.mVaccine.webs.BuildInfo;
import com.WellaVik.mVaccine.webs.activity.BackgroundScan;
import com.WellaVik.mVaccine.webs.util.BaseApplication;
import com.WellaVik.mVaccine.webs.util.CallbackThread;
import com.WellaVik.mVaccine.webs.util.Constants2;
import com.WellaVik.mVaccine.webs.util.HexUtils;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.solrelia.smartmedic.VLog;

import java.util.Set;

public class RemoteCheckWorker extends Worker {

    private static String TAG = "";

    private RemoteScanOption scanOption;

    public RemoteCheckWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread, not on the worker thread;
     * firstPart and secondPart persist across messages on this instance.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public String firstPart;
        public String secondPart;

        @Override
        public void handleMessage(Message msg) {
            // Only a non-null, non-empty payload refreshes firstPart, so the detection branch
            // below relies on a payload having set it.
            if(msg.getData().getString(BuildInfo.decode("")) != null && !"".equals(msg.getData().getString(LogUtil.decode("")))) {
                VLog.d(TAG, BuildInfo.decode("") + msg.what);
                String[] packageNames = msg.getData().getString(LogUtil.decode("")).split(BuildInfo.decode(""));
                firstPart = packageNames[0];
                VLog.d(TAG, LogUtil.decode("") + firstPart);

                if ( packageNames.length > 1) {
                    secondPart = packageNames[1];
                    VLog.d(TAG, BuildInfo.decode("") + secondPart);
                }
            }

            if ( msg.what == Constants2.REMOTE_DETECTED ) {
                // Cleans the first part and keeps only the text before the next separator, leaving
                // one name to report.
                firstPart = firstPart.replaceAll(LogUtil.decode(""), "").trim();
                String[] split = firstPart.split(BuildInfo.decode(""));
                firstPart = split[0];
                AppScanHelper.remote_detected = firstPart;
                AppScanHelper.setDetectionState(getApplicationContext(), false);

                String id = LogUtil.decode("");
                int resId = MVaccineUtil.getResourceId(getApplicationContext(), id, BuildInfo.decode(""));
                // the resource's name is a hidden string ("" at run time): no such resource gives no text
                String message = AppScanHelper.getResourceText(resId);
                // Before Android 15 (VANILLA_ICE_CREAM) the detected name is appended to the
                // message; on 15 and later the message goes out without it.
                if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM ) {
                    message += LogUtil.decode("") + AppScanHelper.remote_detected;
                }
                launchScanActivity(1250, message, AppScanHelper.remote_detected);

                // Cleared right after the hand-off, so a later run does not report a stale name.
                AppScanHelper.remote_detected = "";
            } else if ( msg.what == 201 ) {
                AppScanHelper.remote_detected = "";
            }
        }

    };

    @Override
    public ListenableWorker.Result doWork() {

        // If the caller left a key out, the defaults apply: the internal and package checks are on
        // and the flag-name check is off.
        boolean internalCheck = getInputData().getBoolean(CallbackThread.xorDecode(""), true);
        boolean checkPackageName = getInputData().getBoolean(HexUtils.xorDecode(""), true);
        boolean checkFlagName = getInputData().getBoolean(CallbackThread.xorDecode(""), false);

        scanOption = new RemoteScanOption.Builder()
                .setInternalCheck(internalCheck)
                .setCheckPackage(checkPackageName)
                .setCheckFlagName(checkFlagName)
                .build();

        RemoteScanner remoteScanner = new RemoteScanner(BaseApplication.getInstance(), scanOption);
        // checkRemoteDetect runs synchronously on WorkManager's background thread; only the set's
        // size and its toString form leave this method.
        Set<String> remoteDetectList = remoteScanner.checkRemoteDetect();
        if(remoteDetectList.size() > 0) {
            Message detectMessage = handler.obtainMessage();
            detectMessage.what = 200;

            Bundle bundle = new Bundle();
            bundle.putString(HexUtils.xorDecode(""), remoteDetectList.toString());

            detectMessage.setData(bundle);
            handler.sendMessage(detectMessage);
        } else {
            handler.sendEmptyMessage(201);
        }

        // Success is returned without waiting for the handler to process the message.
        return ListenableWorker.Result.success();
    }
    /**
     * Builds an intent for BackgroundScan with the message, the name and an op code, and gives it
     * to NotificationHelper.handleDetection instead of starting the activity directly.
     */
    private void launchScanActivity(int op, String msg, String processName) {
        Intent intent = new Intent(getApplicationContext(), BackgroundScan.class);
        // The keys are hidden names, "" at run time: the code goes last, so that it is the value kept.
        intent.putExtra(HexUtils.xorDecode(""), msg);
        intent.putExtra(CallbackThread.xorDecode(""), processName);
        intent.putExtra(CallbackThread.xorDecode(""), op);

        NotificationHelper.handleDetection(getApplicationContext(), intent, "");
    }
}
