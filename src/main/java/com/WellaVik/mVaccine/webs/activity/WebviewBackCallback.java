/*
 * Back-press handler for MvcWebviewActivity. It steps back through the WebView history and
 * finishes the activity only when there is no earlier page.
 */
package com.WellaVik.mVaccine.webs.activity;

import androidx.activity.OnBackPressedCallback;

class WebviewBackCallback extends OnBackPressedCallback {
	
	final MvcWebviewActivity activity;
	
	@Override
	public void handleOnBackPressed() {
		if (activity.webView.canGoBack())
			activity.webView.goBack();
		else
			activity.finish();
	}
	
	WebviewBackCallback(MvcWebviewActivity activity, boolean enabled) {
		super(enabled);
		this.activity = activity;
	}
}
