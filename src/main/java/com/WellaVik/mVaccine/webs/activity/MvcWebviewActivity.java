/*
 * Loads a page in a WebView from a URL passed as an intent extra, with JavaScript on,
 * MvcUrlOverrideClient handling navigation and a WebCloseInterface exposed to page scripts. Back
 * walks the page history before leaving the activity.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.WellaVik.mVaccine.app.data.MvcResponseMessage;
import com.WellaVik.mVaccine.webs.binding.MvcWebviewBinding;
import com.WellaVik.mVaccine.webs.util.Logger;
import com.WellaVik.mVaccine.webs.util.MessageDecoder;

public class MvcWebviewActivity extends Activity {
    private MvcWebviewBinding binding;
    WebView webView;

    final private String defaultUrl = "";
    String url = defaultUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MvcWebviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        webView = binding.mvcWv;

        try {
            // When the extra is missing getStringExtra returns null, which replaces defaultUrl
            // instead of falling back to it.
            url = getIntent().getStringExtra(MvcResponseMessage.xorDecodeResponseString(""));
            Logger.log("", MessageDecoder.decode("") + url);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        webView.setWebViewClient(new MvcUrlOverrideClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // The page reaches WebCloseInterface under the name returned by the decoder; it is given
        // this activity as both of its arguments.
        webView.addJavascriptInterface(new WebCloseInterface(this, this), MvcResponseMessage.xorDecodeResponseString(""));
        webView.loadUrl(url);
        WebView.setWebContentsDebuggingEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages loaded in the WebView first and only closes the activity when
        // no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
