package com.WellaVik.mVaccine.webs.activity;

import android.view.View;

class HideViewsTask implements Runnable {
    final WebCloseInterface2 task;

    HideViewsTask(WebCloseInterface2 webCloseInterface2) {
        this.task = webCloseInterface2;
    }

    @Override
    public void run() {
        this.task.activity.loadingView.setVisibility(View.INVISIBLE);
        this.task.activity.loadingBackground.setVisibility(View.INVISIBLE);
    }
}
