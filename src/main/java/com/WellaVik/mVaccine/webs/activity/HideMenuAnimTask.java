package com.WellaVik.mVaccine.webs.activity;

import android.view.animation.AnimationUtils;

import com.WellaVik.mVaccine.webs.R;

class HideMenuAnimTask implements Runnable {
    final MainActivity mainActivity;

    HideMenuAnimTask(MainActivity mainActivity2) {
        this.mainActivity = mainActivity2;
    }

    @Override
    public void run() {
        // 0 = View.VISIBLE, 8 = View.GONE
        if (this.mainActivity.primaryPopup.getVisibility() == 0) {
            this.mainActivity.primaryPopup.setAnimation(AnimationUtils.loadAnimation(this.mainActivity.getApplicationContext(), R.anim.scale_samller));
            this.mainActivity.primaryPopup.setVisibility(8);
            return;
        }
        if (this.mainActivity.secondaryPopup.getVisibility() == 0) {
            this.mainActivity.secondaryPopup.setAnimation(AnimationUtils.loadAnimation(this.mainActivity.getApplicationContext(), R.anim.scale_samller));
            this.mainActivity.secondaryPopup.setVisibility(8);
        }
    }
}
