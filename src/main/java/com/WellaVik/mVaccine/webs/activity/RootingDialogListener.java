/*
 * Dialog button handler for ShowDialogActivity. It dismisses the dialog and may raise a timer-exit
 * alert, depending on the action string it was built with. It then always finishes the activity.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;

class RootingDialogListener implements DialogInterface.OnClickListener {
    final String action;
    final ShowDialogActivity showDialogActivity;

    RootingDialogListener(ShowDialogActivity showDialogActivity, String action) {
        this.showDialogActivity = showDialogActivity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        char c;
        dialogInterface.dismiss();
        String str = this.action;
        // The hashCode tests followed by equals act as a string switch: rootingYesOrNo maps to 0,
        // rootingExitApp to 1, rootingBlackApp to 2, and any other action to 65535, the no-match
        // value.
        int hashCode = str.hashCode();
        if (hashCode != -1792255933) {
            if (hashCode != -1757826389) {
                if (hashCode == 1332508034 && str.equals("rootingBlackApp")) {
                    c = 2;
                } else {
                    c = 65535;
                }
            } else if (str.equals("rootingYesOrNo")) {
                c = 0;
            } else {
                c = 65535;
            }
        } else if (str.equals("rootingExitApp")) {
            c = 1;
        } else {
            c = 65535;
        }
        // For the three known actions, the alert is shown only when the fromScreen comparison
        // passes and the scan service is still running. An unknown action skips the alert, and a
        // null action would throw at hashCode before reaching here.
        if ((c == 0 || c == 1 || c == 2) && this.showDialogActivity.fromScreen.equalsIgnoreCase("") && AppScanHelper.isServiceRunning(this.showDialogActivity.getApplicationContext())) {
            AppScanHelper.showAlert(R.string.TIMER_EXIT, DecodedStrings.getDialogTitle(), DecodedStrings.getDialogMessage());
        }
        this.showDialogActivity.finish();
    }
}
