package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

class BackgroundScanDialogListener implements DialogInterface.OnClickListener {
    final BackgroundScan backgroundScan;

    BackgroundScanDialogListener(BackgroundScan backgroundScan2) {
        this.backgroundScan = backgroundScan2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        BackgroundScanActivity.setCloseMode(1);
        ScanActivity.setCloseMode(1);
        this.backgroundScan.finish();
    }
}
