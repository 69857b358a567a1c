/*
 * Runs on the given looper's thread and hands each message to every callback in the owner's
 * callbacks list, passing the message's what code and data bundle to each one.
 */
package com.WellaVik.mVaccine.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.WellaVik.mVaccine.app.data.MvcOption;
import com.WellaVik.mVaccine.webs.BuildInfo;
import com.solrelia.smartmedic.VLog;

class CallbackBroadcastHandler extends Handler
{
    final MvcEventHandler owner;

    CallbackBroadcastHandler(MvcEventHandler owner, Looper looper) {
        super(looper);

        this.owner = owner;
    }

    /**
     * The loop sits between beginBroadcast and finishBroadcast, which must stay paired. An
     * exception from one callback is logged and caught, so the remaining callbacks still get the
     * message.
     */
    public void handleMessage(Message msg) {
        int N = owner.callbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                VLog.d("MvcEventHandler", BuildInfo.decode("") + msg.what);
                owner.callbacks.getBroadcastItem(i).onMessageReceived(msg.what, msg.getData());
            } catch (Exception e) {
                VLog.d("MvcEventHandler", MvcOption.unscramble("") + e);
            }
        }
        owner.callbacks.finishBroadcast();
    }
}
