package com.WellaVik.mVaccine.webs.activity;

import android.view.View;

import com.WellaVik.mVaccine.app.util2.ByteUtil;
import com.WellaVik.mVaccine.common.AppScanHelper;

class LinkActionClickListener implements View.OnClickListener {
    final MainActivity mainActivity;
    final String label;
    final String notifyUrl;
    final String targetUrl;

    LinkActionClickListener(MainActivity mainActivity2, String str, String str2, String str3) {
        this.mainActivity = mainActivity2;
        this.targetUrl = str;
        this.label = str2;
        this.notifyUrl = str3;
    }

    @Override
    public void onClick(View view) {
        if (this.targetUrl.contains(ByteUtil.xorDecode("")) || this.label.equals("")) {
            AppScanHelper.openExternal(this.targetUrl);
        } else {
            AppScanHelper.openUrl(this.targetUrl, this.mainActivity.getApplicationContext());
        }
        AppScanHelper.notifyServer(this.mainActivity.getApplicationContext(), this.notifyUrl);
    }
}
