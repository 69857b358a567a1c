/*
 * Shows a message in an AlertDialog with either a single OK button, whose closing reaches the
 * caller through the dismiss listener, or OK and Cancel buttons that report to their own click
 * listeners.
 */
package com.WellaVik.mVaccine.webs.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

// A message with OK (the dismiss listener hears its closing), or with OK and Cancel listeners.
public class MessageDialog extends AlertDialog {

    public MessageDialog(Context context, String message, DialogInterface.OnDismissListener dismissListener) {
        super(context);
        setMessage(message);
        // A null click listener still adds the button; tapping it just closes the dialog, which
        // then fires the dismiss listener set on the next line.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
        setOnDismissListener(dismissListener);
    }

    public MessageDialog(Context context, String message, DialogInterface.OnClickListener confirmListener,
                         DialogInterface.OnClickListener cancelListener) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), confirmListener);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), cancelListener);
    }
}
