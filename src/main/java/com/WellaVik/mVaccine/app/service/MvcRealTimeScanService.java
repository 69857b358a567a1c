/*
 * A started, non-bindable foreground service that keeps a repeating poll alive on the main looper.
 * Each onStartCommand enters the foreground and reads an operation code from the intent. A start
 * or restart code begins the ScanPollTask chain. The exit code instead cancels the chain, runs
 * AppScanHelper cleanup and stops the service. START_STICKY makes the system recreate the service
 * after it is killed, and that recreation is when the intent can arrive null.
 */
package com.WellaVik.mVaccine.app.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.WellaVik.mVaccine.app.constants.ResultCode;
import com.WellaVik.mVaccine.app.exception.MvcException;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.solrelia.smartmedic.VLog;

public class MvcRealTimeScanService extends Service
{
    private static String TAG = "";
    Handler handler;
    Runnable pollTask;
    private boolean pending;
    private int command = 0;

    private void startPolling()
    {
        VLog.d(TAG, MvcException.unscramble(""));
        // As in OngoingScanWorker, the first task run happens only when the handler or task was
        // just created, so repeated start commands do not stack post chains.
        this.pending = false;
        if (handler == null)
        {
            this.pending = true;
            handler = new Handler(Looper.getMainLooper());
        }
        if (pollTask == null)
        {
            this.pending = true;
            pollTask = new ScanPollTask(this);
        }
        if (this.pending)
        {
            this.pending = false;
            pollTask.run();
        }
    }

    /**
     * Pending polls are removed before stopSelf so no delayed post stays queued for the stopping
     * service.
     */
    private void shutdown()
    {
        VLog.d(TAG, ResultCode.unscramble(""));
        if (handler != null)
        {
            handler.removeCallbacks(pollTask);
        }
        AppScanHelper.cleanup(getApplicationContext());
        stopSelf();
    }

    @Override
    public IBinder onBind(final Intent intent)
    {
        // Binding always throws, so the service can only be started with an intent.
        throw new UnsupportedOperationException(ResultCode.unscramble(""));
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        // From API 29 the special-use foreground type is declared, while from API 26 the plain
        // overload is used. Below API 26 the service does not enter the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            startForeground(NotificationHelper.NOTI_RUNNING, NotificationHelper.buildServiceNotification(this, false, false), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            startForeground(NotificationHelper.NOTI_RUNNING, NotificationHelper.buildServiceNotification(this, false, false));
        }
        if (intent != null)
        {
            VLog.d(TAG, MvcException.unscramble(""));
            // The code falls back to 0 when the extra is absent. That matches no handled code, so
            // only the foreground step takes effect.
            command = intent.getIntExtra(AppScanHelper.keyFor(R.string.OP), 0);
        }
        else
        {
            VLog.d(TAG, ResultCode.unscramble(""));
            // 서비스 재시작시 intent 값이 누락되는 버그에 대한 예외처리
            command = R.string.TIMER_RESTART;
        }
        VLog.d(TAG, MvcException.unscramble("") + AppScanHelper.keyFor(command));

        // Any other code, including 0, leaves polling as it was while still returning
        // START_STICKY.
        if (command == R.string.TIMER_START || command == R.string.TIMER_RESTART)
        {
            startPolling();
        }
        else if (command == R.string.TIMER_EXIT)
        {
            shutdown();
        }
        return START_STICKY;
    }
}
