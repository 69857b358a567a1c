/*
 * Reacts to a matching package broadcast by queuing a one-time ScanWorker for the named package.
 * The package name, a constant action string and whether the app is in the foreground are packed
 * into WorkManager input data, which ScanWorker reads back under the same keys. The monitor only
 * supplies the log tag.
 */
package com.WellaVik.mVaccine.webs.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.common.XorDecoder;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;
import com.solrelia.smartmedic.VLog;

class PackageEventReceiver extends BroadcastReceiver {
    final SignalWaitWorker monitor;

    PackageEventReceiver(SignalWaitWorker monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both the action and the data string are used below, so if either is null the event is
        // ignored without logging.
        if(intent.getAction() == null || intent.getDataString() == null) return;

        String action = intent.getAction();
        // A data string shorter than eight characters would make the substring below throw.
        if (action.equals(XorDecoder.decode(""))) {
            // strip the 8-character scheme prefix of the data string
            String pkgName = intent.getDataString().substring(8);

            // The foreground flag is sampled now, when the broadcast arrives, not when the work
            // later runs.
            Data inputData = new Data.Builder()
                    .putString(XorDecoder.decode(""), XorDecoder.decode(""))
                    .putString(XorDecoder.decode(""), pkgName)
                    .putBoolean(XorDecoder.decode(""), DecodedStrings.isAppForeground())
                    .build();

            VLog.d(monitor.TAG, XorDecoder.decode(""));
            OneTimeWorkRequest workRequest =
                    new OneTimeWorkRequest.Builder(ScanWorker.class)
                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    .setInputData(inputData).build();

            // With KEEP, a new request is dropped while unfinished work under the same unique name
            // exists, so rapid events do not stack scans.
            WorkManager.getInstance(context).enqueueUniqueWork("", ExistingWorkPolicy.KEEP, workRequest);

            boolean isDisProc = AppScanHelper.isProcessDisabled();
            VLog.d(monitor.TAG, XorDecoder.decode("") + isDisProc);
        }
    }
}
