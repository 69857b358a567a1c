package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

// Cancel in the SMS permission explanation: back to the policy screen.
class PermissionCancelListener implements DialogInterface.OnClickListener {
    final SmsPolicyActivity activity;

    PermissionCancelListener(SmsPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
