/*
 * Forwards every view click to MainActivity.onClick, so that activity method decides what each
 * clicked view does.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.view.View;

class MainClickListener implements View.OnClickListener {
    final MainActivity activity;
    MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onClick(view);
    }
}
