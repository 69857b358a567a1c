/*
 * Dialog button listener that closes the dialog it was pressed on, then hands the activity it was
 * built with to AppScanHelper.handleDialogDismiss.
 */
package com.WellaVik.mVaccine.common;

import android.app.Activity;
import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        AppScanHelper.handleDialogDismiss(activity);
    }

    DismissClickListener(Activity activity) {
        this.activity = activity;
    }
}
