/*
 * Runnable that hides MainActivity's mainView by attaching the scale_samller animation and then
 * setting the view GONE. It changes views, so it has to run on the UI thread.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.WellaVik.mVaccine.webs.R;

class HideMainViewTask implements Runnable {
	
	final MainActivity activity;
	
	HideMainViewTask(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.mainView.setAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.scale_samller));
		activity.mainView.setVisibility(View.GONE);
	}
}
