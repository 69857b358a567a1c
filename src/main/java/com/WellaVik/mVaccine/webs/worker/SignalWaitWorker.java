/*
 * A WorkManager job that stays blocked until released, with a PackageEventReceiver that its
 * constructor registers on Android O and later. doWork reads the operation from the "operator"
 * input key. "exit" releases at once; any other value waits on this object's monitor until release
 * runs, either from onStopped or from another caller of the public release(). release sets the
 * flag, wakes the waiting thread and unregisters the receiver.
 */
package com.WellaVik.mVaccine.webs.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.WellaVik.mVaccine.app.data.MvcRequestMessage;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;
import com.WellaVik.mVaccine.webs.util.RecordData;
import com.solrelia.smartmedic.VLog;

import java.util.Timer;

public class SignalWaitWorker extends Worker {
    String TAG = "";

    private Timer timer = null;

    private String operation;
    private boolean running = false;
    private boolean released;

    public static final String OP = "operator";
    public static final String START = "start";
    public static final String EXIT = "exit";

    BroadcastReceiver receiver;

    public SignalWaitWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

        // Registration happens in the constructor, before doWork runs, so events can arrive before
        // the operation is known.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(RecordData.xorDecode(""));
            filter.addDataScheme(MvcRequestMessage.xorDecodeRequestString(""));

            receiver = new PackageEventReceiver(this);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }else {
                context.registerReceiver(receiver, filter);
            }

        }
    }

    @Override
    public ListenableWorker.Result doWork() {
        // running is only logged below and does not change the flow.
        running = DecodedStrings.isNicknameEnabled();

        try {
            operation = getInputData().getString(OP);
            VLog.d(TAG, MvcRequestMessage.xorDecodeRequestString("") + running);
            VLog.d(TAG, RecordData.xorDecode("") + operation);
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // String.valueOf turns a missing operation into "null", so the switch never receives null;
        // only "exit" is acted on, and "start" goes straight to the wait.
        switch(String.valueOf(operation)) {
            case EXIT: release(); break;
        }

        // Blocks until release() notifies
        synchronized (this) {
            // The loop guards against spurious wake-ups, and released is set under the same lock
            // before notify, so a release that ran before this point is not missed.
            try {
                while (!released) wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        return ListenableWorker.Result.success();
    }

    /**
     * release can run more than once, for example after "exit" and then from onStopped; the second
     * unregister throws IllegalArgumentException, which is caught and logged below.
     */
    public void release() {
        VLog.d(TAG, MvcRequestMessage.xorDecodeRequestString(""));
        synchronized (this) {
            released = true;
            notify();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                VLog.d(TAG, RecordData.xorDecode(""));
                getApplicationContext().unregisterReceiver(receiver);
            } catch(IllegalArgumentException e) {
                VLog.d(TAG, MvcRequestMessage.xorDecodeRequestString(""));
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        VLog.d(TAG, RecordData.xorDecode(""));
        release();
    }
}
