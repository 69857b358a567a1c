/*
 * A Handler on a given looper, kept by TimerWorker. It only logs when a message's data holds true
 * under a fixed key, and it keeps its TimerWorker in owner without using it here.
 */
package com.WellaVik.mVaccine.webs.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.WellaVik.mVaccine.app.exception.MvcException;
import com.WellaVik.mVaccine.webs.util.RSKSWUtils;
import com.solrelia.smartmedic.VLog;

class TimerHandler extends Handler {
    final TimerWorker owner;

    TimerHandler(TimerWorker worker, Looper looper) {
        super(looper);
        this.owner = worker;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.getData().getBoolean(MvcException.decode(""))) {
            VLog.d(TimerWorker.TAG,RSKSWUtils.xorDecode(""));
        }
    }
}
