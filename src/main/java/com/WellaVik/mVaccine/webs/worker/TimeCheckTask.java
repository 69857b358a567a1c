/*
 * One tick of TimerWorker's repeating timer. It refreshes the worker's expireTime, re-posts the
 * foreground notification when ToastHelper.restartNoti requests it, and reschedules itself on the
 * worker's handler. Expiry or a change in scan status stops the timer instead, and each early
 * return skips the reschedule, which ends the loop.
 */
package com.WellaVik.mVaccine.webs.worker;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.common.ToastHelper;
import com.WellaVik.mVaccine.webs.util.Constants2;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;
import com.WellaVik.mVaccine.webs.util.HexUtils;
import com.solrelia.smartmedic.VLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class TimeCheckTask implements Runnable {
    final TimerWorker worker;

    TimeCheckTask(TimerWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.expireTime = DecodedStrings.getExpireTime();

        VLog.d(TimerWorker.TAG,
                HexUtils.xorDecode("") +
                        new SimpleDateFormat(HexUtils.xorDecode(""), Locale.KOREA).format(new Date(worker.expireTime)) +
                HexUtils.xorDecode("") + (worker.expireTime - System.currentTimeMillis()) / 1000 + HexUtils.xorDecode("")
        );

        // The timer stops once the current time passes three ONE_SECOND intervals before expiry.
        // For example, if ONE_SECOND were 1000 and expireTime 10000, any current time above 7000
        // would stop it.
        if (worker.expireTime - Constants2.ONE_SECOND * 3L < System.currentTimeMillis()) {
            VLog.d(TimerWorker.TAG, HexUtils.xorDecode(""));
            worker.stopTimer();
            return;
        }

        VLog.d(TimerWorker.TAG, HexUtils.xorDecode("") + ToastHelper.restartNoti);
        if (ToastHelper.restartNoti) {
            VLog.d(TimerWorker.TAG, HexUtils.xorDecode(""));
            worker.setForegroundAsync(worker.createForegroundInfo(worker.context, DecodedStrings.isAppForeground()));
            // Resetting the flag makes the re-post happen once per request rather than on every
            // tick.
            ToastHelper.restartNoti = false;
        }

        if (AppScanHelper.getStatus(worker.getApplicationContext()) != DecodedStrings.getSavedStatus()) {
            VLog.d(TimerWorker.TAG, HexUtils.xorDecode("") + AppScanHelper.status_code + HexUtils.xorDecode(""));
            // The new status is saved before stopping, so the next comparison uses the current
            // value.
            DecodedStrings.setSavedStatus(AppScanHelper.getStatus(worker.getApplicationContext()));
            worker.stopTimer();
            return;
        }

        if (worker.callbackCycle > 0) {
            AppScanHelper.setScanActive(worker.getApplicationContext(), true);
        }

        // The delay is callbackCycle ONE_SECOND units. A cycle of zero still reposts, but with no
        // delay and without marking the scan active.
        worker.handler.postDelayed(worker.timerTask, worker.callbackCycle * Constants2.ONE_SECOND);
    }
}
