/*
 * Handles scan-result broadcasts for the timer worker. Depending on the intent's detection flag
 * and on whether the DBManager virus list still has entries, it posts a detection notification,
 * posts a plain result notification, or refreshes the timer's foreground notification.
 */
package com.WellaVik.mVaccine.webs.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.WellaVik.mVaccine.common.XorDecoder;
import com.WellaVik.mVaccine.util.DBManager;
import com.WellaVik.mVaccine.webs.BuildInfo;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.solrelia.smartmedic.VLog;

class ScanCommandReceiver extends BroadcastReceiver {
    final TimerWorker timer;

    ScanCommandReceiver(TimerWorker timer) {
        this.timer = timer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(BuildInfo.decode(""))) {
            boolean isDected = intent.getBooleanExtra(XorDecoder.decode(""), false);
            // The count defaults to -1 when the extra is missing, and it is only logged.
            int detectedCount = intent.getIntExtra(
                    BuildInfo.decode(""), -1);

            String appName = intent.getStringExtra(XorDecoder.decode(""));
            boolean isVirusUnsaved = DBManager.getInstance(context).getVList().size() > 0;
            VLog.d(TimerWorker.TAG,
                    BuildInfo.decode("") + isDected);
            VLog.d(TimerWorker.TAG, XorDecoder.decode("") + detectedCount);
            VLog.d(TimerWorker.TAG, BuildInfo.decode("") + appName);
            VLog.d(TimerWorker.TAG, XorDecoder.decode("") + isDected);
            // A detection flag with an empty list goes to the last branch. For example, if
            // isDected is true but getVList() has size 0, only the foreground info is refreshed.
            if(isDected && isVirusUnsaved) {
                NotificationHelper.handleDetection(context, intent, BuildInfo.decode(""));
            } else if(isVirusUnsaved) {
                NotificationHelper.showResultNotification(context, "", false);
            } else {
                timer.setForegroundAsync(timer.createForegroundInfo(context, DecodedStrings.isAppForeground()));
            }
        }
    }
}
