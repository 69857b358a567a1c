/*
 * Drives the BackgroundScan dialog screen through Robolectric: each launch builds the activity
 * from an intent, takes the latest AlertDialog, clicks one button and checks the static
 * BackgroundScanActivity.rootFlag that the answer leaves behind. The first test runs its codes in
 * sequence against that one shared static, so each assertion depends on the value the previous
 * launch left. The second test launches without a code, checks the posted notification, and then
 * checks that the positive answer starts ResultLogActivity for a result.
 */
package com.WellaVik.mVaccine.webs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.webs.util.RSKSWUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BackgroundScanTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    // As ScanActivity.showDetectionResult and RemoteCheckActivity start it. The extra keys are hidden
    // strings ("" at run time), so of code, message and detected app the last one put (the code) is read.
    private BackgroundScan open(int code, int answer) {
        // Resetting the shadow first makes getLatestAlertDialog return this launch's dialog, not
        // one left over from the previous call.
        ShadowAlertDialog.reset();
        Intent intent = new Intent(ctx, BackgroundScan.class).putExtra(RSKSWUtils.xorDecode(""), code);
        BackgroundScan screen = Robolectric.buildActivity(BackgroundScan.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(answer).performClick();
        // Idling the main looper runs whatever the click posted, so the finish and the flag update
        // are done before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Every answer used here ends the screen, so a dialog that left the activity open fails at
        // this line rather than at the flag check.
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void eachCodeHasItsDialogAndAnswer() {
        open(1210, DialogInterface.BUTTON_NEGATIVE); // rooted, go on? no = keep scanning
        assertEquals(1, BackgroundScanActivity.rootFlag);
        open(1210, DialogInterface.BUTTON_POSITIVE); // yes = exit
        assertEquals(2, BackgroundScanActivity.rootFlag);
        // Order matters because rootFlag is static: this step passes only by moving the flag from
        // 2, left by the positive 1210 answer, back to 1.
        open(1220, DialogInterface.BUTTON_POSITIVE); // rooted, scan goes on
        assertEquals(1, BackgroundScanActivity.rootFlag);
        open(1200, DialogInterface.BUTTON_POSITIVE); // exit
        assertEquals(2, BackgroundScanActivity.rootFlag);
        // After 1200 the flag is already 2, so it is set back to 1; otherwise the 1240 check would
        // pass even if that dialog left the flag untouched.
        BackgroundScanActivity.rootFlag = 1;
        open(1240, DialogInterface.BUTTON_POSITIVE); // rooting DB check failed: exit
        assertEquals(2, BackgroundScanActivity.rootFlag);
        // Starting from 1 again shows that the 1250 notice leaves the flag as it was instead of
        // setting it to 2.
        BackgroundScanActivity.rootFlag = 1;
        open(1250, DialogInterface.BUTTON_POSITIVE); // remote-control notice: closes only
        assertEquals(1, BackgroundScanActivity.rootFlag);
    }

    @Test
    public void malwareFoundOpensTheResultList() {
        BackgroundScan screen = Robolectric.buildActivity(BackgroundScan.class, new Intent(ctx, BackgroundScan.class)).setup().get();
        // With no code extra the screen takes the malware-found path, and notification 123456 is
        // already posted at setup, before any answer.
        assertNotNull(shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(123456));

        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list screen is started for a result, so it is read from the for-result queue and not
        // from getNextStartedActivity.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ResultLogActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("isFgOrBg", true)); // the stored list
    }
}
