/*
 * Back-press callback registered for ScanActivity. While it is enabled, the back event does not
 * reach the default handling.
 */
package com.WellaVik.mVaccine.webs.activity;

import androidx.activity.OnBackPressedCallback;

import com.WellaVik.mVaccine.webs.BuildInfo;
import com.solrelia.smartmedic.VLog;

class ScanBackCallback extends OnBackPressedCallback {
	
	final ScanActivity activity;

	// Back navigation is only logged, never performed
	@Override
	public void handleOnBackPressed() {
		VLog.d(ScanActivity.logTag, BuildInfo.decode(""));
	}
	
	/**
	 * The enabled value goes to OnBackPressedCallback. While it is false, the dispatcher skips
	 * this callback and back works normally.
	 */
	ScanBackCallback(ScanActivity activity, boolean enabled) {
		super(enabled);
		this.activity = activity;
	}
}
