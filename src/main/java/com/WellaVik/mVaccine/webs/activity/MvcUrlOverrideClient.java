/*
 * WebViewClient for MvcWebviewActivity that logs each URL it is asked to load. It intercepts only
 * URLs whose lowercased form contains a decoded marker string.
 */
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
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Log.d("", new StringBuilder().insert(0, com.WellaVik.mVaccine.webs.util.TypefaceUtil.xorDecode("")).append(url).toString());
        if (!url.toLowerCase().contains(LogUtil.decode(""))) {
            // Returning false lets the WebView load any non-matching URL itself.
            return false;
        }
        // For a matching URL the activity's own url is reloaded first. Every path after this
        // returns true, so the WebView never loads the intercepted URL itself.
        this.mvcActivity.webView.loadUrl(this.mvcActivity.url);
        if (url.toLowerCase().contains(com.WellaVik.mVaccine.webs.util.TypefaceUtil.xorDecode(""))) {
            this.mvcActivity.finish();
            return true;
        } else if (!url.toLowerCase().contains(LogUtil.decode(""))) {
            return true;
        } else {
            this.mvcActivity.finish();
            return true;
        }
    }
}
