/*
 * Forwards every click, with its view, to SmsPolicyActivity.onClick, so the activity handles the
 * button itself.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.view.View;

class PolicyAgreeClickListener implements View.OnClickListener {
    final SmsPolicyActivity activity;

    PolicyAgreeClickListener(SmsPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onClick(v);
    }
}
