/*
 * Dismisses the dialog, then opens the system app-details settings page for this package. The page
 * is launched for result under REQUEST_PERMISSION_SETTING, so the result reaches the policy
 * screen's onActivityResult with that code.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.WellaVik.mVaccine.webs.util.Constants2;

// OK in the SMS permission explanation: the app's settings open, their result comes back as 901.
class PermissionConfirmListener implements DialogInterface.OnClickListener {
    final SmsPolicyActivity activity;

    PermissionConfirmListener(SmsPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The package: URI built from getPackageName points the settings page at this app itself.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, Constants2.REQUEST_PERMISSION_SETTING);
    }
}
