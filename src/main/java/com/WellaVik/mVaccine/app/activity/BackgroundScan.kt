/*
 * Shows a title-less, non-cancelable result dialog chosen by the launching Intent, reports the
 * user's answer to the MvcManager singleton, then closes. onCreate reads every extra into fields
 * first. When isRooting is true, rootingResult picks the dialog's title and buttons; otherwise a
 * generic scan-result dialog offers either the log screen or a 1100 result. The log path forwards
 * the saved extras to ResultLogActivity under request code 777, and onActivityResult passes that
 * screen's result code on to MvcManager. Some answers also set the root flag on
 * BackgroundScanActivity, cancel notification 12345 and end the task through finishApp.
 */
package com.WellaVik.mVaccine.app.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Window
import com.WellaVik.mVaccine.app.MvcManager
import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity
import com.WellaVik.mVaccine.app.util.NotificationUtil
import com.WellaVik.mVaccine.util.MVaccineUtil
import com.solrelia.smartmedic.VLog

class BackgroundScan : Activity() {
    /**
     * Holds the check_code extra only so goLog can forward it to ResultLogActivity.
     */
    private var checkCode: String? = null
    private var isRooting = false
    /**
     * notifyAutoClear, notifyClearable, showNotify and scanPhishing are, like checkCode, only read
     * in goLog; they do not change the dialog shown here.
     */
    private var notifyAutoClear = false
    private var notifyClearable = false
    /**
     * Selects the branch of the when in onCreate; it is 0 when the rootingResult extra is absent.
     */
    private var rootingResult = 0
    private var scanPhishing = false

    /** 검사 결과  */
    private var detectedResult: String? = null
    /**
     * Kept so onDestroy can dismiss a dialog that is still visible; both branches of onCreate
     * assign it before the show call.
     */
    private var showingDialog: AlertDialog? = null
    /**
     * The default of true matches the show_notify fallback used in onCreate.
     */
    private var showNotify = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be requested before any content is added to the window; no content view is set, so
        // the activity only hosts the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // On API 34 and above, the per-activity override replaces the deprecated
        // overridePendingTransition; both paths pass 0 for the animations, so the activity opens
        // without a transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_OPEN,
                0,
                0
            )
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(
                0,
                0
            )
        }
        // Extras are copied into fields before the dialog is built because the button listeners
        // and goLog read them later; missing booleans take the defaults given here, so an absent
        // scan_phishing becomes true.
        checkCode = intent.getStringExtra("check_code")
        notifyClearable = intent.getBooleanExtra("notifyClearable", false)
        showNotify = intent.getBooleanExtra("show_notify", true)
        notifyAutoClear = intent.getBooleanExtra("notifyAutoClear", false)
        scanPhishing = intent.getBooleanExtra("scan_phishing", true)
        // May be null; it is passed unchanged to onScanResultWithMsg by the rooting branches.
        detectedResult = intent.getStringExtra("value")
        isRooting = intent.getBooleanExtra("isRooting", false)
        VLog.d(LOG_TAG, "isRooting = $isRooting")
        // Rooting branch: the message comes from the rootingMessage extra, and
        // setCancelable(false) means only a button can close the dialog.
        if (isRooting) {

            /*
             * 루팅 단말 감지
             */
            val rootingMessage = intent.getStringExtra("rootingMessage")
            rootingResult = intent.getIntExtra("rootingResult", 0)
            val builder = AlertDialog.Builder(this)
            builder.setMessage(rootingMessage)
            builder.setCancelable(false)
            // The codes differ only in their follow-up. 1200, and Yes on 1210, set root flag 2,
            // cancel notification 12345 and end the task. 1240 sets flag 2 and ends the task
            // without a message or notification cancel. 1220, and No on 1210, set flag 1 and close
            // only this activity. 1250 only reports and closes, under a different title.
            when (rootingResult) {

                1200 -> {
                    builder.setTitle(
                        getString(
                            MVaccineUtil.getResourceId(
                                applicationContext,
                                "string",
                                "mv_title_rootscan"
                            )
                        )
                    )
                    builder.setPositiveButton(
                        getString(
                            MVaccineUtil.getResourceId(
                                applicationContext,
                                "string",
                                "mv_yes"
                            )
                        ),
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            // The result is reported before finish and finishApp, so it reaches
                            // the manager before the task's activities are closed.
                            MvcManager.getInstance().onScanResultWithMsg(1200, detectedResult)
                            BackgroundScanActivity.setRootFlag(2)
                            NotificationUtil.cancelNotification(applicationContext, 12345)
                            finish()
                            // finish() closes only this activity; finishApp then also closes the
                            // activities below it in the task that share its affinity.
                            finishApp()
                        })
                }

                1240 -> {
                    builder.setTitle(
                        getString(
                            MVaccineUtil.getResourceId(
                                applicationContext,
                                "string",
                                "mv_title_rootscan"
                            )
                        )
                    )
                    builder.setPositiveButton(
                        getString(
                            MVaccineUtil.getResourceId(
                                applicationContext,
                                "string",
                                "mv_yes"
                            )
                        ),
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            // Unlike 1200, this calls onScanResult without detectedResult and
                            // leaves notification 12345 in place.
                            MvcManager.getInstance().onScanResult(1240)
                            BackgroundScanActivity.setRootFlag(2)
                            finish()
                            finishApp()
                        })
                }

                1220 -> {
                    builder.setTitle(
                        getString(
                            MVaccineUtil.getResourceId(
                                applicationContext,
                                "string",
                                "mv_title_rootscan"
                            )
                        )
                    )
                    builder.setPositiveButton(
                        getString(
                            MVaccineUtil.getResourceId(
                                applicationContext,
                                "string",
                                "mv_yes"
                            )
                        ),
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            MvcManager.getInstance().onScanResultWithMsg(1220, detectedResult)
                            // Flag 1 instead of 2, and no finishApp, so the other activities in
                            // the task stay open.
                            BackgroundScanActivity.setRootFlag(1)
                            finish()
                        })
                }

                1210 -> {
                    builder.setTitle(
                        getString(
                            MVaccineUtil.getResourceId(
                                applicationContext,
                                "string",
                                "mv_title_rootscan"
                            )
                        )
                    )
                    builder.setPositiveButton(
                        getString(
                            MVaccineUtil.getResourceId(
                                applicationContext,
                                "string",
                                "mv_yes"
                            )
                        ),
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            MvcManager.getInstance().onScanResultWithMsg(1210, detectedResult)
                            NotificationUtil.cancelNotification(applicationContext, 12345)
                            BackgroundScanActivity.setRootFlag(2)
                            finish()
                            finishApp()
                        })
                    // 1210 is the only rooting code with a second button: No still reports 1210
                    // and detectedResult, but records flag 1 and keeps the task running.
                    builder.setNegativeButton(getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_no"))) { dialog, _ ->
                        dialog.dismiss()
                        MvcManager.getInstance().onScanResultWithMsg(1210, detectedResult)
                        BackgroundScanActivity.setRootFlag(1)
                        finish()
                    }
                }

                // 원격제어 감지
                1250 -> {
                    builder.setTitle(
                        getString(
                            MVaccineUtil.getResourceId(
                                applicationContext,
                                "string",
                                "mv_msg_remote_connection_title"
                            )
                        )
                    )
                    builder.setPositiveButton(
                        getString(
                            MVaccineUtil.getResourceId(
                                applicationContext,
                                "string",
                                "mv_yes"
                            )
                        ),
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            // No root flag is set, and only this activity closes.
                            MvcManager.getInstance().onScanResultWithMsg(1250, detectedResult)
                            finish()
                        })
                }
            }
            showingDialog = builder.create()
        } else {
            // Non-rooting branch: Yes calls goLog and leaves this activity open to wait for the
            // log screen's result; No reports 1100 and closes.
            val builder = AlertDialog.Builder(this)
            builder.setTitle(
                getString(
                    MVaccineUtil.getResourceId(
                        applicationContext,
                        "string",
                        "mv_scan_result"
                    )
                )
            )
                .setMessage(
                    getString(
                        MVaccineUtil.getResourceId(
                            applicationContext,
                            "string",
                            "mv_scan_result_msg"
                        )
                    )
                )
                .setCancelable(false)
                .setPositiveButton(
                    getString(
                        MVaccineUtil.getResourceId(
                            applicationContext,
                            "string",
                            "mv_yes"
                        )
                    )
                ) { dialog, which -> goLog() }
                .setNegativeButton(
                    getString(
                        MVaccineUtil.getResourceId(
                            applicationContext,
                            "string",
                            "mv_no"
                        )
                    )
                ) { dialog, which ->
                    MvcManager.getInstance().onScanResult(1100)
                    finish()
                }
            showingDialog = builder.create()
        }
        showingDialog?.show()
    }

    /**
     * Sets result code 0, which is Activity.RESULT_CANCELED, before finishAffinity, so a caller
     * waiting on this activity receives it.
     */
    private fun finishApp() {
        setResult(0)
        finishAffinity()
    }

    /**
     * Adds isFgOrBg as false along with the stored extras; request code 777 must match the check
     * in onActivityResult, or the result is ignored.
     */
    private fun goLog() {
        val intent = Intent(this, ResultLogActivity::class.java)
        intent.putExtra("check_code", checkCode)
        intent.putExtra("isFgOrBg", false)
        intent.putExtra("notifyClearable", notifyClearable)
        intent.putExtra("notifyAutoClear", notifyAutoClear)
        intent.putExtra("show_notify", showNotify)
        intent.putExtra("scan_phishing", scanPhishing)
        startActivityForResult(intent, 777)
    }

    /**
     * Only the 777 request from goLog is handled. Its resultCode is forwarded unchanged, so a log
     * screen that returns RESULT_OK reaches MvcManager as -1.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 777) {
            MvcManager.getInstance().onScanResult(resultCode)
            finish()
        }
    }

    /**
     * Sets a zero close transition, so leaving or finishing this activity is not animated; this
     * mirrors the open override in onCreate.
     */
    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                0,
                0
            )
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(
                0,
                0
            )
        }
    }

    override fun onDestroy() {
        // Dismissing here, before the window is torn down, avoids a leaked-window error when the
        // activity is destroyed while the dialog is still on screen.
        if (showingDialog != null && showingDialog!!.isShowing) {
            showingDialog!!.dismiss()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Used only for the isRooting debug log in onCreate.
         */
        private const val LOG_TAG = "BackgroundScan"
    }
}
