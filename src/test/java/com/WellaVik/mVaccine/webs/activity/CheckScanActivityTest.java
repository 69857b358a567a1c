package com.WellaVik.mVaccine.webs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.WellaVik.mVaccine.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CheckScanActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInServer server;

    public CheckScanActivityTest() throws IOException {
        server = new StandInServer(Files.createTempDirectory("server").toFile(), 0).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The link's scheme and its parameter names are hidden strings ("" at run time): one parameter with
    // an empty name gives the user key, the time offset, the URL and the callback alike.
    private CheckScanActivity open(String value) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(value == null ? "?" : "?=" + Uri.encode(value)))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        return Robolectric.buildActivity(CheckScanActivity.class, link).setup().get();
    }

    @Test
    public void postsTheRequestAndOpensACallbackForThisApp() throws Exception {
        String url = server.url() + "/scan_request";
        CheckScanActivity check = open(url);
        assertTrue(check.isFinishing());
        for (int i = 0; i < 100 && server.scanRequests().isEmpty(); i++) Thread.sleep(50);
        assertEquals(1, server.scanRequests().size());
        assertTrue(server.scanRequests().get(0).endsWith("userkey=" + URLEncoder.encode(url, "UTF-8")
                + "&timeoffset=" + URLEncoder.encode(url, "UTF-8")));
        // the callback (the same value) does not name this app: nothing is opened
        assertNull(shadowOf(app).getNextStartedActivity());

        // without the parameter: no request, no callback
        assertTrue(open(null).isFinishing());
        Thread.sleep(200);
        assertEquals(1, server.scanRequests().size());
        assertNull(shadowOf(app).getNextStartedActivity());

        // a callback naming this app opens the callback link, whose action and URI are hidden strings ("")
        assertTrue(open(app.getPackageName()).isFinishing());
        Intent callback = shadowOf(app).getNextStartedActivity();
        assertEquals("", callback.getAction());
        assertEquals(Uri.parse(""), callback.getData());
    }
}
