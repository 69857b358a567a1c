/*
 * Runs as a long-lived foreground WorkManager job. doWork reads an operation code, and above API
 * 33 it registers OngoingReceiver. It then shows the foreground notification and, for start or
 * restart codes, begins a repeating poll on the main looper. Finally it blocks its thread in
 * wait() until the work is stopped. onStopped calls release, which cancels the poll and
 * unregisters each receiver whose static ToastHelper flag is set. release then notifies the
 * waiting thread so doWork returns success. ForegroundPoller and OngoingReceiver reach the
 * handler, poll task and receiver through package-private fields and the MvcController singleton.
 */
package com.WellaVik.mVaccine.app.k;

import android.app.Notification;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.WellaVik.mVaccine.app.MvcController;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.common.ToastHelper;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.HexUtils;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.WellaVik.mVaccine.webs.BuildInfo;
import com.solrelia.smartmedic.VLog;

public class OngoingScanWorker extends Worker
{
    static String TAG = "";
    /**
     * This main-looper handler is what ForegroundPoller posts onto, and startPolling creates it on
     * first use.
     */
    Handler handler;
    Runnable pollTask;
    /**
     * This flag is set only when startPolling had to create the handler or the task. As a result,
     * a second start with both already present does not launch a second post chain.
     */
    private boolean pending;
    private int action = 0;
    private Context context;

    private void startPolling()
    {
        VLog.d(TAG, BuildInfo.unscramble(""));

        this.pending = false;
        if (handler == null)
        {
            this.pending = true;
            handler = new Handler(Looper.getMainLooper());
        }
        if (pollTask == null)
        {
            this.pending = true;
            pollTask = new ForegroundPoller(this);
        }
        if (this.pending)
        {
            this.pending = false;
            // Running the task directly only schedules the first delayed post; every later run
            // comes from the handler.
            pollTask.run();
        }
    }

    @Override
    public Result doWork()
    {
        // Missing or empty input data is treated as a restart, so polling still begins.
        if (getInputData() != null && getInputData().size() > 0)
        {
            VLog.d(TAG, BuildInfo.unscramble(""));

            // The operation is an int resource id. It defaults to 0, which matches neither timer
            // code and so skips polling.
            action = getInputData().getInt(AppScanHelper.keyFor(R.string.OP), 0);
        }
        else
        {
            VLog.d(TAG, HexUtils.unscramble(""));
            action = R.string.TIMER_RESTART;
        }
        // Only above TIRAMISU is the receiver created and registered. The static flag is set first
        // so release knows to unregister it, and the instance is stored on MvcController so
        // release removes the same object.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)
        {
            ToastHelper.isRegistRealTimeOngoingReceiver = true;
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BuildInfo.unscramble(""));
            MvcController.getInstance().realTimeOngoingReceiver = new OngoingReceiver(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
                getApplicationContext().registerReceiver(MvcController.getInstance().realTimeOngoingReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            }
            else
            {
                getApplicationContext().registerReceiver(MvcController.getInstance().realTimeOngoingReceiver, intentFilter);
            }
        }
        // Promotes the work to the foreground before the long wait, using the context kept by the
        // constructor.
        setForegroundAsync(createForegroundInfo(context));


        VLog.d(TAG, HexUtils.unscramble("") + AppScanHelper.keyFor(action));

        if (action == R.string.TIMER_START || action == R.string.TIMER_RESTART)
        {
            startPolling();
        }
        // The loop re-checks isStopped(), so a spurious wakeup just waits again. An interrupt ends
        // the wait, and the work still reports success.
        try
        {
            // Keeps the worker alive until onStopped() releases it
            synchronized (this)
            {
                while (!isStopped()) wait();
            }
        }
        catch (final InterruptedException ie)
        {
            ie.printStackTrace();
        }
        return Result.success();
    }

    @Override
    public void onStopped()
    {
        super.onStopped();
        release();
        VLog.d(TAG, BuildInfo.unscramble(""));
    }

    /**
     * Runs in order: cancel queued polls, then unregister flagged receivers, then wake doWork.
     * Each flag is cleared before unregistering, so a repeated call unregisters nothing twice.
     */
    private void release()
    {
        VLog.d(TAG, HexUtils.unscramble(""));
        if (handler != null)
        {
            handler.removeCallbacks(pollTask);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)
        {
            if (ToastHelper.isRegistRealTimeOngoingReceiver)
            {
                ToastHelper.isRegistRealTimeOngoingReceiver = false;
                getApplicationContext().unregisterReceiver(MvcController.getInstance().realTimeOngoingReceiver);
            }
            // This file never sets this flag; it only clears it and unregisters the receiver
            // stored on MvcController.
            if (ToastHelper.isRegistScanOngoingReceiver)
            {
                ToastHelper.isRegistScanOngoingReceiver = false;
                getApplicationContext().unregisterReceiver(MvcController.getInstance().scanOngoingReceiver);
            }
        }
        // notify must hold the same monitor that doWork waits on. isStopped() is already true
        // after super.onStopped(), so the woken loop exits.
        synchronized (this)
        {
            notify();
        }
    }

    /**
     * Every call uses the id NOTI_RUNNING, so a refresh from OngoingReceiver replaces the shown
     * notification instead of adding one. From API 29 it also passes the special-use foreground
     * type.
     */
    final ForegroundInfo createForegroundInfo(Context context)
    {
        final Notification buildServiceNotification;

        buildServiceNotification = NotificationHelper.buildServiceNotification(context, false, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            return new ForegroundInfo(NotificationHelper.NOTI_RUNNING, buildServiceNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        }
        return new ForegroundInfo(NotificationHelper.NOTI_RUNNING, buildServiceNotification);
    }

    public OngoingScanWorker(Context context, WorkerParameters workerParams)
    {
        super(context, workerParams);
        this.context = context;
    }
}
