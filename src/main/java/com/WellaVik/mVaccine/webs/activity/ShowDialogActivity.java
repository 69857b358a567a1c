/*
 * Hosts one alert dialog chosen by the intent. onCreate reads an action and extras, logs them, and
 * shows a rooting, modulation-exit or URL-copy dialog. Each dialog is non-cancelable, and its
 * buttons delegate to listener classes given this activity, while a BackPressCallback registered
 * in onCreate handles the back key. No dialog is shown once the activity is finishing, and onPause
 * turns off the pending transition animation.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.WellaVik.mVaccine.app.codec.Base64Util;
import com.WellaVik.mVaccine.app.util2.LogUtil;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.R;
import com.solrelia.smartmedic.VLog;

public class ShowDialogActivity extends AppCompatActivity {
    private String logTag = ShowDialogActivity.class.getSimpleName();
    String fromScreen;
    private String dialogAction;
    private String extraValue;
    private String blackAppName;

    /**
     * Maps the key to an index, then the index to a message. The key must be non-null, because a
     * switch on a null String throws NullPointerException. An unknown key leaves the index at -1
     * and falls to the default exit message, while "rootingBlackApp" gives 2 and a message that
     * starts with blackAppName.
     */
    private void showRootingDialog(String key) {
        int i = -1;
        String message;

        switch (key) {
            case "rootingBlackApp":
                i = 2;
                break;
            case "rootingExitApp":
                i = 3;
                break;
            case "rootingYesOrNo":
                i = 1;
                break;
            case "rootingYes":
                i = 0;
                break;
        }

        switch (i) {
            case 0:
                message = AppScanHelper.getText(R.string.ROOTING_MSG_ROOTING_YES);
                break;
            case 1:
                message = AppScanHelper.getText(R.string.ROOTING_MSG_ROOTING_YES_OR_NO);
                break;
            case 2:
                message = blackAppName + AppScanHelper.getText(R.string.ROOTING_MSG_ROOTING_BLACK_APP);
                break;
            case 3:
                message = AppScanHelper.getText(R.string.ROOTING_MSG_ROOTING_EXIT_APP);
                break;
            default:
                message = AppScanHelper.getText(R.string.ROOTING_MSG_ROOTING_EXIT_APP);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(LogUtil.decode(""))
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(Base64Util.unscrambleString(""), new RootingDialogListener(this, key));

        // Only the yes-or-no variant gets a second button, with its own cancel listener.
        if (key.equalsIgnoreCase("rootingYesOrNo")) builder.setNegativeButton(LogUtil.decode(""), new RootingCancelListener(this));

        AlertDialog alertDialog = builder.create();

        // Skipping show on a finishing activity avoids attaching a dialog to a window that is
        // being torn down.
        if (!isFinishing()) alertDialog.show();
    }

    private void showModulationAlert() {
        String message = AppScanHelper.getText(R.string.MODULATION_MSG_EXIT);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(LogUtil.decode(""))
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(Base64Util.unscrambleString(""), new ModulationExitListener(this));

        AlertDialog alertDialog = builder.create();

        if (!isFinishing()) alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_dialog);

        // Registered with this activity as lifecycle owner and enabled from the start. It is
        // therefore active only while the activity is started, and it is removed when the activity
        // is destroyed.
        BackPressCallback backPressCallback = new BackPressCallback(this, true);
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);
        
        Intent intent = getIntent();
        dialogAction = intent.getStringExtra("");
        fromScreen = intent.getStringExtra("FROM");
        extraValue = intent.getStringExtra(LogUtil.decode(""));
        blackAppName = intent.getStringExtra(Base64Util.unscrambleString(""));

        VLog.d(logTag, LogUtil.decode("") + dialogAction);
        VLog.d(logTag, Base64Util.unscrambleString("") + fromScreen);
        VLog.d(logTag, LogUtil.decode("") + extraValue);
        VLog.d(logTag, Base64Util.unscrambleString("") + blackAppName);

        // Without an action nothing is shown and the activity stays on its layout; this check also
        // keeps the String switch below from throwing.
        if (dialogAction == null) {
            return;
        }

        // Unrecognized actions match no case and show no dialog.
        switch (dialogAction) {
            case "OP_ROOTING_DIALOG":
                showRootingDialog(extraValue);
                break;
            case "OP_MODULATION_ALERT":
                showModulationAlert();
                break;
            case "OP_RMS_URL_COPY_TO_CLIPBOARD_DIALOG":
                showUrlCopyDialog();
                break;
        }
    }

    private void showUrlCopyDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(Base64Util.unscrambleString(""))
                .setMessage(LogUtil.decode(""))
                .setCancelable(false)
                .setPositiveButton(Base64Util.unscrambleString(""), new CopyUrlDialogListener(this))
                .setNegativeButton(LogUtil.decode(""), new ShowDialogListener(this))
                .create();

        if (!isFinishing()) alertDialog.show();
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("MAIN_FROM", fromScreen);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Passing 0 for both animations turns off the pending transition when the activity is
        // paused.
        overridePendingTransition(0, 0);
    }
}
