/*
 * Dialog button handler that ignores which button was pressed and opens the scan result log on the
 * BackgroundScan it was built with.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

class BackgroundScanDialogListener2 implements DialogInterface.OnClickListener {
    final BackgroundScan scan;

    BackgroundScanDialogListener2(BackgroundScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        scan.openResultLog();
    }


}
