/*
 * Click handler that closes WebviewActivity by finishing it, whichever view was clicked.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.view.View;

 class WebviewClickListener implements View.OnClickListener {
    final WebviewActivity activity;
     WebviewClickListener(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
