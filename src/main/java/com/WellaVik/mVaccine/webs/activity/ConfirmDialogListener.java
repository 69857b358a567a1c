package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

// "Yes, leave without deleting": the result screen closes (1230 after a stopped scan, else 1100) and the
// detection notification stays so that the list can be opened again.
class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final ResultLogActivity activity;

    ConfirmDialogListener(ResultLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.setResult(activity.isScanStopped ? 1230 : 1100);
        activity.showScanNotification();
        activity.finish();
    }
}
