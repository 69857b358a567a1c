package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
	
	final BackgroundScan activity;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		BackgroundScanActivity.setExitMode(1);
		ScanActivity.setExitMode(1);
		activity.finish();
	}
	
	FinishDialogListener(BackgroundScan activity) {
		this.activity = activity;
	}
}
