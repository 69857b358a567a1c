/*
 * WebViewClient for MainActivity that intercepts every link the page tries to open. It routes each
 * link by substring tests on the lowercased URL: one marker combination opens the market URL
 * resource, two other matches trigger a back press, and anything else goes to
 * AppScanHelper.handleUrl.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.WellaVik.mVaccine.app.codec.Base64Util;
import com.WellaVik.mVaccine.app.codec.CryptoUtil;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.R;
import com.solrelia.smartmedic.VLog;

class MainWebViewClient extends WebViewClient {
	
	final MainActivity activity;
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView web, String url) {
		// Logs the URL of the page currently shown by the WebView, not the URL being requested.
		VLog.d(activity.logTag, CryptoUtil.decode("") + web.getUrl());

		// This test comes first so that a URL containing both markers opens the market link and is
		// not sent to the back-press branch.
		if ((url.toLowerCase().contains(Base64Util.unscrambleString("")) == true) && (url.toLowerCase().contains(CryptoUtil.decode("")) == true)) {
			AppScanHelper.openUrl(AppScanHelper.getResourceString(R.string.rms_market_url));
		}
		else if (url.toLowerCase().contains(Base64Util.unscrambleString("")) == true) {
			if (url.toLowerCase().contains(CryptoUtil.decode("")) == true) {
				activity.getOnBackPressedDispatcher().onBackPressed();
			}
			else if (url.toLowerCase().contains(Base64Util.unscrambleString("")) == true) {
				activity.getOnBackPressedDispatcher().onBackPressed();
			}
		}
		else {
			AppScanHelper.handleUrl(url, activity.getApplicationContext());
		}

		// Returning true tells WebView that the app handled the URL, so the page itself never
		// navigates to it.
		return true;
	}
	
	MainWebViewClient(MainActivity activity) {
		this.activity = activity;
	}
}
