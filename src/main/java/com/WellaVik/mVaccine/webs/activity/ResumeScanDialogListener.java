package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

class ResumeScanDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity scanActivity;

    ResumeScanDialogListener(ScanActivity scanActivity2) {
        this.scanActivity = scanActivity2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.scanActivity.stopDialog.dismiss();
        this.scanActivity.stopRequested = false;
    }
}
