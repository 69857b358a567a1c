/*
 * Dialog button handler for ShowDialogActivity that copies the rms_market_web_url string resource
 * to the system clipboard as plain text, then dismisses the dialog and closes the activity.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.R;

class CopyUrlDialogListener implements DialogInterface.OnClickListener {
    final ShowDialogActivity showDialogActivity;

    CopyUrlDialogListener(ShowDialogActivity showDialogActivity) {
        this.showDialogActivity = showDialogActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The clip label comes from TypefaceUtil.xorDecode, while the copied text itself is read
        // from resources through AppScanHelper.getResourceText.
        this.showDialogActivity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(com.WellaVik.mVaccine.webs.util.TypefaceUtil.xorDecode(""), AppScanHelper.getResourceText(R.string.rms_market_web_url)));
        dialogInterface.dismiss();
        this.showDialogActivity.finish();
        this.showDialogActivity.finish();
    }
}
