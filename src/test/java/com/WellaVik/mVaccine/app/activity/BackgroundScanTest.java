/*
 * Drives BackgroundScan through its two alerts, rooting (result 1220) and remote control (result
 * 1250). Each case clicks the dialog's positive button and checks that the screen finishes. A
 * client registered with MvcEventHandler should get one report per dialog, carrying the code and
 * the value extra. The rooting case also checks that the static BackgroundScanActivity.rootFlag is
 * 1 after the click.
 */
package com.WellaVik.mVaccine.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.WellaVik.mVaccine.app.ImVaccineCallbackStub;
import com.WellaVik.mVaccine.app.MvcEventHandler;
import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.webs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundScanTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void rootingAndRemoteControlDialogsReportTheirCodes() {
        // Reports are kept in the order they arrive, so index 0 must be the rooting report and
        // index 1 the remote one.
        List<String> reports = new ArrayList<>();
        MvcEventHandler.getInstance().registerCallback(new ImVaccineCallbackStub() {
            @Override
            public void onMessageReceived(int what, Bundle data) {
                // Each report joins the code and the response text with a space, which is why the
                // final checks use startsWith on the code followed by a space.
                reports.add(what + " " + data.getString("response"));
            }
        });

        // rooting, "yes, continue": 1220 with the detection, root flag 1 (keep scanning), only this screen closes
        BackgroundScan rooting = Robolectric.buildActivity(BackgroundScan.class, new Intent(ctx, BackgroundScan.class)
                .putExtra("isRooting", true).putExtra("rootingResult", 1220)
                .putExtra("rootingMessage", "rooted").putExtra("value", "3@com.example.su")).setup().get();
        // The newest dialog is the one this screen showed during setup, so it has to be taken
        // before the next screen is built.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.mv_title_rootscan), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted to the main looper, including the report and the
        // finish, before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BackgroundScanActivity.rootFlag);
        assertTrue(rooting.isFinishing());

        // remote control: 1250 with the detected package
        BackgroundScan remote = Robolectric.buildActivity(BackgroundScan.class, new Intent(ctx, BackgroundScan.class)
                .putExtra("isRooting", true).putExtra("rootingResult", 1250)
                .putExtra("rootingMessage", "remote").putExtra("value", "com.example.remote")).setup().get();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.mv_msg_remote_connection_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(remote.isFinishing());

        // Exactly two reports means that neither setup nor finishing a screen sent an extra
        // message.
        assertEquals(2, reports.size());
        assertTrue(reports.get(0), reports.get(0).startsWith("1220 ") && reports.get(0).contains("3@com.example.su"));
        assertTrue(reports.get(1), reports.get(1).startsWith("1250 ") && reports.get(1).contains("com.example.remote"));
    }
}
