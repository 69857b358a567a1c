/*
 * Starts ShowDialogActivity with an operation name in a single extra and checks the alert each
 * operation raises. The rooting and modulation operations show an exit message, and their OK
 * button finishes the activity. The clipboard operation copies the market web URL when OK is
 * pressed, and no operation shows no dialog. Alerts are read from ShadowAlertDialog's
 * latest-dialog record, which lasts across the whole test, so it is reset before any check that
 * must not see an earlier dialog.
 */
package com.WellaVik.mVaccine.webs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.WellaVik.mVaccine.webs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShowDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // The operation's extra key is a hidden string ("" at run time), and so are the keys of the rooting
    // kind and the app name: the one extra gives all three.
    private ShowDialogActivity show(String operation) {
        Intent intent = new Intent(app, ShowDialogActivity.class);
        // A null operation leaves the intent with no extra at all, which is the path the last
        // check takes.
        if (operation != null) intent.putExtra("", operation);
        return Robolectric.buildActivity(ShowDialogActivity.class, intent).setup().get();
    }

    private void pressOk(ShowDialogActivity screen, int message) {
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The shown text is compared with the resolved string resource, so the check follows the
        // resource's wording rather than a literal.
        assertEquals(app.getString(message), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the button's handler posted to the paused main looper before
        // isFinishing() is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showsTheAlertOfTheOperation() {
        // rooting: the rooting kind is the operation itself, no known kind: the exit-app message
        pressOk(show("OP_ROOTING_DIALOG"), R.string.ROOTING_MSG_ROOTING_EXIT_APP);
        pressOk(show("OP_MODULATION_ALERT"), R.string.MODULATION_MSG_EXIT);

        // The reset makes the latest dialog the clipboard one, since the pressOk calls above leave
        // their own dialogs in the record.
        ShadowAlertDialog.reset();
        show("OP_RMS_URL_COPY_TO_CLIPBOARD_DIALOG");
        AlertDialog copy = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        copy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.rms_market_web_url),
                app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        // no operation: no alert
        ShadowAlertDialog.reset();
        show(null);
        // Because of the reset just above, a null result here means this start showed nothing, not
        // only that nothing was shown since the last check.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
