/*
 * Title-less activity launched by an intent. If the intent carries a message code, it shows one
 * dialog chosen by that code. If not, it posts a result notification for scanPath and shows a
 * two-button dialog. openResultLog starts ResultLogActivity for a result. onActivityResult clears
 * AppScanHelper.virus_detected, processes the scan result only for result code 1100, and then
 * finishes.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.WellaVik.mVaccine.app.data.MvcOption;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.WellaVik.mVaccine.webs.util.RSKSWUtils;

public class BackgroundScan extends Activity {


    static String logTag = "";
    String scanPath;
    private boolean finishOnResult;

    @Override
    protected void onPause() {
        super.onPause();
        // Zero animation ids turn off the transition as the activity leaves the foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        scanPath = intent.getStringExtra(RSKSWUtils.xorDecode(""));
        // Defaults to true when the extra is absent. It is only stored here.
        finishOnResult = intent.getBooleanExtra(MvcOption.unscramble(""), true);

        // -1 is the default when the extra is missing, so a launch without it takes the
        // notification branch.
        int msgCode = intent.getIntExtra(RSKSWUtils.xorDecode(""), -1);
        if (msgCode != -1) {
            String msg = intent.getStringExtra(MvcOption.unscramble(""));
            boolean cancelable = intent
                    .getBooleanExtra(RSKSWUtils.xorDecode(""), true);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg);
            // Back and outside touches don't close the dialog, so only its buttons do.
            builder.setCancelable(false);
            // Both titles are looked up by resource name at run time through getResourceId, which
            // gives 0 when no such resource exists.
            String title = AppScanHelper.getResourceText(getResourceId(MvcOption.unscramble(""), RSKSWUtils.xorDecode("")));
            String noticeTitle = AppScanHelper.getResourceText(getResourceId(MvcOption.unscramble(""), RSKSWUtils.xorDecode("")));

            // 1200 and 1240 share one single-button dialog, 1210 gets two buttons, 1220 gets one
            // button with a different listener, and 1250 uses noticeTitle. Any other code shows no
            // dialog, and the activity stays open with nothing on screen.
            switch (msgCode) {
                case 1200:
                case 1240:
                    builder.setTitle(title)
                            .setPositiveButton(MvcOption.unscramble(""), new BackgroundExitDialogListener(this))
                            .create().show();
                    break;
                case 1210:
                    builder.setTitle(title).setPositiveButton(RSKSWUtils.xorDecode(""), new ExitDialogListener(this))
                            .setNegativeButton(MvcOption.unscramble(""), new FinishDialogListener(this)).create()
                            .show();
                    break;
                case 1220:
                    builder.setTitle(title)
                            .setPositiveButton(RSKSWUtils.xorDecode(""),
                                    new BackgroundScanDialogListener(this)).create()
                            .show();
                    break;
                case 1250:
                    builder.setTitle(noticeTitle)
                            .setPositiveButton(MvcOption.unscramble(""), new CancelDialogListener(this))
                            .create().show();
                    break;
            }
        } else {
            NotificationHelper.showResultNotification(this, scanPath, false);
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(MvcOption.unscramble(""))
                    .setMessage(RSKSWUtils.xorDecode(""))
                    .setCancelable(false)
                    .setPositiveButton(MvcOption.unscramble(""),
                            new BackgroundScanDialogListener2(this))
                    .setNegativeButton(RSKSWUtils.xorDecode(""), new CancelDialogListener(this))
                    .create();
            if (null != alertDialog)
                alertDialog.show();
        }
    }

    /**
     * Final and package-private, for use inside this package. It passes scanPath and a false mode
     * flag, and the answer comes back to onActivityResult under REQUEST_CODE.
     */
    final void openResultLog() {
        Intent intent = new Intent(this, ResultLogActivity.class);
        intent.putExtra(RSKSWUtils.xorDecode(""), scanPath);
        intent.putExtra(MvcOption.unscramble(""),

                false);
        // ResultLogActivity reads this mode under its plain key (the hidden key above is "" at run time)
        intent.putExtra("isFgOrBg", false);
        startActivityForResult(intent, REQUEST_CODE);
    }

    public int getResourceId(String defType, String name) {
        // getIdentifier takes the name first, then the type, and returns 0 when nothing matches.
        return getResources().getIdentifier(name, defType, getPackageName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for other request codes are ignored, and the activity stays open.
        if (requestCode == REQUEST_CODE) {
            // For example, result 1100 clears virus_detected and then calls
            // processScanResult(this, false). Any other result, including a cancel (0), only
            // clears it. Both cases finish.
            if (resultCode == 1100) {
                AppScanHelper.virus_detected = "";
                AppScanHelper.processScanResult(this, false);
            } else {
                AppScanHelper.virus_detected = "";
            }

            finish();
        }
    }

    /**
     * Same value as ToastHelper.REQUEST_CODE, 777.
     */
    public static final int REQUEST_CODE = 777;


}
