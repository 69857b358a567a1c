package com.WellaVik.mVaccine.webs.activity;

import android.view.View;

/**
 * Click handler that closes SettingAlarmActivity by calling finish, which returns the user to the
 * screen below it in the back stack.
 */
class SettingAlarmCloseListener implements View.OnClickListener {
    final SettingAlarmActivity settingAlarmActivity;

    SettingAlarmCloseListener(SettingAlarmActivity settingAlarmActivity) {
        this.settingAlarmActivity = settingAlarmActivity;
    }

    @Override
    public void onClick(View view) {
        this.settingAlarmActivity.finish();
    }
}
