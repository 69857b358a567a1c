/*
 * Starts a scan of the package named in the intent's data when the broadcast action matches one of
 * two looked-up strings. It first clears the site id and license key in Constants, the same fields
 * ApiService fills on bind. On Android 12 and later the values go as WorkManager input to
 * ScanWorker; on older versions the same values go as intent extras to OnInstallService.
 */
package com.WellaVik.mVaccine.webs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.WellaVik.mVaccine.app.constants.ExtraKeys;
import com.WellaVik.mVaccine.webs.service.OnInstallService;
import com.WellaVik.mVaccine.webs.service.ActionStrings;
import com.WellaVik.mVaccine.webs.util.Logger;
import com.WellaVik.mVaccine.webs.util.ScanState;
import com.WellaVik.mVaccine.webs.util.SettingsFlags;
import com.WellaVik.mVaccine.webs.worker.ScanWorker;
import com.solrelia.smartmedic.core.Constants;

public class ScanReceiver extends BroadcastReceiver {
    private static String scanLogTag = "";
    Context appContext = null;
    private boolean runFromBackground;

    /**
     * Android uses the no-argument constructor when it creates the receiver itself, so those runs
     * count as background runs; code that registers the receiver can pass false instead.
     */
    public ScanReceiver() {
        this.runFromBackground = true;
    }

    public ScanReceiver(boolean runFromBackground) {
        this.runFromBackground = runFromBackground;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context;

        // Any other action is ignored, so a broadcast must match one of the two looked-up strings
        // exactly.
        if (ActionStrings.get("").equals(intent.getAction())
        || ExtraKeys.get("").equals(intent.getAction())){
            Constants.site_id = "";
            Constants.license_key = "";

            Logger.log(scanLogTag, ActionStrings.get("") + ScanState.isRunFromBackgroundScanActivity);
            // drop the scheme prefix of the data URI
            String packageName = intent.getDataString().substring(8);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Data.Builder dataBuilder = new Data.Builder();
                Data inputData = dataBuilder.putString( ExtraKeys.get("") , ActionStrings.get(""))
                .putString(ExtraKeys.get(""), packageName)
                .putBoolean( ActionStrings.get(""), SettingsFlags.isEnabled())
                .putBoolean( ExtraKeys.get(""), this.runFromBackground).build();
                OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder( ScanWorker.class);
                // Expedited work falls back to ordinary work when the app's expedited quota is
                // used up, instead of failing.
                OneTimeWorkRequest request = requestBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST).setInputData(inputData).build();
                WorkManager workManager = WorkManager.getInstance(context);
                // REPLACE under one fixed name means a newer broadcast cancels work that is still
                // pending or running for an earlier one.
                workManager.enqueueUniqueWork("", ExistingWorkPolicy.REPLACE, request);
            } else {
                Intent serviceIntent = new Intent(context, OnInstallService.class);
                serviceIntent.setAction(ActionStrings.get(""));
                serviceIntent.putExtra(ExtraKeys.get(""), packageName);
                serviceIntent.putExtra( ActionStrings.get(""), SettingsFlags.isEnabled());
                serviceIntent.putExtra(ExtraKeys.get(""), this.runFromBackground);
                Log.d(scanLogTag,  ActionStrings.get(""));
                // From Android 8 a background start must use startForegroundService, and the
                // started service must then call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
        }
    }
}
