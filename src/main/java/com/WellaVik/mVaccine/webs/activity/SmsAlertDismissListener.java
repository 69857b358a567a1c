package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

// The smishing alert was closed: the next alert may show, the screen closes.
class SmsAlertDismissListener implements DialogInterface.OnDismissListener {
    final SmsAlertActivity activity;

    SmsAlertDismissListener(SmsAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SmsAlertActivity.alertDialog = null;
        activity.finish();
    }
}
