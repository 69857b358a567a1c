package com.WellaVik.mVaccine.webs.activity;

import android.view.View;

// The delete button: uninstalls the checked apps (like menu item 10).
class CureClickListener implements View.OnClickListener {
    final ResultLogActivity activity;

    CureClickListener(ResultLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.deleteSelectedApps();
    }
}
