package com.WellaVik.mVaccine.webs.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;

import com.WellaVik.mVaccine.core.AppScanHelper;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.RSKSWUtils;

class CopyUrlDialogListener implements DialogInterface.OnClickListener {
    final ShowDialogActivity showDialogActivity;

    CopyUrlDialogListener(ShowDialogActivity showDialogActivity2) {
        this.showDialogActivity = showDialogActivity2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ((ClipboardManager) this.showDialogActivity.getSystemService(RSKSWUtils.xorDecode(""))).setPrimaryClip(ClipData.newPlainText(com.WellaVik.mVaccine.webs.util.TypefaceUtil.xorDecode(""), AppScanHelper.getResourceText(R.string.rms_market_web_url)));
        dialogInterface.dismiss();
        this.showDialogActivity.finish();
        this.showDialogActivity.finish();
    }
}
