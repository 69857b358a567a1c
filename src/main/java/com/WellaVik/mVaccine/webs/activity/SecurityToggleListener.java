/*
 * Passes each check change to SettingAlarmActivity.onSecurityToggled with the new state. The cast
 * throws ClassCastException if this listener is set on anything but a ToggleButton.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

class SecurityToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingAlarmActivity activity;

    SecurityToggleListener(SettingAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.onSecurityToggled((ToggleButton) button, isChecked);
    }
}
