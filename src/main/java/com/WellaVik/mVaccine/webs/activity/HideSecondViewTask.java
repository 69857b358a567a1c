/*
 * Runnable that hides MainActivity's secondView the same way, with the scale_samller animation
 * followed by GONE. Because it touches views, post it to the UI thread.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.WellaVik.mVaccine.webs.R;

class HideSecondViewTask implements Runnable {
	
	final MainActivity activity;
	
	HideSecondViewTask(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.secondView.setAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.scale_samller));
		activity.secondView.setVisibility(View.GONE);
	}
}
