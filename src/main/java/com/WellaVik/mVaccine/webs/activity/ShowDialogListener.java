/*
 * Dialog button handler that dismisses the dialog and then ends ShowDialogActivity through its
 * finish method.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

class ShowDialogListener implements DialogInterface.OnClickListener {
	
	final ShowDialogActivity activity;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
		activity.finish();
	}
	
	ShowDialogListener(ShowDialogActivity activity) {
		this.activity = activity;
	}
}
