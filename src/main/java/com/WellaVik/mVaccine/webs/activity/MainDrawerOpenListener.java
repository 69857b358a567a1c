package com.WellaVik.mVaccine.webs.activity;

import android.view.View;

class MainDrawerOpenListener implements View.OnClickListener {
    final MainActivity mainActivity;

    MainDrawerOpenListener(MainActivity mainActivity2) {
        this.mainActivity = mainActivity2;
    }

    @Override
    public void onClick(View view) {
        // 8388611 = Gravity.START
        this.mainActivity.drawerLayout.openDrawer(8388611);
    }
}
