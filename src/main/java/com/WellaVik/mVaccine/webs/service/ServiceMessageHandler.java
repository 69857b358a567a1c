/*
 * Handler running on a caller-supplied Looper that reacts to a single message code from the
 * install service. When that code arrives it logs under the service's log tag, switches the app's
 * scan timer flag off, and passes a detection to the notification helper, all using the service's
 * application context.
 */
package com.WellaVik.mVaccine.webs.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.WellaVik.mVaccine.app.data.MvcResponseMessage;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.solrelia.smartmedic.VLog;

class ServiceMessageHandler extends Handler {
    /**
     * Supplies the log tag and the application context that handleMessage uses.
     */
    final OnInstallService installService;

    ServiceMessageHandler(OnInstallService service, Looper looper) {
        super(looper);
        installService = service;
    }

    @Override
    public void handleMessage(Message message) {
        // Only what == 97 is acted on; any other message is ignored without logging.
        if (message.what == 97) {
            VLog.d(installService.logTag, DecodedStrings.decode(""));
            AppScanHelper.setTimerEnabled(installService.getApplicationContext(), false);
            NotificationHelper.handleDetection(installService.getApplicationContext(), null, MvcResponseMessage.xorDecodeResponseString(""));
        }
    }
}
