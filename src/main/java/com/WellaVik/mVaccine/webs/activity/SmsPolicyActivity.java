/*
 * Consent screen for SMS use that displays the service and smishing policies from raw resources
 * and reports the outcome through setResult. onClick returns RESULT_OK when ScanState finds the
 * SMS permissions held, otherwise it asks ScanState to request two permissions with code 111 and
 * the permission dialog. The answer arrives in onRequestPermissionsResult, which returns OK or
 * CANCELED with an extra naming what was denied. Code 901 in onActivityResult re-checks the
 * permissions, and Back always returns CANCELED.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.WellaVik.mVaccine.app.config.ConfigKeys;
import com.WellaVik.mVaccine.app.constants.ExtraKeys;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.binding.SmsPolicyBinding;
import com.WellaVik.mVaccine.webs.util.Logger;
import com.WellaVik.mVaccine.webs.util.MessageDialog;
import com.WellaVik.mVaccine.webs.util.ScanState;
import com.WellaVik.mVaccine.webs.util.SmsHelper;
import com.solrelia.smartmedic.VLog;

public class SmsPolicyActivity extends Activity {
    private static String TAG = "";
    // View
    private TextView serviceText;
    private TextView smishingText;
    private Button agreeButton;
    private SmsPolicyBinding binding;

    MessageDialog permissionDialog;
    SmsHelper helper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The resultCode is not used; the outcome depends only on whether the SMS permissions are
        // held now.
        if(requestCode == 901) {
            Logger.log(TAG,ExtraKeys.decode(""));

            Intent intent = new Intent();
            if(ScanState.hasSmsPermissions(getApplicationContext())) {
                setResult(Activity.RESULT_OK, intent);;
            } else {
                intent.putExtra(ConfigKeys.decode(""), "");
                setResult(Activity.RESULT_CANCELED, intent);
            }

            finish();
        }
    }

    /**
     * The dialog is kept in permissionDialog and also returned, so it can be handed straight to
     * ScanState.requestPermissions.
     */
    private MessageDialog createPermissionDialog() {
        return permissionDialog = new MessageDialog(this, ExtraKeys.decode(""),
                new PermissionConfirmListener(this),
                new PermissionCancelListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SmsPolicyBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        //View Initialization
        serviceText = binding.tvPolicyService;
        smishingText = binding.tvPolicySmishing;
        agreeButton = binding.smsPolicyAgreementBtn;
        agreeButton.setOnClickListener(new PolicyAgreeClickListener(this));

        helper = SmsHelper.getInstance(getApplicationContext(), null, 2);

        // Read Policy From File
        serviceText.setText(ScanState.readRawText(R.raw.policy_service));
        smishingText.setText(ScanState.readRawText(R.raw.policy_smishing));
        // 1 equals Activity.RESULT_FIRST_USER and differs from RESULT_OK (-1) and RESULT_CANCELED
        // (0), so the caller can tell a close that never reached any other setResult call.
        setResult(1, new Intent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 사용자가 요청한 권한에 대한 응답
        VLog.d(TAG, ExtraKeys.decode("") + requestCode);
        Intent intent = new Intent();
        String denieds = "";

        if(requestCode == 111) {
            boolean result = true;
            // Any denied entry clears result. Denials of the two names checked below add their own
            // label to denieds, so denying both gives the two labels joined. A denied permission
            // matching neither still cancels but adds nothing. Empty grantResults leave result
            // true and return OK.
            for (int i = 0; i< grantResults.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    result = false;
                    if (ConfigKeys.decode("").equals(permissions[i])) {
                        denieds += ExtraKeys.decode("");
                    } else if(ConfigKeys.decode("").equals(permissions[i])) {
                        denieds += ExtraKeys.decode("");
                    }
                }
            }

            if (! result) {
                intent.putExtra(ConfigKeys.decode(""), denieds);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            } else {
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    public void onClick(View v) {
        // isPressed limits this to a real touch on the agreement button, not a programmatic call
        // with that view.
        if(v.isPressed() && (v.getId() == R.id.SMS_POLICY_AGREEMENT_BTN)) {
            if(ScanState.hasSmsPermissions(getApplicationContext())) {
                VLog.d(TAG, ConfigKeys.decode(""));
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // Code 111 is the value onRequestPermissionsResult checks, so the user's answer
                // comes back there.
                ScanState.requestPermissions(
                        SmsPolicyActivity.this,
                        new String[] {ExtraKeys.decode(""), ConfigKeys.decode("")},
                        111, createPermissionDialog());
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result must be set before super.onBackPressed(), which finishes the activity; the
        // finish() call after it repeats that.
        intent.putExtra(ConfigKeys.decode(""), ExtraKeys.decode(""));
        setResult(Activity.RESULT_CANCELED, intent);
        super.onBackPressed();
        finish();
    }
}
