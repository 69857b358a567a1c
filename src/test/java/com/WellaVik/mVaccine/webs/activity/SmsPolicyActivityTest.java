/*
 * Checks SmsPolicyActivity's consent flow. On open, it shows the service and smishing policy texts
 * taken from raw resources. Its agreement button requests the SMS permissions with request code
 * 111. Two denials finish it with RESULT_CANCELED, and once RECEIVE_SMS and READ_SMS are granted,
 * a fresh activity's agreement sets RESULT_OK.
 */
package com.WellaVik.mVaccine.webs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.TextView;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SmsPolicyActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SmsPolicyActivity open() {
        SmsPolicyActivity policy = Robolectric.buildActivity(SmsPolicyActivity.class).setup().get();
        // The views must hold each raw file's text exactly as AppScanHelper.readRawResource
        // returns it, checked on every open.
        assertEquals(AppScanHelper.readRawResource(R.raw.policy_service), text(policy, R.id.tvPolicyService));
        assertEquals(AppScanHelper.readRawResource(R.raw.policy_smishing), text(policy, R.id.tvPolicySmishing));
        return policy;
    }

    private static void agree(SmsPolicyActivity policy) {
        Button agree = policy.findViewById(R.id.SMS_POLICY_AGREEMENT_BTN);
        // The button is marked pressed first, as a user's tap would leave it, before the click is
        // sent.
        agree.setPressed(true);
        agree.performClick();
    }

    @Test
    public void agreementAsksForTheSmsPermissionsAndReportsTheAnswer() {
        SmsPolicyActivity policy = open();
        agree(policy);
        // the permission names are hidden strings ("" at run time)
        ShadowActivity.PermissionsRequest request = shadowOf(policy).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        // Robolectric does not answer the permission request itself, so the test delivers the
        // result with the same code and permission names, one denial for each of the two
        // permissions.
        policy.onRequestPermissionsResult(111, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(policy.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(policy).getResultCode());

        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        // A new activity is opened because the first one is already finishing after the denial.
        policy = open();
        agree(policy);
        // There is no onRequestPermissionsResult call here: with both permissions already granted,
        // the agreement alone sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(policy).getResultCode());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
