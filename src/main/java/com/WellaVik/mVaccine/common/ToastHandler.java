/*
 * Main-looper handler that turns each message's what code into a toast by passing it, with the
 * stored context, to ToastHelper.showMessage.
 */
package com.WellaVik.mVaccine.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ToastHandler extends Handler {
    final Context context;

    ToastHandler(Looper looper, Context context) {
        super(looper);
        this.context = context;
    }

    @Override
    public void handleMessage(Message message) {
        ToastHelper.showMessage(this.context, message.what);
    }
}
