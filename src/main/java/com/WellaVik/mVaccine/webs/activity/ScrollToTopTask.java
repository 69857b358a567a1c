package com.WellaVik.mVaccine.webs.activity;

class ScrollToTopTask implements Runnable {
    final MainActivity mainActivity;

    ScrollToTopTask(MainActivity mainActivity2) {
        this.mainActivity = mainActivity2;
    }

    @Override
    public void run() {
        // 33 = View.FOCUS_UP
        this.mainActivity.scrollView.fullScroll(33);
    }
}
