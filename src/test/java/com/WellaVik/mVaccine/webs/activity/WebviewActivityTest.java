/*
 * Starts WebviewActivity with a URL extra and checks that its WebView loads that URL with
 * JavaScript enabled and that the title view shows the same string.
 */
package com.WellaVik.mVaccine.webs.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.WellaVik.mVaccine.app.constants.ResultCode;
import com.WellaVik.mVaccine.webs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Test
    public void loadsTheUrlFromExtras() {
        String url = "https://example.org/terms.html";
        // The URL and title extra keys are hidden strings, "" at run time: one extra gives both.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra(ResultCode.unscramble(""), url);

        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();

        WebView webView = page.findViewById(R.id.webview);
        // Robolectric's WebView records the URL passed to loadUrl instead of fetching it, so no
        // network is touched.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(true, webView.getSettings().getJavaScriptEnabled());
        // The title view holds the raw URL here because the URL and the title are read from the
        // same extra.
        assertEquals(url, ((TextView) page.findViewById(R.id.tvSettingTitle)).getText().toString());
    }
}
