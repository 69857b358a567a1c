/*
 * Screenless activity that records a timer-exit event when AppScanHelper reports an active timer.
 * It then stops the scan, cleans up, shows a toast and finishes, all within onCreate.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.ConnectionInfo;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;

public class ExitScanActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppScanHelper.isTimerActive(getApplicationContext())) {
            AppScanHelper.recordEvent(R.string.TIMER_EXIT, DecodedStrings.getExitTitle(), DecodedStrings.getExitMessage());
        }
        cleanAndNotify();
        finish();
    }

    /**
     * The scan is stopped before clean-up runs, and both calls get the application context rather
     * than this short-lived activity. The toast uses the activity.
     */
    public void cleanAndNotify() {
        AppScanHelper.stopScan(getApplicationContext());
        AppScanHelper.cleanUp(getApplicationContext());
        Toast.makeText(this, ConnectionInfo.xorDecode(""), Toast.LENGTH_SHORT).show();

    }
}
