package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

// "No" in the rooting yes/no alert: the alert closes, the session goes on.
class RootingCancelListener implements DialogInterface.OnClickListener {
    final ShowDialogActivity showDialogActivity;

    RootingCancelListener(ShowDialogActivity showDialogActivity) {
        this.showDialogActivity = showDialogActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.showDialogActivity.finish();
    }
}
