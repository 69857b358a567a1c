/*
 * Full-screen page viewer that reads a URL and a title from the launching intent. Only when both
 * are present does it set up the app bar with a go-back button and load the URL into a WebView. If
 * either extra is missing or empty, the layout is shown with nothing loaded. Transition animations
 * are switched off both when the screen opens and when it closes.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.WellaVik.mVaccine.app.constants.ResultCode;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.binding.ActivityWebviewBinding;
import com.WellaVik.mVaccine.webs.util.BaseActivity;
import com.WellaVik.mVaccine.webs.views.mVaccineAppbar;

public class WebviewActivity extends BaseActivity {
    private mVaccineAppbar appBar;
    private ActivityWebviewBinding binding;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ActivityWebviewBinding.inflate(getLayoutInflater());
        LinearLayout root = this.binding.getRoot();
        // Passing 0, 0 turns off the enter animation, and finish does the same for the exit.
        overridePendingTransition(0, 0);
        setContentView(root);
        AppScanHelper.setWindowColor(getWindow(), com.WellaVik.mVaccine.webs.util.DecodedStrings.decodeText(""));
        this.appBar = this.binding.appbar.getRoot();
        this.webView = this.binding.webView;
        // Both extra keys come from decoded constants, so the launching side must put the URL and
        // title under the same keys.
        String url = getIntent().getStringExtra(ResultCode.unscramble(""));
        String title = getIntent().getStringExtra(com.WellaVik.mVaccine.webs.util.DecodedStrings.decodeText(""));
        // TextUtils.isEmpty treats null and an empty string alike, so a missing extra and an empty
        // one both skip all of the setup below.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
            setAppbar(this.appBar);
            setTitleMode(mVaccineAppbar.APPBAR_SETTING);
            setTitleText(title);
            setTitleFont(ResultCode.unscramble(""));
            setNavigationMode(mVaccineAppbar.NAV_MODE_GO_BACK, new WebviewClickListener(this));
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to an external browser.
            this.webView.setWebViewClient(new WebViewClient());
            WebSettings webSettings = this.webView.getSettings();
            // Scripts and DOM storage are on, pop-up windows and zoom are off, and the page is
            // fitted to the screen width with a wide viewport. LOAD_NO_CACHE makes every load
            // fetch from the network.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportMultipleWindows(false);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDomStorageEnabled(true);
            this.webView.loadUrl(url);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish so the closing transition also has no animation.
        overridePendingTransition(0, 0);
    }
}
