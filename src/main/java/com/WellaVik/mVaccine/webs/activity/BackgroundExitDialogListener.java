/*
 * Click handler for the exit button of a dialog owned by BackgroundScan: it records an exit result
 * and then closes the whole task, not just one screen.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;

class BackgroundExitDialogListener implements DialogInterface.OnClickListener {
    final BackgroundScan backgroundScan;

    BackgroundExitDialogListener(BackgroundScan backgroundScan) {
        this.backgroundScan = backgroundScan;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The timer-exit alert is shown only while the scan service is still running; otherwise
        // the flags are set with no alert.
        if (AppScanHelper.isServiceRunning(this.backgroundScan.getApplicationContext())) {
            AppScanHelper.showAlert(R.string.TIMER_EXIT, DecodedStrings.getDialogTitle(), DecodedStrings.getDialogMessage());
        }
        // Both flags get 2 here, where BackgroundScanDialogListener sets 1, and finishAffinity
        // then ends every activity in this task.
        BackgroundScanActivity.setRootFlag(2);
        ScanActivity.setRootingResult(2);
        this.backgroundScan.finishAffinity();
    }
}
