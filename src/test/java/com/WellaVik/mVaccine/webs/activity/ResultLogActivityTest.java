/*
 * Checks both ways ResultLogActivity is opened: with a list handed in from a scan, and with the
 * list read back from storage. In the first test, marking a row and pressing cure starts an
 * uninstall for that row's package. Once the package is gone and the result comes back, the row
 * leaves the list, and closing finishes with result code 1100. In the second test, confirming the
 * leave dialog finishes with the same code and leaves a notification whose immutable PendingIntent
 * reopens the stored list.
 */
package com.WellaVik.mVaccine.webs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.WellaVik.mVaccine.TestPackages;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResultLogActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Installs the package so it exists on the device, then builds a row with the keys the screen
     * reads: scanType, packageName and virusName.
     */
    private Map<String, String> detected(String pkg, String virus) throws IOException {
        TestPackages.install(ctx, pkg);
        Map<String, String> row = new HashMap<>();
        row.put("scanType", "PA");
        row.put("packageName", pkg);
        row.put("virusName", virus);
        return row;
    }

    @Test
    public void selectedAppIsUninstalledAndLeavesTheList() throws IOException {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        // Two rows are used so that one remains after the other is removed. Marking the second row
        // shows that the marked index, not the first row, picks the package.
        list.add(detected("com.example.testmalware.a", "Test.Malware.A"));
        list.add(detected("com.example.testmalware.b", "Test.Malware.B"));
        // as ScanActivity.openResultLog starts it
        Intent start = new Intent(ctx, ResultLogActivity.class).putExtra("list", list)
                .putExtra("isScanStop", false).putExtra("check_code", "A1").putExtra("isFgOrBg", true);
        ResultLogActivity log = Robolectric.buildActivity(ResultLogActivity.class, start).setup().get();
        ListView rows = log.findViewById(android.R.id.list);
        assertEquals(2, rows.getAdapter().getCount());

        // mark the second row, press delete: the uninstaller is asked for that package
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.smartmedicButtonCheck).performClick();
        // Cure acts on the rows marked through each row view's check button; here only index 1 is
        // marked.
        log.findViewById(R.id.smartmedicButtonCure).performClick();
        // The uninstall is started for a result, which is what lets receiveResult below deliver
        // RESULT_OK back to it.
        Intent delete = shadowOf(log).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.testmalware.b", delete.getDataString());

        // The package is deleted before the result is delivered, so the screen finds it gone when
        // it handles RESULT_OK.
        shadowOf(ctx.getPackageManager()).deletePackage("com.example.testmalware.b");
        shadowOf(log).receiveResult(delete, Activity.RESULT_OK, null);
        assertEquals(1, rows.getAdapter().getCount());
        // The row that remains must be the first package, so the removed row was the marked one.
        assertEquals("com.example.testmalware.a", ((Map) rows.getAdapter().getItem(0)).get("packageName"));

        log.findViewById(R.id.smartmedicButtonClose).performClick();
        assertTrue(log.isFinishing());
        // Both ways of leaving the screen in this file set 1100 as the result code.
        assertEquals(1100, shadowOf(log).getResultCode());
    }

    @Test
    public void leavingTheStoredListKeepsTheDetectionNotification() throws IOException {
        ArrayList<Map<String, String>> stored = new ArrayList<>();
        stored.add(detected("com.example.testmalware.a", "Test.Malware.A"));
        // The list is saved with check code A1, so the screen, started with isFgOrBg false, loads
        // it from storage rather than from an extra.
        CommonUtil.saveResultList(ctx, stored, "A1", true);
        // as the detection notification starts it: the list comes from storage
        Intent start = new Intent(ctx, ResultLogActivity.class).putExtra("isFgOrBg", false);
        ResultLogActivity log = Robolectric.buildActivity(ResultLogActivity.class, start).setup().get();
        assertEquals(1, ((ListView) log.findViewById(android.R.id.list)).getAdapter().getCount());

        // Leaving the stored list asks for confirmation first, which is why a dialog is answered
        // before the finish check.
        log.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(log.isFinishing());
        assertEquals(1100, shadowOf(log).getResultCode());
        Notification notification = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(123456);
        // The flags are a bit mask: FLAG_IMMUTABLE must be among them, whatever other flags are
        // set.
        assertTrue((shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ResultLogActivity.class.getName(), reopen.getComponent().getClassName());
        // The default of true makes the check fail if the extra is missing, so false must have
        // been put explicitly.
        assertFalse(reopen.getBooleanExtra("isFgOrBg", true));
    }
}
