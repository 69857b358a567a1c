/*
 * Click handler for the other BackgroundScan dialog button: it records result code 1 in both scan
 * states and finishes only BackgroundScan. BackgroundExitDialogListener instead sets 2 and ends
 * the whole task.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;

class BackgroundScanDialogListener implements DialogInterface.OnClickListener {
    final BackgroundScan backgroundScan;

    BackgroundScanDialogListener(BackgroundScan backgroundScan) {
        this.backgroundScan = backgroundScan;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        BackgroundScanActivity.setRootFlag(1);
        ScanActivity.setRootingResult(1);
        this.backgroundScan.finish();
    }
}
