/*
 * Runnable that hides the loading indicator and its background on the activity held by a
 * WebCloseInterface2.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.view.View;

class HideViewsTask implements Runnable {
    final WebCloseInterface2 closeInterface;

    HideViewsTask(WebCloseInterface2 webCloseInterface2) {
        this.closeInterface = webCloseInterface2;
    }

    @Override
    public void run() {
        // INVISIBLE keeps the space both views take in the layout, unlike GONE, so the surrounding
        // content does not move.
        this.closeInterface.activity.loadingView.setVisibility(View.INVISIBLE);
        this.closeInterface.activity.loadingBackground.setVisibility(View.INVISIBLE);
    }
}
