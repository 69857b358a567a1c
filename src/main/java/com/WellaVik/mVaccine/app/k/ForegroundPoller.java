/*
 * Re-posts the worker's poll task on the worker's handler after 30 × Constants2.ONE_SECOND, doing
 * nothing else. The chain ends once DecodedStrings.shouldStopPolling() returns true, because
 * nothing is posted again.
 */
package com.WellaVik.mVaccine.app.k;

import com.WellaVik.mVaccine.webs.util.Constants2;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;

class ForegroundPoller implements Runnable
{
    @Override
    public void run()
    {
        if (!DecodedStrings.shouldStopPolling())
        {
            worker.handler.postDelayed(worker.pollTask, 30L * Constants2.ONE_SECOND);
        }
    }

    final OngoingScanWorker worker;

    ForegroundPoller(final OngoingScanWorker worker)
    {
        this.worker = worker;
    }
}
