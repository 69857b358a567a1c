/*
 * Runs BackgroundScanActivity with an update URL that nothing listens on and follows one
 * background scan from start to finish. The scan posts an ongoing notification, the screen closes,
 * and the BackgroundScan dialog then reports the rooting-DB refusal. Finally the screen is
 * reopened from the notification's saved intent to check its version labels. The scan's worker
 * posts to the main looper, so each wait idles that looper and sleeps inside a bounded loop.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import static com.WellaVik.mVaccine.b2b2c.activity.ScanActivityTest.awaitDialog;
import static com.WellaVik.mVaccine.b2b2c.activity.ScanActivityTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class BackgroundScanActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Looks up a string resource by name at run time, so no compile-time R reference is needed; an
     * unknown name gives id 0, and getString then throws.
     */
    private String string(String name) {
        return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
    }

    @Test
    public void backgroundScanNotifiesThenShowsTheRefusedDbCheck_aboutScreenShowsTheVersions() throws Exception {
        String deadUrl;
        // Port 0 lets the OS pick a free port. Closing the socket when the try block ends leaves
        // an address that refuses connections, so the update request fails fast on the local
        // machine.
        try (ServerSocket s = new ServerSocket(0)) {
            deadUrl = "http://127.0.0.1:" + s.getLocalPort();
        }
        // The extras are the ones a host passes. The test relies only on updateUrl pointing at the
        // closed port above.
        Intent intent = new Intent(ctx, BackgroundScanActivity.class)
                .putExtra("v_so", false)
                .putExtra("updateUrl", deadUrl)
                .putExtra("show_license", false);
        BackgroundScanActivity activity = Robolectric.buildActivity(BackgroundScanActivity.class, intent).setup().get();
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);

        // The scanning notification reopens this screen from the notification.
        Intent fromNotification = shadowOf(shadowOf(nm).getNotification(12345).contentIntent).getSavedIntent();
        assertTrue(fromNotification.getBooleanExtra("fromNotify", false));

        // Background mode: the screen closes with 1400 and the scan goes on; the rooting DB check refuses
        // the stand-in engine and the result comes as the BackgroundScan dialog (1240).
        ShadowActivity.IntentForResult dialogIntent = null;
        // Polls for at most 300 rounds of 100 ms, about 30 seconds. Each round idles the main
        // looper so work posted by the scan thread runs, and the loop ends once a
        // started-for-result intent is recorded.
        for (int i = 0; i < 300 && dialogIntent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialogIntent = shadowOf(activity).getNextStartedActivityForResult();
            Thread.sleep(100);
        }
        assertNotNull(dialogIntent);
        // The result code and finishing state are read only after the dialog intent has appeared,
        // so by then the screen has already handed off to BackgroundScan.
        assertEquals(1400, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(BackgroundScan.class.getName(), dialogIntent.intent.getComponent().getClassName());
        assertEquals(1240, dialogIntent.intent.getIntExtra("rootingResult", 0));

        // Builds the dialog screen from the exact intent the first screen started, so its extras,
        // including rootingResult, are the ones the scan sent.
        BackgroundScan dialogScreen = Robolectric.buildActivity(BackgroundScan.class, dialogIntent.intent).setup().get();
        AlertDialog refused = awaitDialog(null);
        assertEquals(string("mv_msg_rootingdbfail"), message(refused));
        // After the click, idling lets the handler's posted work run before the result code and
        // finishing state are read.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1240, shadowOf(dialogScreen).getResultCode());
        assertTrue(dialogScreen.isFinishing());

        // The scanning notification opens the about screen with the versions.
        BackgroundScanActivity about = Robolectric.buildActivity(BackgroundScanActivity.class, fromNotification).setup().get();
        // The expected labels come from the same updater the app reads, so the assertions hold for
        // whatever local versions the build ships.
        SmartMedicUpdaterImpl updater = new SmartMedicUpdaterImpl(ctx);
        TextView pattern = about.findViewById(about.getResources().getIdentifier("productVers", "id", about.getPackageName()));
        TextView engine = about.findViewById(about.getResources().getIdentifier("engineVers", "id", about.getPackageName()));
        assertEquals("Pattern : " + updater.getLocalPatternVersion(), pattern.getText().toString());
        assertEquals("Engine : " + updater.getLocalEngineVersion(), engine.getText().toString());
        // Opened from the notification, the screen stays up, unlike the launch with scan extras,
        // which finishes with 1400.
        assertTrue(!about.isFinishing());
    }
}
