/*
 * Runnable for CheckScanActivity that sends a two-parameter form request through
 * AppScanHelper.postRequest. setRequestParams must be called before run, because url, timeOffset
 * and userKey otherwise stay null. It returns this, so the configured task can be passed on in one
 * expression.
 */
package com.WellaVik.mVaccine.webs.activity;

import com.WellaVik.mVaccine.app.data.MvcOption;
import com.WellaVik.mVaccine.app.data.MvcRequestMessage;
import com.WellaVik.mVaccine.common.AppScanHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class ScanRequestTask implements Runnable {
    final CheckScanActivity checkScanActivity;
    private String url;
    private String timeOffset;
    private String userKey;

    ScanRequestTask(CheckScanActivity checkScanActivity) {
        this.checkScanActivity = checkScanActivity;
    }

    @Override
    public void run() {
        String requestValue = MvcRequestMessage.xorDecodeRequestString("");
        // Both name-value pairs take their names from MvcOption.unscramble and their values from
        // MvcRequestMessage.xorDecodeRequestString.
        List arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair(MvcOption.unscramble(""), MvcRequestMessage.xorDecodeRequestString("")));
        arrayList.add(new BasicNameValuePair(MvcOption.unscramble(""), requestValue));
        AppScanHelper.postRequest(this.userKey, arrayList, this.timeOffset, this.url);
    }

    public Runnable setRequestParams(String url, String timeOffset, String userKey) {
        this.url = url;
        this.timeOffset = timeOffset;
        this.userKey = userKey;
        return this;
    }
}
