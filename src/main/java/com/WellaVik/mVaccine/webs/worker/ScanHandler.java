/*
 * Main-thread handler that ScanWorker gives to the scanner. It acts only on message code 97 and
 * ignores every other code.
 */
package com.WellaVik.mVaccine.webs.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.app.constants.ResultCode;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.WellaVik.mVaccine.webs.util.RSKSWUtils;
import com.solrelia.smartmedic.VLog;

class ScanHandler extends Handler {
    final ScanWorker worker;

    ScanHandler(ScanWorker worker, Looper myLooper) {
        super(myLooper);
        this.worker = worker;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 97: {
                VLog.d(worker.tag, RSKSWUtils.xorDecode(""));
                // The scan-active state is cleared before the detection notification is posted. No
                // broadcast is available here, so the intent argument is null.
                AppScanHelper.setScanActive(worker.getApplicationContext(), false);
                NotificationHelper.handleDetection(worker.getApplicationContext(), null, ResultCode.unscramble(""));
                break;
            }
        }
    }
}
