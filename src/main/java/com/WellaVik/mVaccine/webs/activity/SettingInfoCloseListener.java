package com.WellaVik.mVaccine.webs.activity;

import android.view.View;

/**
 * Click handler that closes SettingInfoActivity by calling finish, so the previous screen in the
 * back stack is shown again.
 */
class SettingInfoCloseListener implements View.OnClickListener {
    final SettingInfoActivity settingInfoActivity;

    SettingInfoCloseListener(SettingInfoActivity settingInfoActivity) {
        this.settingInfoActivity = settingInfoActivity;
    }

    @Override
    public void onClick(View view) {
        this.settingInfoActivity.finish();
    }
}
