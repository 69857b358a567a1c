/*
 * A foreground WorkManager job that runs a session timer. With input data, doWork takes the
 * operation, session timeout and callback cycle and stores them in DecodedStrings along with a
 * computed expiry. Started with no input, it reloads those stored values and treats the run as a
 * restart. It then promotes itself with a foreground notification, copies the callback token and
 * URL into AppScanHelper, starts, logs or stops the timer according to the operation, and blocks
 * until stopTimer runs or the work is stopped. stopTimer removes the pending timer task,
 * unregisters the receiver where one was registered, resets shared timer state and cancels
 * notifications.
 */
package com.WellaVik.mVaccine.webs.worker;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.BuildInfo;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.Constants2;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.WellaVik.mVaccine.webs.util.RSKSWUtils;
import com.solrelia.smartmedic.VLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimerWorker extends Worker {
    static String TAG = "";

    long expireTime;
    Handler handler;
    Runnable timerTask;
    private BroadcastReceiver receiver;
    private boolean needsRun;
    long callbackCycle;
    private long sessionTimeout;
    /**
     * Holds a string resource id such as R.string.TIMER_START, not a plain code; the default 0
     * matches none of the branches in doWork.
     */
    private int operation = 0;
    private boolean paused;
    private boolean stopped;

    Context context;

    public TimerWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public ListenableWorker.Result doWork() {
        AppScanHelper.isRunTimerWorker = true;

        if(getInputData() != null && getInputData().size() > 0) {
            VLog.d(TAG, RSKSWUtils.xorDecode(""));
            operation = getInputData().getInt(AppScanHelper.getResString(R.string.OP), 0);
            sessionTimeout = getInputData().getLong(AppScanHelper.getResString(R.string.dwTimeOutSession), Constants2.DEFAULT_TIME_SESSION);
            callbackCycle = getInputData().getLong(AppScanHelper.getResString(R.string.callback_cycle), 0L);

            // expireTime is an absolute time on the currentTimeMillis clock, with sessionTimeout
            // scaled by Constants2.ONE_SECOND.
            expireTime = System.currentTimeMillis() + (sessionTimeout * Constants2.ONE_SECOND);

            // Stored so that a later run without input can rebuild the same timer in the else
            // branch.
            DecodedStrings.setExpireTime(expireTime);
            DecodedStrings.setCallbackCycle(callbackCycle);
            DecodedStrings.setSessionTimeout(sessionTimeout);
        }else {
            // Restarted without input: restore the stored timer state
            VLog.d(TAG, BuildInfo.decode(""));
            // A restart reuses the stored expiry instead of computing a new one, so the session's
            // remaining time carries over.
            operation = R.string.TIMER_RESTART;
            sessionTimeout = DecodedStrings.getSessionTimeout();
            callbackCycle = DecodedStrings.getCallbackCycle();
            expireTime = DecodedStrings.getExpireTime();
        }

        // The receiver is registered only above TIRAMISU, that is API 34 and later; stopTimer uses
        // the same test, so unregistering matches registering.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(RSKSWUtils.xorDecode(""));
            receiver = new ScanCommandReceiver(this);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }else {
                context.registerReceiver(receiver, filter);
            }

        }

        // setForegroundAsync is not awaited; the notification comes from NotificationHelper,
        // shaped by the nickname flag.
        setForegroundAsync(createForegroundInfo(context, DecodedStrings.isNicknameEnabled()));

        AppScanHelper.callback_token = DecodedStrings.getCallbackToken();
        AppScanHelper.callback_url = DecodedStrings.getCallbackUrl();

        VLog.d(TAG, BuildInfo.decode("") + AppScanHelper.getResString(operation));
        VLog.d(TAG, RSKSWUtils.xorDecode("") + sessionTimeout);
        VLog.d(TAG, BuildInfo.decode("") + callbackCycle);
        VLog.d(TAG, RSKSWUtils.xorDecode("")
                + new SimpleDateFormat(BuildInfo.decode(""), Locale.KOREA).format(new Date(expireTime))
                + RSKSWUtils.xorDecode("") + ((expireTime - System.currentTimeMillis()) / 1000)
                + BuildInfo.decode(""));

        // TIMER_EXTEND only logs, and an operation not listed here, including 0, does nothing, but
        // each still blocks below until stopped.
        if ((operation == R.string.TIMER_START)
                || (operation == R.string.TIMER_RESTART)) {
            startTimer();
        } else if (operation == R.string.TIMER_EXTEND) {
            VLog.d(TAG, RSKSWUtils.xorDecode(""));
        } else if (operation == R.string.TIMER_EXIT) {
            stopTimer();
        }


        // Blocks until stopTimer() notifies, or until the work is stopped (onStopped notifies): then the timer stops here
        try {
            // stopped is read under the lock that stopTimer sets it under, so a stop during
            // startTimer is not missed; onStopped only notifies, so the loop also rechecks
            // isStopped.
            synchronized (this) {
                while (!stopped && !isStopped()) wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // If the wait ended because WorkManager stopped the work, teardown happens here; if
        // stopTimer already ran, it is skipped.
        if (!stopped) stopTimer();


        return ListenableWorker.Result.success();
    }

    /**
     * Package-private, so code holding the worker can end the timer. On API 34 and later, a second
     * call would unregister the receiver again, and unregisterReceiver throws for a receiver that
     * is not registered.
     */
    final void stopTimer() {
        VLog.d(TAG, RSKSWUtils.xorDecode(""));
        if ( handler != null ) {
            handler.removeCallbacks(timerTask);
        }

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            context.unregisterReceiver(receiver);
        }

        AppScanHelper.resetTimerState(getApplicationContext());
        NotificationHelper.cancelNotifications(getApplicationContext());
        AppScanHelper.isRunTimerWorker = false;

        // Cleanup finishes before stopped is set and notify is called, so a waiting doWork resumes
        // only after the shared state has been reset.
        synchronized (this) {
            stopped = true;
            notify();
        }
    }

    private void startTimer() {
        VLog.d(TAG, BuildInfo.decode(""));

        // needsRun becomes true only when the handler or the task is newly created, so a repeat
        // call that finds both in place does not run the task again.
        needsRun = false;
        if (handler == null) {
            needsRun = true;
            handler = new TimerHandler(this, Looper.getMainLooper());
        }

        if (timerTask == null) {
            needsRun = true;
            timerTask = new TimeCheckTask(this);
        }

        if (needsRun) {
            needsRun = false;
            // The task's first run happens directly on the calling thread, which is the worker
            // thread when called from doWork, not through handler.
            timerTask.run();
        }
    }

    private void stopWork(){
        stop();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        VLog.d(TAG, BuildInfo.decode(""));
        // Only wakes doWork; the teardown itself happens in doWork once its loop sees isStopped.
        synchronized (this) {
            notify();
        }
    }

    final ForegroundInfo createForegroundInfo(Context context, boolean nicknameEnabled) {
        Notification notification = NotificationHelper.buildServiceNotification(context, nicknameEnabled, false);
        // Android 10 (Q) and later also pass the special-use foreground service type; both
        // branches share notification id 12345.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new ForegroundInfo(12345, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        }
        return new ForegroundInfo(12345, notification);
    }
}
