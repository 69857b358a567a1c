package com.WellaVik.mVaccine.webs.activity;

import com.WellaVik.mVaccine.webs.callback.ScanStateListener;

// Scroll reports of the main screen: hides the button of the end reached, shows the other.
class MainScrollListener implements ScanStateListener {
    final MainActivity activity;

    MainScrollListener(MainActivity activity) {
        this.activity = activity;
    }

    // At the top.
    @Override
    public void onStart() {
        activity.handler.post(new HideMainViewTask(activity));
        activity.showButton(activity.secondView);
    }

    // Near either end.
    @Override
    public void onFinish() {
        activity.showButton(activity.mainView);
        activity.showButton(activity.secondView);
    }

    // At the bottom.
    @Override
    public void onCancel() {
        activity.handler.post(new HideSecondViewTask(activity));
        activity.showButton(activity.mainView);
    }
}
