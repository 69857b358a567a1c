/*
 * Opens MvcWebviewActivity with a URL extra. It then checks, through the WebView shadow, that the
 * URL was loaded with JavaScript enabled and that the page's registered close interface finishes
 * the screen.
 */
package com.WellaVik.mVaccine.webs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.WellaVik.mVaccine.webs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MvcWebviewActivityTest {

    @Test
    public void loadsThePageAndItsCloseCallFinishes() {
        String url = "https://example.org/mvc.html";
        // the URL's extra key and the JavaScript interface's name are hidden strings ("" at run time)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MvcWebviewActivity.class).putExtra("", url);
        MvcWebviewActivity page = Robolectric.buildActivity(MvcWebviewActivity.class, intent).setup().get();

        WebView webView = page.findViewById(R.id.mvcWv);
        // The shadow records only the loadUrl call and Robolectric fetches nothing, so the example
        // address is never contacted.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        ((WebCloseInterface) shadowOf(webView).getJavascriptInterface("")).close();
        // A close call coming from the page's script must be enough to finish the activity.
        assertTrue(page.isFinishing());
    }
}
