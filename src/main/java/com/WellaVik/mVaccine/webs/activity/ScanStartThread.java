/*
 * Background thread that runs the activity's scan away from the UI thread. It logs its own thread
 * priority before and after runScan, so a priority change made during the scan shows in the log.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.os.Process;

import com.WellaVik.mVaccine.app.data.MvcOption;
import com.WellaVik.mVaccine.app.exception.MvcException;
import com.solrelia.smartmedic.VLog;

class ScanStartThread extends Thread {
    final ScanActivity activity;
    ScanStartThread(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        VLog.d(ScanActivity.logTag, MvcOption.unscramble("")
                + Process.getThreadPriority(Process.myTid()));
        // runScan blocks this thread until it returns, so the second log line marks the end of the
        // scan.
        activity.runScan();
        VLog.d(ScanActivity.logTag, MvcException.decode("")
                + Process.getThreadPriority(Process.myTid()));
    }

}
