/*
 * Runnable that a timer service posts so it can check, once per cycle, whether its run should end.
 * Each run reloads the expiry time into the service and logs it with the seconds left. It then
 * stops the service's timer when expiry is within three ONE_SECOND units of now, or when the app's
 * current status code differs from the saved one. Otherwise it posts the service's exitTask on the
 * service handler after callbackCycle units. It reads and writes fields it shares with the service
 * (endTime, callbackCycle, handler, exitTask), so the service must set handler and exitTask before
 * this task runs.
 */
package com.WellaVik.mVaccine.webs.service;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.common.XorDecoder;
import com.WellaVik.mVaccine.webs.util.Constants2;
import com.WellaVik.mVaccine.webs.util.ConnectionInfo;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;
import com.solrelia.smartmedic.VLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class TimerCheckTask implements Runnable {
    final mVaccineTimerService timerService;

    @Override
    public void run() {
        // endTime is reloaded on every run, so a changed expiry takes effect at the next check.
        timerService.endTime = DecodedStrings.getExpireTime();
        // Seconds left use long integer division, e.g. 12 500 ms remaining logs as 12.
        VLog.d(mVaccineTimerService.logTag, new StringBuilder().insert(0, XorDecoder.decode("")).append(new SimpleDateFormat(ConnectionInfo.xorDecode(""), Locale.KOREA).format(new Date(timerService.endTime))).append(XorDecoder.decode("")).append((timerService.endTime - System.currentTimeMillis()) / 1000L).append(ConnectionInfo.xorDecode("")).toString());
        // The expiry check comes before the status check, so a run close to expiry stops without
        // saving a changed status.
        if (timerService.endTime - Constants2.ONE_SECOND * 3L < System.currentTimeMillis()) {
            VLog.d(mVaccineTimerService.logTag, XorDecoder.decode(""));
            timerService.stopTimer();
        } else if (AppScanHelper.getStatusCode(timerService.getApplicationContext()) != DecodedStrings.getSavedStatus()) {
            VLog.d(mVaccineTimerService.logTag, new StringBuilder().insert(0, ConnectionInfo.xorDecode("")).append(AppScanHelper.status_code).append(XorDecoder.decode("")).toString());
            // The new status is saved before stopping, so later runs compare against it and do not
            // stop again for the same change.
            DecodedStrings.setSavedStatus(AppScanHelper.getStatusCode(timerService.getApplicationContext()));
            timerService.stopTimer();
        } else {
            // The timer flag is set only for a positive cycle; with callbackCycle 0 the exit task
            // is still posted, with a delay of 0.
            if (timerService.callbackCycle > 0L) {
                AppScanHelper.setTimerEnabled(timerService.getApplicationContext(), true);
            }
            // This posts exitTask, not this task, so further checks depend on what exitTask
            // schedules.
            timerService.handler.postDelayed(timerService.exitTask, timerService.callbackCycle * Constants2.ONE_SECOND);
        }
    }

    TimerCheckTask(mVaccineTimerService service) {
        timerService = service;
    }
}
