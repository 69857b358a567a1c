/*
 * Runs a session timer as a sticky foreground service. A start intent supplies an action, a
 * session timeout and a callback cycle; the end time is computed from the timeout and saved with
 * the other values through DecodedStrings. When the system restarts the service with a null
 * intent, those saved values are read back and the action becomes a restart. Start and restart go
 * to startTimer, exit clears state and stops the service, and extend only logs.
 */
package com.WellaVik.mVaccine.webs.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.WellaVik.mVaccine.app.constants.ResultCode;
import com.WellaVik.mVaccine.app.util2.LogUtil;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.Constants2;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.solrelia.smartmedic.VLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class mVaccineTimerService extends Service {
    private boolean         timerRunning;
    private int             timerAction     = 0;
    private long            sessionTimeout;
    long            callbackCycle;
    Handler                 handler;
    Runnable exitTask;
    long endTime;
    static String              logTag = "";

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException(ResultCode.unscramble(""));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NotificationHelper.NOTI_RUNNING, NotificationHelper.buildServiceNotification(this, false, false), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationHelper.NOTI_RUNNING, NotificationHelper.buildServiceNotification(this, false, false));
        }

        if (intent != null) {
            VLog.d(logTag, ResultCode.unscramble(""));
            // The action is compared against R.string resource ids below, so senders must pass
            // those ids; any other value, including the default 0, matches no branch and leaves
            // the timer as it is.
            timerAction = intent.getIntExtra(AppScanHelper.getStringRes(R.string.OP), 0);
            sessionTimeout = intent.getLongExtra(AppScanHelper.getStringRes(R.string.dwTimeOutSession),
                    Constants2.DEFAULT_TIME_SESSION);
            callbackCycle = intent.getLongExtra(AppScanHelper.getStringRes(R.string.callback_cycle), 0);
            // A timeout of 600 puts the end time at now plus 600 times ONE_SECOND. It is stored so
            // that a restart keeps the same deadline instead of opening a new session.
            endTime = System.currentTimeMillis() + (sessionTimeout * Constants2.ONE_SECOND);

            // store
            DecodedStrings.setExpireTime(endTime);
            DecodedStrings.setCallbackCycle(callbackCycle);
            DecodedStrings.setSessionTimeout(sessionTimeout);
        }
        else {
            VLog.d(logTag, LogUtil.decode(""));
            // A null intent means the system recreated the sticky service, so the saved deadline
            // is used as it is and the remaining time is not recomputed.
            timerAction = R.string.TIMER_RESTART;
            sessionTimeout = DecodedStrings.getSessionTimeout();
            callbackCycle = DecodedStrings.getCallbackCycle();
            endTime = DecodedStrings.getExpireTime();
        }
        // Runs on both paths, so the static callback token and url in AppScanHelper are reloaded
        // from storage on every start command.
        AppScanHelper.callback_token = DecodedStrings.getCallbackToken();
        AppScanHelper.callback_url = DecodedStrings.getCallbackUrl();

        VLog.d(logTag, ResultCode.unscramble("") + AppScanHelper.getStringRes(timerAction));
        VLog.d(logTag, LogUtil.decode("") + sessionTimeout);
        VLog.d(logTag, ResultCode.unscramble("") + callbackCycle);
        // The remaining time is logged in whole seconds: integer division turns 5500 ms into 5,
        // and a past end time logs a negative number.
        VLog.d(logTag, LogUtil.decode("") + new SimpleDateFormat(ResultCode.unscramble(""), Locale.KOREA).format(new Date(endTime)) + LogUtil.decode("") + (endTime - System.currentTimeMillis()) / 1000 + ResultCode.unscramble(""));

        if (timerAction == R.string.TIMER_START || timerAction == R.string.TIMER_RESTART) {
            startTimer();
        }
        else if (timerAction == R.string.TIMER_EXTEND) {
            VLog.d(logTag, LogUtil.decode(""));
        }
        else if (timerAction == R.string.TIMER_EXIT) {
            stopTimer();
        }

        return START_STICKY;
    }

    /**
     * Removes the pending exitTask before clearing app state and notifications, so no queued run
     * of it follows the stop.
     */
    final void stopTimer() {
        VLog.d(logTag, LogUtil.decode(""));
        if (handler != null)
            handler.removeCallbacks(exitTask);
        AppScanHelper.clearState(getApplicationContext());
        NotificationHelper.cancelNotifications(getApplicationContext());

        stopSelf();
    }

    /**
     * timerRunning serves as a just-created marker: it becomes true only when the handler or
     * exitTask is built here, so exitTask runs directly only on the first call in this instance,
     * and later start or restart commands leave the existing schedule alone. The handler is bound
     * to the main looper.
     */
    private void startTimer() {
        VLog.d(logTag, LogUtil.decode(""));
        timerRunning = false;
        if (handler == null) {
            timerRunning = true;
            handler = new Handler(Looper.getMainLooper());
        }
        if (exitTask == null) {
            timerRunning = true;
            exitTask = new TimerCheckTask(this);
        }
        if (timerRunning) {
            timerRunning = false;
            exitTask.run();
        }
    }
}
