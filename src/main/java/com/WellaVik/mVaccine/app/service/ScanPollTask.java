/*
 * Re-posts the service's own poll task every 30 × Constants2.ONE_SECOND on the service handler and
 * does nothing else. The chain stops once DecodedStrings.shouldStopPolling() returns true.
 */
package com.WellaVik.mVaccine.app.service;

import com.WellaVik.mVaccine.webs.util.Constants2;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;

class ScanPollTask implements Runnable
{
    @Override
    public void run()
    {
        if (!DecodedStrings.shouldStopPolling())
        {
            svc.handler.postDelayed(svc.pollTask, 30L * Constants2.ONE_SECOND);
        }
    }

    final MvcRealTimeScanService svc;

    ScanPollTask(final MvcRealTimeScanService svc)
    {
        this.svc = svc;
    }
}
