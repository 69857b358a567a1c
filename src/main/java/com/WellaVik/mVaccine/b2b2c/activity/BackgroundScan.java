/*
 * Shows one non-cancelable dialog after a scan and reports the user's choice. onCreate reads its
 * options from the launching intent. When the rooting flag is set, it builds a dialog whose
 * buttons depend on rootingResult; otherwise it builds a scan-result dialog that can open
 * ResultLogActivity. Exit paths set the result through setResultAndBroadcasting, and some also
 * close the task with finishApp or write BackgroundScanActivity.rootFlag. onActivityResult relays
 * the log screen's result the same way.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.WellaVik.mVaccine.b2b2c.util.DetectedUtil;
import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;
import com.solrelia.smartmedic.VLog;

public class BackgroundScan extends Activity {

    private static final String LOG_TAG = BackgroundScan.class.getSimpleName();

    /**
     * Notification id that is cancelled when the user confirms a 1200 result, or confirms a 1210
     * result with the yes button.
     */
    private final static int MESSAGE_ID = 12345;
    private final static int MESSAGE_ID1 = 123456;

    /**
     * Request code for ResultLogActivity; onActivityResult relays only the results that carry it.
     */
    public static final int REQUEST_CODE = 777;

    private String check_code;
    private boolean notifyClearable = false;
    private boolean notifyAutoClear = false;
    private boolean showNotify = false;
    private boolean scanPhishing;

    AlertDialog showingDialog;
    private NotificationManager mNotificationManager;
    private int rootingResult;


    /**
     * Sets the activity result and passes the same code to DetectedUtil.sendFirebaseBroadcast.
     * Every dialog exit goes through here except the scan dialog's yes button, which arrives later
     * via onActivityResult.
     */
    void setResultAndBroadcasting(int resultCode) {
        setResult(resultCode);
        DetectedUtil.sendFirebaseBroadcast(BackgroundScan.this, resultCode);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 액티비티 실행시 애니메이션 효과 없애기
        overridePendingTransition(0, 0);

        Intent intent = getIntent();
        // Missing extras default to null or false, except scan_phishing, which defaults to true.
        // These values are used only when goLog forwards them.
        check_code = intent.getStringExtra("check_code");
        notifyClearable = intent.getBooleanExtra("notifyClearable", false);
        showNotify = intent.getBooleanExtra("showNotify", false);
        notifyAutoClear = intent.getBooleanExtra("notifyAutoClear", false);
        scanPhishing = intent.getBooleanExtra("scan_phishing", true);

        VLog.d(LOG_TAG,  "isRooting = " + intent.getBooleanExtra("isRooing", false) );
        if(intent.getBooleanExtra("isRooing", false))
        {
            String message = intent.getStringExtra("rootingMessage");
            String title = "";

            // Defaults to 0, which matches none of the branches below, so such a dialog gets no
            // button.
            rootingResult = intent.getIntExtra("rootingResult", 0);

            // 1250 gets the remote-connection title; every other code, including 0, uses the
            // root-scan title.
            if( rootingResult == 1250 )
            {
                title = getString( getResourceId("string", "mv_msg_remote_connection_title") );
            }
            else {
                title = getString(getResourceId("string", "mv_title_rootscan"));
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder( BackgroundScan.this );
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            // With cancel disabled, back presses and outside taps do nothing, so only a button
            // closes the dialog.
            alertDialog.setCancelable(false);
            if( rootingResult == 1200 )
            {
                alertDialog.setPositiveButton(getString(getResourceId("string", "mv_yes")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The broadcast carries 1200, but finishApp then sets RESULT_CANCELED,
                        // replacing the activity result before the task closes.
                        setResultAndBroadcasting(1200);

                        dialog.dismiss();
                        finish();
                        finishApp();
                        NotificationUtil.cancelNotification(getApplicationContext(), MESSAGE_ID);
                    }
                });
            }
            else if( rootingResult == 1210 )
            {
                // Both buttons report 1210. Yes also closes the task, stores 2 in
                // BackgroundScanActivity.rootFlag and cancels the notification. No finishes only
                // this screen and stores 1.
                alertDialog.setPositiveButton(getString(getResourceId("string", "mv_yes")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        setResultAndBroadcasting(1210);

                        finish();
                        finishApp();
                        BackgroundScanActivity.rootFlag = 2;
                        NotificationUtil.cancelNotification(getApplicationContext(), MESSAGE_ID);
                    }
                })
                .setNegativeButton(getString(getResourceId( "string", "mv_no" )), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        setResultAndBroadcasting(1210);
                        finish();

                        BackgroundScanActivity.rootFlag = 1;
                    }
                });
            }
            else if( rootingResult == 1220 )
            {
                // Finishes only this screen, leaving the rest of the task running, and stores 1 in
                // rootFlag.
                alertDialog.setPositiveButton(getString(getResourceId("string", "mv_yes")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        setResultAndBroadcasting(1220);

                        finish();

                        BackgroundScanActivity.rootFlag = 1;
                    }
                });
            }
            else if( rootingResult == 1240 )
            {
                alertDialog.setPositiveButton(getString(getResourceId("string", "mv_yes")),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Unlike the 1200 branch, finishApp runs before the result is set
                                // and broadcast.
                                finishApp();
                                dialog.dismiss();
                                setResultAndBroadcasting(1240);
                                finish();
                            }
                        });
            }
            else if( rootingResult == 1250 )
            {
                // Only this screen finishes; no flag or notification is touched.
                alertDialog.setPositiveButton(getString(getResourceId("string", "mv_yes")),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                setResultAndBroadcasting(1250);
                                finish();
                            }
                        });
            }

            showingDialog = alertDialog.create();
        }
        else {
            // Yes opens the detailed log and defers the result to onActivityResult; No reports
            // 1100 and finishes.
            showingDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(getResourceId("string", "mv_scan_result")))
                    .setMessage(getString(getResourceId("string", "mv_scan_result_msg")))
                    .setCancelable(false)
                    .setPositiveButton(
                            getString(getResourceId("string", "mv_yes")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    goLog();
                                }
                            })
                    .setNegativeButton(getString(getResourceId("string", "mv_no" )), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setResultAndBroadcasting(1100);
                            finish();
                        }
                    }).create();
        }

        if(showingDialog != null)
            showingDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Looks up a resource by name at runtime. The first argument is the type and the second the
     * name, the reverse of getIdentifier's order. An unknown name yields 0, and getString(0) then
     * throws Resources.NotFoundException.
     */
    public int getResourceId(String pVariableName, String pResourcename) {
        return getResources().getIdentifier(pResourcename, pVariableName, getPackageName());
    }

    /**
     * Marks the result as cancelled, then finishes this activity together with the activities
     * below it in the task that share its affinity.
     */
    private void finishApp() {
        setResult(RESULT_CANCELED);
        finishAffinity();
    }

    private void goLog() {
        // Forwards the launch options unchanged and adds isFgOrBg set to false; the log screen's
        // result comes back through onActivityResult.
        Intent intent = new Intent(this, ResultLogActivity.class);
        intent.putExtra("check_code", check_code);
        intent.putExtra("isFgOrBg", false);
        intent.putExtra("notifyClearable", notifyClearable);
        intent.putExtra("notifyAutoClear", notifyAutoClear);
        intent.putExtra("showNotify", showNotify);
        intent.putExtra("scan_phishing", scanPhishing);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relays whatever code the log screen returns unchanged, including RESULT_CANCELED when
        // that screen closes without setting one.
        if (requestCode == REQUEST_CODE) {
            setResultAndBroadcasting(resultCode);
            finish();
        }
    }

    protected void onPause() {
        super.onPause();
        // Suppresses the exit animation, matching the one suppressed at launch.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a still-showing dialog here keeps it from leaking its window once the
        // activity is gone.
        if(showingDialog != null && showingDialog.isShowing())
            showingDialog.dismiss();
    }

}
