package com.WellaVik.mVaccine.webs.activity;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.WellaVik.mVaccine.app.util2.LogUtil;

class MvcUrlOverrideClient extends WebViewClient {
    final MvcWebviewActivity mvcActivity;

    MvcUrlOverrideClient(MvcWebviewActivity mvcWebviewActivity) {
        this.mvcActivity = mvcWebviewActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        Log.d("", new StringBuilder().insert(0, com.WellaVik.mVaccine.webs.util.TypefaceUtil.xorDecode("")).append(str).toString());
        if (!str.toLowerCase().contains(LogUtil.decode(""))) {
            return false;
        }
        this.mvcActivity.webView.loadUrl(this.mvcActivity.url);
        if (str.toLowerCase().contains(com.WellaVik.mVaccine.webs.util.TypefaceUtil.xorDecode(""))) {
            this.mvcActivity.finish();
            return true;
        } else if (!str.toLowerCase().contains(LogUtil.decode(""))) {
            return true;
        } else {
            this.mvcActivity.finish();
            return true;
        }
    }
}
