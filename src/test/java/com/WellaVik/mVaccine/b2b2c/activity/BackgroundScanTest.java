/*
 * Checks BackgroundScan when it receives the rooting extras that BackgroundScanActivity sends. Its
 * yes/no dialog's No button must move the static BackgroundScanActivity.rootFlag from holding to
 * keep-scanning, and the screen must finish with the rooting result as its result code. Because
 * rootFlag is static state shared across screens, the test sets it before the screen starts.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import static com.WellaVik.mVaccine.b2b2c.activity.ScanActivityTest.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundScanTest {

    @Test
    public void rootingYesNoDialogNoKeepsTheBackgroundScanGoing() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // As BackgroundScanActivity.showRootingResultDialog sends it through DetectedUtil.
        Intent intent = new Intent(ctx, BackgroundScan.class)
                .putExtra("isRooing", true)
                .putExtra("rootingResult", 1210)
                .putExtra("rootingMessage", "rooted")
                .putExtra("check_code", "A1");
        // Setting HOLDING first means the later check on KEEP_SCANNING proves the No button
        // changed the flag; it could not simply have been left at that value.
        BackgroundScanActivity.rootFlag = BackgroundScanActivity.ROOT_FLAG_HOLDING;
        ResultAtFinish screen = Robolectric.buildActivity(ResultAtFinish.class, intent).setup().get();
        AlertDialog dialog = awaitDialog(null);
        assertEquals(ctx.getString(ctx.getResources().getIdentifier("mv_no", "string", ctx.getPackageName())),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BackgroundScanActivity.ROOT_FLAG_KEEP_SCANNING, BackgroundScanActivity.rootFlag);
        assertEquals(1210, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // the caller gets the result that is set when finish() runs
        assertEquals(1210, screen.resultAtFinish);
    }

    /**
     * A subclass that records the result code at the moment finish() runs. This separates a result
     * set before finishing, which the caller receives, from one set afterwards.
     */
    public static class ResultAtFinish extends BackgroundScan {
        int resultAtFinish;

        @Override
        public void finish() {
            // Read before super.finish(), while the shadow still holds the code the caller will
            // get.
            resultAtFinish = shadowOf(this).getResultCode();
            super.finish();
        }
    }
}
