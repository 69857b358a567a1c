package com.WellaVik.mVaccine.webs.activity;

import android.view.View;

/**
 * Runnable that scrolls MainActivity's scrollView to its top using fullScroll with FOCUS_UP.
 */
class ScrollToTopTask implements Runnable {
    final MainActivity mainActivity;

    ScrollToTopTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        this.mainActivity.scrollView.fullScroll(View.FOCUS_UP);
    }
}
