package com.WellaVik.mVaccine.webs.activity;

import android.view.View;

/**
 * Click handler that only calls ScanActivity.showStopDialog, the same action as ScanClickListener.
 */
class ScanStartClickListener implements View.OnClickListener {
    final ScanActivity scanActivity;

    ScanStartClickListener(ScanActivity scanActivity) {
        this.scanActivity = scanActivity;
    }

    @Override
    public void onClick(View view) {
        this.scanActivity.showStopDialog();
    }
}
