/*
 * Runs controller tasks on the looper's thread, choosing the task from the message code.
 */
package com.WellaVik.mVaccine.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class VaccineTaskHandler extends Handler
{
    final MvcController owner;

    VaccineTaskHandler(MvcController owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    public void handleMessage(Message msg) {
        // Code -1 starts a scan. Codes 1500, 1501 and 1502 are passed unchanged to sendResultCode,
        // and any other code is ignored.
        switch (msg.what) {
        case -1:
            owner.startScan();
            break;
        case 1500:
            owner.sendResultCode(1500);
            break;
        case 1502:
            owner.sendResultCode(1502);
            break;
        case 1501:
            owner.sendResultCode(1501);
            break;
        }

    }
}
