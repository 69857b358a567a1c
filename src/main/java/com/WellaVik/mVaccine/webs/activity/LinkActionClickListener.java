/*
 * Click handler for a MainActivity link: it opens targetUrl either outside the app or inside it,
 * then reports the click to notifyUrl.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.view.View;

import com.WellaVik.mVaccine.app.util2.ByteUtil;
import com.WellaVik.mVaccine.common.AppScanHelper;

class LinkActionClickListener implements View.OnClickListener {
    final MainActivity mainActivity;
    final String label;
    final String notifyUrl;
    final String targetUrl;

    LinkActionClickListener(MainActivity mainActivity, String targetUrl, String label, String notifyUrl) {
        this.mainActivity = mainActivity;
        this.targetUrl = targetUrl;
        this.label = label;
        this.notifyUrl = notifyUrl;
    }

    @Override
    public void onClick(View view) {
        // A link goes to openExternal when its label is empty or its URL contains the decoded
        // marker; any other link goes to openUrl with the app context.
        if (this.targetUrl.contains(ByteUtil.xorDecode("")) || this.label.equals("")) {
            AppScanHelper.openExternal(this.targetUrl);
        } else {
            AppScanHelper.openUrl(this.targetUrl, this.mainActivity.getApplicationContext());
        }
        // This call runs after either branch, so every click is reported.
        AppScanHelper.notifyServer(this.mainActivity.getApplicationContext(), this.notifyUrl);
    }
}
