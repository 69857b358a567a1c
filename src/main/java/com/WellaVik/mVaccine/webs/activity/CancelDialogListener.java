/*
 * Dialog button handler that dismisses the dialog and then finishes the owning BackgroundScan
 * activity, leaving both scan result flags unchanged.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	
	final BackgroundScan activity;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
	
	CancelDialogListener(BackgroundScan activity) {
		this.activity = activity;
	}
}
