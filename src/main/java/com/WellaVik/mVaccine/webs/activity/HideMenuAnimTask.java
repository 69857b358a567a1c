/*
 * Runnable that collapses MainActivity's popup menus with the scale_samller animation, and closes
 * at most one popup each time it runs.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.WellaVik.mVaccine.webs.R;

class HideMenuAnimTask implements Runnable {
    final MainActivity mainActivity;

    HideMenuAnimTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        // The primary popup takes priority: if it is visible it is hidden and the method returns,
        // so a visible secondary popup stays open until the next run.
        if (this.mainActivity.primaryPopup.getVisibility() == View.VISIBLE) {
            this.mainActivity.primaryPopup.setAnimation(AnimationUtils.loadAnimation(this.mainActivity.getApplicationContext(), R.anim.scale_samller));
            this.mainActivity.primaryPopup.setVisibility(View.GONE);
            return;
        }
        if (this.mainActivity.secondaryPopup.getVisibility() == View.VISIBLE) {
            this.mainActivity.secondaryPopup.setAnimation(AnimationUtils.loadAnimation(this.mainActivity.getApplicationContext(), R.anim.scale_samller));
            this.mainActivity.secondaryPopup.setVisibility(View.GONE);
        }
    }
}
