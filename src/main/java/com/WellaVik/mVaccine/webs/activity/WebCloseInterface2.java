/*
 * Object exposed to WebView JavaScript. Page script calls close on a WebView background thread, so
 * close only logs and hands a HideViewsTask to MainActivity's UI thread to change the views.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.WellaVik.mVaccine.app.data.MvcRequestMessage;
import com.solrelia.smartmedic.VLog;

class WebCloseInterface2 {
	
	final MainActivity activity;
	boolean closed;
	
	Activity hostActivity;
	
	@JavascriptInterface
	public void close() {
		VLog.d(activity.logTag, MvcRequestMessage.xorDecodeRequestString(""));
		
		HideViewsTask task = new HideViewsTask(this);
		activity.runOnUiThread(task);
	}

	WebCloseInterface2(MainActivity activity, Activity hostActivity) {
		this.activity = activity;
		this.hostActivity = hostActivity;
	}
}
