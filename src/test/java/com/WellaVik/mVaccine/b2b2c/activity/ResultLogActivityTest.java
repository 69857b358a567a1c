/*
 * Traces a detection handed over by a host. BackgroundScanActivity, given package_name and
 * virus_name, posts notification 123456 and starts BackgroundScan for a result, whose Yes button
 * opens ResultLogActivity listing the package. Closing that list first asks for confirmation, and
 * No keeps it open. Checking the row and pressing Cure sends ACTION_DELETE, and once the package
 * is removed and the uninstaller's result is delivered, the list finishes with 1010.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import static com.WellaVik.mVaccine.b2b2c.activity.ScanActivityTest.MALWARE;
import static com.WellaVik.mVaccine.b2b2c.activity.ScanActivityTest.awaitDialog;
import static com.WellaVik.mVaccine.b2b2c.activity.ScanActivityTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.WellaVik.mVaccine.TestPackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ResultLogActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private String string(String name) {
        return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
    }

    /**
     * Resolves a view id by name, returning 0 if the name is unknown.
     */
    private int id(String name) {
        return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
    }

    @Test
    public void resultDialogOpensTheListWhichAsksBeforeClosingAndUninstalls() throws Exception {
        // The package must exist in the shadow package manager so the list can show it and the
        // uninstall can later remove it.
        TestPackages.install(ctx, MALWARE);
        // A host hands a detected package to the background scan screen.
        Intent host = new Intent(ctx, BackgroundScanActivity.class)
                .putExtra("v_so", false)
                .putExtra("show_license", false)
                .putExtra("package_name", MALWARE)
                .putExtra("virus_name", "Android.Test.Malware.A");
        BackgroundScanActivity bg = Robolectric.buildActivity(BackgroundScanActivity.class, host).setup().get();
        // A single idle runs the work that setup posted; there is no polling loop here as in the
        // scan tests.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(123456));
        ShadowActivity.IntentForResult resultDialog = shadowOf(bg).getNextStartedActivityForResult();
        assertEquals(BackgroundScan.class.getName(), resultDialog.intent.getComponent().getClassName());

        // BackgroundScan: "scan result" dialog, Yes opens the list.
        BackgroundScan dialogScreen = Robolectric.buildActivity(BackgroundScan.class, resultDialog.intent).setup().get();
        AlertDialog ask = awaitDialog(null);
        assertEquals(string("mv_scan_result_msg"), message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent logIntent = shadowOf(dialogScreen).getNextStartedActivityForResult().intent;
        assertEquals(ResultLogActivity.class.getName(), logIntent.getComponent().getClassName());

        ResultLogActivity log = Robolectric.buildActivity(ResultLogActivity.class, logIntent).setup().get();
        ListView list = log.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());

        // Opened from the background result: close asks "sure not to delete?" first.
        log.findViewById(id("smartmedicButtonClose")).performClick();
        // Passing the earlier dialog makes awaitDialog skip it and wait for the newly shown
        // confirmation.
        AlertDialog sure = awaitDialog(ask);
        assertEquals(string("mv_msg_surenot_delete"), message(sure));
        sure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!log.isFinishing());

        // Check the row, cure: the uninstaller is asked; once the package is gone the list is empty -> 1010.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(id("smartmedicButtonCheck")).performClick();
        log.findViewById(id("smartmedicButtonCure")).performClick();
        ShadowActivity.IntentForResult delete = shadowOf(log).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, delete.intent.getAction());
        assertEquals("package:" + MALWARE, delete.intent.getDataString());
        // The deletion must happen before receiveResult, since handling the uninstaller's result
        // is where the screen sees the package gone.
        shadowOf(ctx.getPackageManager()).deletePackage(MALWARE);
        shadowOf(log).receiveResult(delete.intent, Activity.RESULT_OK, null);
        assertEquals(1010, shadowOf(log).getResultCode());
        assertTrue(log.isFinishing());
    }
}
