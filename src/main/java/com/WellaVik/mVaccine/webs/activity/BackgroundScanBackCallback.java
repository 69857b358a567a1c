/*
 * Back-press handler for BackgroundScanActivity that lets the screen close only when the
 * activity's backAllowed flag is set or MVaccineUtil.isRun() returns true.
 */
package com.WellaVik.mVaccine.webs.activity;

import androidx.activity.OnBackPressedCallback;

import com.WellaVik.mVaccine.util.MVaccineUtil;
import com.solrelia.smartmedic.VLog;

class BackgroundScanBackCallback extends OnBackPressedCallback {
    final BackgroundScanActivity backgroundScanActivity;

    BackgroundScanBackCallback(BackgroundScanActivity backgroundScanActivity, boolean enabled) {
        super(enabled);
        this.backgroundScanActivity = backgroundScanActivity;
    }

    @Override
    public void handleOnBackPressed() {
        VLog.d(BackgroundScanActivity.TAG, com.WellaVik.mVaccine.webs.util.TypefaceUtil.xorDecode(""));
        // In every other case the press is swallowed, because an enabled callback replaces the
        // default back behaviour.
        if (this.backgroundScanActivity.backAllowed || MVaccineUtil.isRun()) {
            this.backgroundScanActivity.finish();
        }
    }
}
