/*
 * Opens SmsAlertActivity with a suspicious URL in its one extra and checks that the alert shows
 * that URL as its message. It then checks that pressing OK finishes the activity and clears the
 * static alertDialog field.
 */
package com.WellaVik.mVaccine.webs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SmsAlertActivityTest {

    @Test
    public void warnsOfTheLinkUntilClosed() {
        // the URL's extra key and the warning's text before it are hidden strings ("" at run time)
        String url = "http://smishing.example/pay";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsAlertActivity.class).putExtra("", url);
        SmsAlertActivity alert = Robolectric.buildActivity(SmsAlertActivity.class, intent).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // This is an exact match, not a contains check, so any text placed around the URL in the
        // message would fail it.
        assertEquals(url, shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OK handler's effects are queued on the paused main looper, so they are run before
        // the activity's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.isFinishing());
        // alertDialog is static and outlives the activity, and the test requires it to be null
        // once OK has closed the alert.
        assertNull(SmsAlertActivity.alertDialog);
    }
}
