/*
 * Covers the three paths through IntroActivity: notifications already granted, notifications still
 * to be requested, and the intro already done. Each path ends at MainActivity.
 * SettingsFlags.isIntroDone becomes true only once the screen moves on, so the flag is asserted
 * false while the permission request is pending. The first test grants POST_NOTIFICATIONS through
 * the application shadow before setup, so no request is made.
 */
package com.WellaVik.mVaccine.webs.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.SettingsFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * The same array is both granted and expected in the request, and assertArrayEquals compares
     * it element by element.
     */
    private static final String[] NOTIFICATIONS = {Manifest.permission.POST_NOTIFICATIONS};

    @Test
    public void startButtonOpensMainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NOTIFICATIONS);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        intro.findViewById(R.id.IntroBtnOk).performClick();

        assertMain(shadowOf(intro).getNextStartedActivity());
        assertTrue(SettingsFlags.isIntroDone());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void startButtonAsksForNotificationsThenOpensMainScreen() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        intro.findViewById(R.id.IntroBtnOk).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        // 12233 is the code the screen requests with, and the same code is passed back to
        // onRequestPermissionsResult below.
        assertEquals(12233, request.requestCode);
        assertArrayEquals(NOTIFICATIONS, request.requestedPermissions);
        assertFalse(SettingsFlags.isIntroDone());
        // This read removes the dialog's intent from the started-activity queue, so the next read
        // gets MainActivity.
        shadowOf(intro).getNextStartedActivity();  // the system's permission dialog

        // Refused or not, the app goes on.
        intro.onRequestPermissionsResult(12233, NOTIFICATIONS, new int[]{PackageManager.PERMISSION_DENIED});
        assertMain(shadowOf(intro).getNextStartedActivity());
        assertTrue(SettingsFlags.isIntroDone());
    }

    @Test
    public void introDoneGoesStraightToMainScreen() {
        // The flag is stored state read at creation: with it set, setup alone must start
        // MainActivity without a button press.
        SettingsFlags.setIntroDone(true);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        assertMain(shadowOf(intro).getNextStartedActivity());
    }

    /**
     * Only the target class name is compared, so extras and flags on the intent go unchecked.
     */
    private static void assertMain(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }
}
