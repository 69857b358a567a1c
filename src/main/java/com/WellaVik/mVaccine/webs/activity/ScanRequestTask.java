package com.WellaVik.mVaccine.webs.activity;

import com.WellaVik.mVaccine.app.data.MvcOption;
import com.WellaVik.mVaccine.app.data.MvcRequestMessage;
import com.WellaVik.mVaccine.common.AppScanHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class ScanRequestTask implements Runnable {
    final CheckScanActivity checkScanActivity;
    private String param1;
    private String param2;
    private String param3;

    ScanRequestTask(CheckScanActivity checkScanActivity2) {
        this.checkScanActivity = checkScanActivity2;
    }

    @Override
    public void run() {
        String requestValue = MvcRequestMessage.xorDecodeRequestString("");
        List arrayList = new ArrayList<>();
        arrayList.add(new BasicNameValuePair(MvcOption.unscramble(""), MvcRequestMessage.xorDecodeRequestString("")));
        arrayList.add(new BasicNameValuePair(MvcOption.unscramble(""), requestValue));
        AppScanHelper.postRequest(this.param3, arrayList, this.param2, this.param1);
    }

    public Runnable setRequestParams(String str, String str2, String str3) {
        this.param1 = str;
        this.param2 = str2;
        this.param3 = str3;
        return this;
    }
}
