/*
 * Handler that passes each message's what code and data bundle, together with the stored context,
 * to the MvcController singleton's handleRequest on the looper's thread.
 */
package com.WellaVik.mVaccine.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class VaccineEventHandler extends Handler
{
    final MvcEventHandler owner;
    final Context context;

    VaccineEventHandler(MvcEventHandler owner, Looper looper, Context context) {
        super(looper);

        this.owner = owner;
        this.context = context;
    }

    public void handleMessage(Message msg) {
        MvcController.getInstance().handleRequest(msg.what, msg.getData(), context);
    }

}
