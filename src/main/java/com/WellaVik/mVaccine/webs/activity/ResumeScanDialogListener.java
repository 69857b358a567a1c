/*
 * Dialog button handler that closes ScanActivity's stop dialog and clears its stopRequested flag.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

class ResumeScanDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity scanActivity;

    ResumeScanDialogListener(ScanActivity scanActivity) {
        this.scanActivity = scanActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // This dismisses the activity's stopDialog field, not the dialogInterface passed in.
        this.scanActivity.stopDialog.dismiss();
        this.scanActivity.stopRequested = false;
    }
}
