/*
 * Dialog button handler for leaving the app. It dismisses the dialog, may post a notification,
 * stores result code 2 in both scan classes, then finishes this activity and every activity below
 * it in the task with the same affinity.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;

class ExitDialogListener implements DialogInterface.OnClickListener {
	
	final BackgroundScan activity;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		// The notification is posted only when AppScanHelper reports scanning as enabled for the
		// application context.
		if (AppScanHelper.isEnabled(activity.getApplicationContext()) == true) {

			AppScanHelper.showNotification(R.string.TIMER_EXIT, DecodedStrings.getTimerTitle(), DecodedStrings.getTimerMessage());
		}
		
		// Both static holders get 2 before the activities finish, so code that reads either one
		// afterwards sees the exit outcome.
		BackgroundScanActivity.setRootFlag(2);
		ScanActivity.setRootingResult(2);
		activity.finishAffinity();
	}
	
	ExitDialogListener(BackgroundScan activity) {
		this.activity = activity;
	}
}
