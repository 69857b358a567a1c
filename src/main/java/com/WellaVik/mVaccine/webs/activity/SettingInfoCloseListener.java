package com.WellaVik.mVaccine.webs.activity;

import android.view.View;

class SettingInfoCloseListener implements View.OnClickListener {
    final SettingInfoActivity settingInfoActivity;

    SettingInfoCloseListener(SettingInfoActivity settingInfoActivity2) {
        this.settingInfoActivity = settingInfoActivity2;
    }

    @Override
    public void onClick(View view) {
        this.settingInfoActivity.finish();
    }
}
