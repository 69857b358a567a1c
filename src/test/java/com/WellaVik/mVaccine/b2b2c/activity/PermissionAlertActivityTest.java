/*
 * Follows a refused notification permission. With notifications disabled, BackgroundScanActivity
 * started with app_to_app requests POST_NOTIFICATIONS. A denial delivered to
 * onRequestPermissionsResult sets result 1300 and starts PermissionAlertActivity. That screen's
 * dialog then opens this app's system details settings page from its positive button and finishes.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import static com.WellaVik.mVaccine.b2b2c.activity.ScanActivityTest.awaitDialog;
import static com.WellaVik.mVaccine.b2b2c.activity.ScanActivityTest.message;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionAlertActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void deniedNotificationsFromAnAppToAppScanLeadToTheSettingsPage() throws Exception {
        // Disabled notifications in the shadow manager are what lead the screen to request the
        // permission during setup.
        shadowOf(ctx.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Intent host = new Intent(ctx, BackgroundScanActivity.class).putExtra("v_so", false).putExtra("app_to_app", true);
        BackgroundScanActivity bg = Robolectric.buildActivity(BackgroundScanActivity.class, host).setup().get();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(bg).getLastRequestedPermission().requestedPermissions);

        // Robolectric does not answer a permission request by itself. The test delivers the answer
        // directly, with request code 12233 and a denial, as the system would after the prompt.
        bg.onRequestPermissionsResult(12233, new String[] {Manifest.permission.POST_NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(1300, shadowOf(bg).getResultCode());
        Intent alert = shadowOf(bg).getNextStartedActivity();
        assertEquals(PermissionAlertActivity.class.getName(), alert.getComponent().getClassName());

        PermissionAlertActivity screen = Robolectric.buildActivity(PermissionAlertActivity.class, alert).setup().get();
        AlertDialog dialog = awaitDialog(null);
        assertEquals(ctx.getString(ctx.getResources().getIdentifier("PERMISSION_POST_NOTI_DENIED_MSG1", "string", ctx.getPackageName())),
                message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive click starts the settings intent, so it must be the next started
        // activity after idling.
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The details page is addressed with a package: URI naming this app, the form
        // ACTION_APPLICATION_DETAILS_SETTINGS uses.
        assertEquals("package:" + ctx.getPackageName(), settings.getDataString());
        assertTrue(screen.isFinishing());
    }
}
