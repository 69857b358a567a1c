/*
 * Click handler that opens MainActivity's navigation drawer from the start edge, which is the left
 * side in left-to-right layouts.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.view.Gravity;
import android.view.View;

class MainDrawerOpenListener implements View.OnClickListener {
    final MainActivity mainActivity;

    MainDrawerOpenListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.mainActivity.drawerLayout.openDrawer(Gravity.START);
    }
}
