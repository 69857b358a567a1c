package com.WellaVik.mVaccine.webs.activity;

import androidx.activity.OnBackPressedCallback;

class BackPressCallback extends OnBackPressedCallback {

	final ShowDialogActivity activity;

	// The alert's buttons close the screen: back does nothing
	@Override
	public void handleOnBackPressed() {
	}

	BackPressCallback(ShowDialogActivity activity, boolean enabled) {
		super(enabled);
		this.activity = activity;
	}
}
