package com.WellaVik.mVaccine.webs.activity;

import android.content.DialogInterface;

// OK in the modulation alert ("the app will close"): every screen of the app closes.
class ModulationExitListener implements DialogInterface.OnClickListener {
    final ShowDialogActivity showDialogActivity;

    ModulationExitListener(ShowDialogActivity showDialogActivity) {
        this.showDialogActivity = showDialogActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.showDialogActivity.finishAffinity();
    }
}
