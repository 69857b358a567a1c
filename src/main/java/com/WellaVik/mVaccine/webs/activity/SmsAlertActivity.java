/*
 * Shows one MessageDialog built from a decoded prefix plus the URL extra, with
 * SmsAlertDismissListener handling its dismissal.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.WellaVik.mVaccine.app.config.ConfigKeys;
import com.WellaVik.mVaccine.webs.util.MessageDialog;
import com.WellaVik.mVaccine.webs.util.TextDecoder;

public class SmsAlertActivity extends Activity {

    /**
     * Static, so it is shared by all instances: a dialog is only created while this is null, and
     * later launches show nothing until the field is cleared.
     */
    static MessageDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        String url = getIntent().getStringExtra(TextDecoder.decode(""));


        if(alertDialog == null) {
            SmsAlertDismissListener dismissListener = new SmsAlertDismissListener(this);

            alertDialog = new MessageDialog(this, ConfigKeys.decode("") + url, dismissListener);
            alertDialog.show();
        }
    }
}
