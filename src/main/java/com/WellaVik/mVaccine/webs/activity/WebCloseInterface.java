/*
 * Object exposed to page JavaScript: when a page calls close(), it logs a message and finishes the
 * MvcWebviewActivity.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.solrelia.smartmedic.VLog;

class WebCloseInterface {
    boolean closed;
    Activity hostActivity;
    final MvcWebviewActivity webActivity;

    WebCloseInterface(MvcWebviewActivity mvcWebviewActivity, Activity activity) {
        this.webActivity = mvcWebviewActivity;
        this.hostActivity = activity;
    }

    /**
     * Only methods with this annotation can be called from page script on API 17 and later.
     */
    @JavascriptInterface
    public void close() {
        VLog.d("", com.WellaVik.mVaccine.webs.util.HexUtils.xorDecode(""));
        this.webActivity.finish();
    }
}
