package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

// "Yes" in the stop dialog: the scan thread ends after the package it is on.
class StopDialogYesListener implements DialogInterface.OnClickListener {
    final ScanActivity scanActivity;

    StopDialogYesListener(ScanActivity scanActivity) {
        this.scanActivity = scanActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        ScanActivity.scanAborted = true;
    }
}
