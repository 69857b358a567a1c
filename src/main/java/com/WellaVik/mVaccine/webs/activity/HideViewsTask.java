package com.WellaVik.mVaccine.webs.activity;

class HideViewsTask implements Runnable {
    final WebCloseInterface2 task;

    HideViewsTask(WebCloseInterface2 webCloseInterface2) {
        this.task = webCloseInterface2;
    }

    @Override
    public void run() {
        // 4 = View.INVISIBLE
        this.task.activity.loadingView.setVisibility(4);
        this.task.activity.loadingBackground.setVisibility(4);
    }
}
