/*
 * Checks that SettingAlarmActivity's security toggle starts checked and turns off on a user's tap,
 * then builds a second activity to confirm the off state is still read back there.
 */
package com.WellaVik.mVaccine.webs.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import com.WellaVik.mVaccine.webs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingAlarmActivityTest {

    @Test
    public void alarmToggleKeepsItsStateOnTheNextStart() {
        ToggleButton toggle = Robolectric.buildActivity(SettingAlarmActivity.class).setup().get().findViewById(R.id.securityToggle);
        assertTrue(toggle.isChecked());

        toggle.setPressed(true);  // a user's tap
        toggle.performClick();
        assertFalse(toggle.isChecked());

        // This is a new activity instance, not a recreation of the first one, so the false state
        // has to come from something both instances read rather than from the first activity's
        // views.
        ToggleButton again = Robolectric.buildActivity(SettingAlarmActivity.class).setup().get().findViewById(R.id.securityToggle);
        assertFalse(again.isChecked());
    }
}
