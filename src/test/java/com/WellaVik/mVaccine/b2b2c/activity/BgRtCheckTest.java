/*
 * Runs CommonUtil's periodic rooting check against a bare host activity. A detection must start
 * BgRtCheck with the index passed to the check, and answering No on BgRtCheck's yes/no dialog must
 * finish it with 1210. SmartMedic.vSo is static, so it is set before the check thread starts and
 * reads it.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import static com.WellaVik.mVaccine.b2b2c.activity.ScanActivityTest.awaitDialog;
import static com.WellaVik.mVaccine.b2b2c.activity.ScanActivityTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.solrelia.smartmedic.SmartMedic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BgRtCheckTest {

    @Test
    public void periodicRootingCheckRaisesTheHostsChosenDialog() throws Exception {
        SmartMedic.vSo = false;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // The periodic check (yes/no hint 1): the engine's integrity check refuses the stand-in ("6"),
        // which counts as a detection and raises BgRtCheck.
        CommonUtil.startRootingCheckThread(host, false, 1);
        Intent started = null;
        // The check runs on its own thread. The test polls the host's started intents every 100 ms
        // for at most 300 tries, about 30 seconds, and stops at the first one.
        for (int i = 0; i < 300 && started == null; i++) {
            started = shadowOf(host).getNextStartedActivity();
            Thread.sleep(100);
        }
        assertNotNull(started);
        assertEquals(BgRtCheck.class.getName(), started.getComponent().getClassName());
        // The third argument of startRootingCheckThread, 1, comes back as the rootingindex extra.
        // The default of -1 makes a missing extra fail the assertion.
        assertEquals(1, started.getIntExtra("rootingindex", -1));

        BgRtCheck check = Robolectric.buildActivity(BgRtCheck.class, started).setup().get();
        AlertDialog dialog = awaitDialog(null);
        assertEquals(host.getString(host.getResources().getIdentifier("mv_msg_rootingyesorno", "string", host.getPackageName())),
                message(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling after the click runs the handler's posted work before the result code is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1210, shadowOf(check).getResultCode());
        assertTrue(check.isFinishing());
    }
}
