/*
 * Runs DetectionResultSendService with a status code and checks that it goes foreground with
 * notification 12345, stops itself, and posts the code together with the token. The post goes to
 * the URL held in AppScanHelper's static callback fields. The post happens off the test thread, so
 * the test polls the local server for the bodies it has recorded.
 */
package com.WellaVik.mVaccine.webs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DetectionResultSendServiceTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Started with a result (its extra key is a hidden string, "" at run time): sends it to the callback and stops. */
    @Test
    public void sendsItsResultToTheCallbackAndStops() throws Exception {
        StandInServer server = new StandInServer(Files.createTempDirectory("cb").toFile(), 0).start();
        // The service reads its target from these static fields, so they are set before it is
        // built.
        AppScanHelper.callback_url = server.url() + "/callback";
        AppScanHelper.callback_token = "token-2";

        Intent intent = new Intent(ctx, DetectionResultSendService.class).putExtra("", "1100");
        DetectionResultSendService service =
                Robolectric.buildService(DetectionResultSendService.class, intent).create().startCommand(0, 1).get();

        assertEquals(12345, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The test waits up to 50 rounds of 100 ms, about five seconds, for a first body; if none
        // arrives, get(0) fails the test.
        for (int i = 0; i < 50 && server.callbacks().isEmpty(); i++) Thread.sleep(100);
        String body = server.callbacks().get(0);
        assertTrue(body, body.contains("callback_token=token-2") && body.contains("status_code=1100"));
        // The static fields are cleared so that later tests in the process do not post to this
        // server, and status_code is reset with them.
        AppScanHelper.callback_url = null;
        AppScanHelper.status_code = "";
        server.stop();
    }
}
