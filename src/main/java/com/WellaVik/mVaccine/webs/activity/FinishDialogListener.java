/*
 * Dialog button handler that dismisses the dialog, stores result code 1 in BackgroundScanActivity
 * and ScanActivity, and then finishes only the calling activity.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;

class FinishDialogListener implements DialogInterface.OnClickListener {
	
	final BackgroundScan activity;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		// ExitDialogListener stores 2 and calls finishAffinity, but this path leaves the other
		// activities in the task running.
		BackgroundScanActivity.setRootFlag(1);
		ScanActivity.setRootingResult(1);
		activity.finish();
	}
	
	FinishDialogListener(BackgroundScan activity) {
		this.activity = activity;
	}
}
