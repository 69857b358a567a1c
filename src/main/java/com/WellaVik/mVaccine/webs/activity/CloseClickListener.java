package com.WellaVik.mVaccine.webs.activity;

import android.view.View;

// The close button (like menu item 11): result 1100 in the foreground, else the leave check.
class CloseClickListener implements View.OnClickListener {
    final ResultLogActivity activity;

    CloseClickListener(ResultLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isFgOrBg) {
            activity.setResult(1100);
            activity.finish();
        } else {
            activity.reloadOrFinish();
        }
    }
}
