/*
 * Drives a full device scan on screen: onCreate reads the caller's options from the intent, builds
 * a scan option set and starts MVaccineScanner on a background thread, handing it a Handler bound
 * to the main looper. The scanner reports back only through Message objects, which ScanHandler
 * forwards to handleMessage; that method updates the progress ring and counters, shows update,
 * license and rooting dialogs, and at the end reads the stored detection list from DBManager. A
 * non-empty list goes to the static ScanResultListener and then to ResultLogActivity, whose result
 * is passed back to this activity's caller. An empty list or an early exit is reported through
 * MvcManager with a numeric code, and the activity finishes. The stop button stays disabled until
 * the first progress message arrives, and stopping pauses the scan until the user confirms or
 * resumes.
 */
package com.WellaVik.mVaccine.app.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

import com.WellaVik.mVaccine.app.MvcManager
import com.WellaVik.mVaccine.option.MVaccineScanOption
import com.WellaVik.mVaccine.scan.MVaccineScanner
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil
import com.WellaVik.mVaccine.util.DBManager
import com.WellaVik.mVaccine.b2b2c.util.Global
import com.WellaVik.mVaccine.util.MVaccineUtil
import com.WellaVik.mVaccine.webs.util.ProgressWheel
import com.solrelia.smartmedic.ScanResultListener
import com.solrelia.smartmedic.VLog
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl
import com.solrelia.smartmedic.core.Util

import java.lang.ref.WeakReference

/**
 * Lives for one scan run. Its fields are views bound again after each layout swap, options copied
 * once from the launching intent in onCreate, or per-run flags written by handleMessage.
 */
class ScanActivity : AppCompatActivity() {
    private var stdialog: AlertDialog? = null
    private var sredialog: AlertDialog? = null
    /**
     * Shared by the update progress bar (what 10) and the license spinner (what 12). Whichever was
     * created last is the one that update_percent bundles move, that what 11 dismisses, and that
     * onDestroy dismisses.
     */
    private var pdialog: ProgressDialog? = null
    /**
     * Stop-confirmation dialog from showScanStopDialog; kept so onDestroy can dismiss it if the
     * activity goes away while it is open.
     */
    private var sdialog: AlertDialog? = null
    /**
     * Floating dialog shown during long background scans; its own button clears this field after
     * dismissing it.
     */
    private var stopDialog: Dialog? = null
    /**
     * Only forwarded to ResultLogActivity by goLog.
     */
    private var isFgOrBg = false
    private var textCheckPath: TextView? = null
    private var textCheckCount: TextView? = null
    private var textVirusCount: TextView? = null
    private var textStopDescription: TextView? = null
    private var textPatternVersion: TextView? = null
    private var progress: ProgressWheel? = null
    private var scanStopButton: Button? = null
    private var stopButton: Button? = null
    /**
     * Created in onCreate on the main looper. The scanner posts progress and result messages here,
     * and this activity also posts to it itself (what 97 from onCreate, what 16 after a confirmed
     * stop).
     */
    private var mHandler: ScanHandler? = null
    private var packageName: String? = null
    private var virusName: String? = null
    /**
     * Starts empty, is replaced by the intent extra, and falls back to A1 in onCreate when missing
     * or empty; goLog passes it on.
     */
    private var check_code: String? = ""
    private var showtoast = true
    private var showwarning = true
    private var showUpdate = false
    private var showRooting = false
    private var showLicense = false
    private var scanRooting = false
    private var scanPhishing = false
    private var scanPackage = false
    private var targetType = false
    private var updateUrl: String? = ""
    private var updateEngine = false
    private var updatePattern = false
    private var dualEngineUpdateUrl : String? = ""
    private var dualEngineUpdateUrlType = 1
    private var patternVersion: String? = ""
    private var engineVersion: String? = ""
    private var dualengineVersion: String? = ""
    private var uploadMalwareUrl: String? = ""
    private var uploadMalware = false
    /**
     * One of the conditions for the floating stop dialog; onCreate clears it when the dual engine
     * runs in background mode.
     */
    private var backgroundJobForLongTime = false
    private var dualEngineBackground = false
    /**
     * Constant that is only logged in onCreate.
     */
    private val v_so : Boolean = true
    private var useDualEngine = false
    /**
     * Set only when the user confirms a stop; goLog forwards it as isScanStop.
     */
    private var isForceStop = false
    /**
     * Latches once the floating stop dialog is first created, so it appears at most once per
     * activity instance even though progress messages keep arriving; nothing resets it.
     */
    private var bStopDialogShow = false
    private var rootingExitApp = false
    private var rootingYesOrNo = false
    private var rootingYes = false
    private var rootingDelayExitTime = 0
    private var rootingInternalCheck = 0
    private var checkRemoteDetect = false
    private var useBlackAppCheck = false
    private var showBlackAppName = false
    private var useStopDialog = false
    /**
     * When true the stop button is GONE, and progress messages leave it disabled.
     */
    private var hide_stop_button = false
    /**
     * Last detection list read by what 16 or 97; held so it can be checked for entries and passed
     * to the listener.
     */
    private var list: ArrayList<Map<String, String>>? = null
    private var mVaccineScanner: MVaccineScanner? = null




    /**
     * Messages are handled on whatever looper is passed in. onCreate passes the main looper, so
     * handleMessage, which touches views, runs on the UI thread even though the scanner works on
     * its own thread.
     */
    @SuppressLint("HandlerLeak")
    inner class ScanHandler(activity: ScanActivity, looper: Looper): Handler(looper){
        /**
         * Once this reference is cleared, handleMessage below is not reached and incoming messages
         * are dropped.
         */
        private val mActivity:WeakReference<ScanActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            mActivity.get()?.handleMessage(msg)
        }
    }

    /**
     * 스캐너에서 전달된 메시지 처리 함수
     * @param msg Message
     */
    private fun handleMessage(msg: Message) {
        // Two kinds of message arrive. One with msg.obj set must carry a Bundle, since the cast
        // fails otherwise; only update_percent is read from it, and the method returns right
        // after, so msg.what is ignored for such messages. All others are dispatched on msg.what,
        // with per-case extras read from msg.data.
        val data = msg.obj
        if (data != null) {
            val data_scan = data as Bundle
            // Progress is applied only while the update dialog is showing; a percent arriving
            // before what 10 or after what 11 is dropped.
            if (data_scan.containsKey("update_percent")) {
                val percent = data_scan.getInt("update_percent")
                if (pdialog != null) {
                    if (!isFinishing && pdialog!!.isShowing) pdialog!!.progress = percent
                }
            }
            return
        }
        when (msg.what) {
            // Toast cases: 9 and 14 always toast, 13 only when show_update was on and 15 only when
            // show_rooting was on. Global.ToastMessage receives the same number.
            9 -> run {
                Global.ToastMessage(baseContext, 9)
            }
            13 -> {
                if (showUpdate) Global.ToastMessage(baseContext, 13)
            }
            14 -> {
                Global.ToastMessage(baseContext, 14)
            }
            15 -> {
                if (showRooting) Global.ToastMessage(baseContext, 15)
            }
            // Progress tick. The stop button, disabled in onCreate and after a rotation, is
            // switched on here unless hidden, so it can't be used before the scan reports its
            // first progress.
            0 -> {
                if (!hide_stop_button) {
                    scanStopButton?.isEnabled = true
                    scanStopButton?.isFocusable = true
                    scanStopButton?.isClickable = true
                    scanStopButton?.setSoundEffectsEnabled(true)
                }
                // Expected extras are checkPath, totalCount, checkCount, virusCount,
                // virusDualCount, progress and currentTimeInterval; a missing int reads as 0.
                val path = msg.data.getString("checkPath")
                val totalCount = msg.data.getInt("totalCount")
                val checkCount = msg.data.getInt("checkCount")
                val virusDbCount = msg.data.getInt("virusCount")
                val virusDualCount = msg.data.getInt("virusDualCount")
                val checkPercent = msg.data.getInt("progress")
                val nCurrentTimeInterval = msg.data.getInt("currentTimeInterval")
                // Redraws the ring from the two counts; see progressMaxTerm for the arithmetic.
                progressMaxTerm(totalCount, checkCount)
                var spath = ""
                var tpath = ""
                // Display the file path.
                val str_sub = "..."
                // Long paths are shortened to the first 10 characters, an ellipsis and the last
                // 15, which is 28 characters in all. Example: a 40-character path keeps characters
                // 0 to 9 and 25 to 39. A path of 28 characters or fewer is shown whole, and a null
                // path shows nothing after the label.
                if (path != null && path.length > 28 && path.length >= 15) {
                    spath = path.substring(0, 10)
                    tpath = path.substring(path.length - 15)
                    spath = spath + str_sub + tpath
                } else {
                    if (path != null) {
                        spath = path
                    }
                }
                // Labels are looked up by name through MVaccineUtil.getResourceId on every tick
                // rather than through R constants.
                textCheckPath?.text =
                    getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_path")) + spath

                // Display the number of active check files.
                textCheckCount?.text =
                    getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_count")) + checkCount

                // The pattern line is filled only when the current layout has that view; the
                // version is read from the updater on every tick.
                if (textPatternVersion != null) {
                    var strPatternInfo: String =
                        getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_pattern"))
                    strPatternInfo += SmartMedicUpdaterImpl.getInstance(applicationContext).localPatternVersion
                    textPatternVersion?.text = strPatternInfo
                }

                // Display the number of detected infected files.
                if(!useDualEngine) {
                    textVirusCount?.text =
                        getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_infected")) + virusDbCount
                } else{
                    // In dual-engine mode the second engine's count follows in brackets:
                    // virusCount 3 and virusDualCount 1 give the label followed by 3(1).
                    textVirusCount?.text = getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_infected")) + virusDbCount + "(" + virusDualCount + ")"
                }
                // Version fields are filled from the updater only while they are still empty, so
                // each is read once per activity.
                if (patternVersion?.isEmpty() == true) {
                    patternVersion = SmartMedicUpdaterImpl.getInstance(applicationContext).localPatternVersion
                }
                if (engineVersion?.isEmpty() == true) {
                    engineVersion = SmartMedicUpdaterImpl.getInstance(applicationContext).localEngineVersion
                }
                if (useDualEngine) {
                    if (dualengineVersion?.isEmpty() == true) {
                        dualengineVersion = SmartMedicUpdaterImpl.getInstance(applicationContext).dualEngineDate
                    }
                }
                // Floating stop dialog: shown once, only for long background jobs with
                // useStopDialog on, after the scanner reports more than 3 for currentTimeInterval
                // while progress is under 90. Example: interval 4 at 50 shows it; interval 4 at
                // 92, or interval 3 at any progress, does not.
                if (backgroundJobForLongTime && !bStopDialogShow && nCurrentTimeInterval > 3 && checkPercent < 90 && useStopDialog) {
                    val dialog = Dialog(this)
                    stopDialog = dialog
                    dialog.setContentView(MVaccineUtil.getResourceId(applicationContext, "layout", "stopdialog"))
                    // Without dimming and with NOT_TOUCH_MODAL, touches outside the dialog reach
                    // the scan screen behind it, so the main stop button stays usable.
                    dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    dialog.window?.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    )
                    // Latched before show(), so later ticks skip this block even if the activity
                    // is finishing and the dialog is never displayed.
                    bStopDialogShow = true
                    if (!isFinishing) dialog.show()
                    textStopDescription = dialog.findViewById<TextView>(
                        MVaccineUtil.getResourceId(
                            applicationContext,
                            "id",
                            "mVaccineStopDescription"
                        )
                    )
                    mHandler?.sendEmptyMessageDelayed(100, 1000)
                    stopButton =
                        dialog.findViewById<Button>(MVaccineUtil.getResourceId(applicationContext, "id", "buttonStopNo"))
                    stopButton?.isEnabled = true
                    stopButton?.isFocusable = true
                    stopButton?.isClickable = true
                    stopButton?.setSoundEffectsEnabled(true)
                    // This button only closes the floating dialog; the scan itself is not stopped
                    // here.
                    stopButton?.setOnClickListener {
                        dialog.dismiss()
                        stopDialog = null
                    }
                }
            }
            // Enables the stop button without touching its focus, click or sound settings.
            3 -> scanStopButton?.isEnabled = true
            // Remote-control detection: a non-cancelable alert whose single button reports 1250
            // with the package from detectedResult and closes the scan.
            200 -> {
                val detectedPkgName = msg.data.getString("detectedResult")
                val message = getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_msg_remote_connection_detected"))
                val title = getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_msg_remote_connection_title"))

                val alert = AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_yes"))) { dialog, _ ->
                        dialog.dismiss()
                        MvcManager.getInstance().onScanResultWithMsg(1250, detectedPkgName)
                        finish()
                    }
                    .create()

                // The dialog is built even when the activity is finishing and is simply not shown
                // then. Its callback finishes the activity, so this flow ends only when the user
                // presses the button.
                if (!isFinishing && alert != null) alert.show()

            }
            // Rooting-tool app found. When showBlackAppName is on and detectedResult is non-empty,
            // the app info is prefixed to the message; either way the raw detectedResult, possibly
            // null, goes to MvcManager with 1200.
            93 -> {
                val detectedInfo = msg.data.getString("detectedResult")
                var detectedMessage = ""
                detectedMessage = if(showBlackAppName && !detectedInfo.isNullOrEmpty()){
                    detectedInfo + " " + getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_msg_rootapp"))
                } else {
                    getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_msg_rootapp"))
                }
                val alert1 = AlertDialog.Builder(this)
                    .setTitle(getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_title_rootscan")))
                    .setMessage(detectedMessage)
                    .setCancelable(false)
                    .setPositiveButton(getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_yes"))) { dialog, _ ->
                        dialog.dismiss()
                        MvcManager.getInstance().onScanResultWithMsg(1200, detectedInfo)
                        // Root flag 2 is set on this exit path, as in cases 92, 94 and 98 and the
                        // Yes branch of 96; flag 1 is used where the activity stays open (95 and
                        // the No branch of 96).
                        mVaccineScanner?.setRootFlag(2)
                        finish()
                    }
                    .create()
                if (!isFinishing && alert1 != null) {
                        alert1.show()
                }
            }
            // Shows a fixed message, reads no extras, and reports 1240 without detail before
            // finishing.
            92 -> {
                var detectedInfo1 = ""
                detectedInfo1 = getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_msg_rootingdbfail"))
                val alert4 = AlertDialog.Builder(this)
                    .setTitle(getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_title_rootscan")))
                    .setMessage(detectedInfo1)
                    .setCancelable(false)
                    .setPositiveButton(getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_yes"))) { dialog, _ ->
                        dialog.dismiss()
                        MvcManager.getInstance().onScanResult(1240)
                        mVaccineScanner?.setRootFlag(2)
                        finish()
                    }
                    .create()

                if (!isFinishing && alert4 != null) {
                    alert4.show()
                }
            }
            94 -> {
                // Unlike case 93, the process detail is not shown to the user; it only goes to
                // MvcManager.
                val detectedProcessInfo = msg.data.getString("detectedResult")
                val detectedProcessMessage = getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_msg_rootprocess"))
                val alert3 = AlertDialog.Builder(this)
                    .setTitle(getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_title_rootscan")))
                    .setMessage(detectedProcessMessage)
                    .setCancelable(false)
                    .setPositiveButton(getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_yes"))) { dialog, _ ->
                        dialog.dismiss()
                        MvcManager.getInstance().onScanResultWithMsg(1200, detectedProcessInfo)
                        mVaccineScanner?.setRootFlag(2)
                        finish()
                    }
                    .create()

                if (!isFinishing && alert3 != null) {
                    alert3.show()
                }
            }
            // The button reports 1220 and sets root flag 1 but does not finish the activity.
            95 -> {
                val detectedResult = msg.data.getString("detectedResult")
                val temp = getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_title_rootscan"))
                val text = getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_msg_rootingyes"))
                val alert = AlertDialog.Builder(this)
                    .setTitle(temp)
                    .setMessage(text)
                    .setCancelable(false)
                    .setPositiveButton(getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_yes"))
                    ) { dialog, _ ->
                        dialog.dismiss()
                        MvcManager.getInstance().onScanResultWithMsg(1220, detectedResult)
                        mVaccineScanner?.setRootFlag(1)
                    }.create()
                if (!isFinishing && alert != null) {
                    alert.show()
                }
            }
            // Same outcome as 93 and 94: code 1200 with the detail, flag 2, finish. The button
            // text here is a literal rather than the mv_yes resource.
            98 -> {
                var temp1 = getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_title_rootscan"))
                var text1 = getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_msg_rootingexitapp"))
                val detectedResultExitApp = msg.data.getString("detectedResult")
                val alert2 = AlertDialog.Builder(this)
                    .setTitle(temp1)
                    .setMessage(text1)
                    .setCancelable(false)
                    .setPositiveButton("예") { dialog, _ ->
                        dialog.dismiss()
                        MvcManager.getInstance().onScanResultWithMsg(1200, detectedResultExitApp)
                        mVaccineScanner?.setRootFlag(2)
                        finish()
                    }
                    .create()
                if (!isFinishing && alert2 != null) {
                    alert2.show()
                }
            }
            // Both buttons report 1210 without detail. Yes sets flag 2 and finishes; No sets flag
            // 1 and leaves the activity open.
            96 -> {
                run {
                    val detectedResultRW = msg.data.getString("detectedResult")
                    val temp2 = getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_title_rootscan"))
                    val text2 = getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_msg_rootingyesorno"))
                    val alert = AlertDialog.Builder(this)
                        .setTitle(temp2)
                        .setMessage(text2)
                        .setCancelable(false)
                        .setPositiveButton(
                            getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_yes"))
                        ) { dialog, _ ->
                            dialog.dismiss()
                            MvcManager.getInstance().onScanResult(1210)
                            mVaccineScanner?.setRootFlag(2)
                            finish()
                        }.setNegativeButton(
                            getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_no"))
                        ) { dialog, _ ->
                            dialog.dismiss()
                            MvcManager.getInstance().onScanResult(1210)
                            mVaccineScanner?.setRootFlag(1)
                        }
                        .create()
                    if (!isFinishing && alert != null) {
                        alert.show()
                    }
                }
            }
            // Update progress: a horizontal bar whose value is set by later update_percent
            // bundles. It is created only when show_update is on, so otherwise those bundles have
            // nothing to move.
            10 -> if (showUpdate) {
                pdialog = ProgressDialog(this)
                pdialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                pdialog!!.setMessage(getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_msg_updateprogress")))
                if (!isFinishing) pdialog!!.show()
            }
            // Closes whichever dialog pdialog holds, update bar or license spinner; nothing
            // happens if none was made.
            11 -> if (!isFinishing) {
                pdialog?.dismiss()
            }
            // License-check spinner, only when show_license is on; it reuses pdialog and replaces
            // any earlier reference.
            12 -> if (showLicense) {
                pdialog = ProgressDialog(this)
                pdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                pdialog!!.setMessage(getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_check_license")))
                if (!isFinishing) pdialog!!.show()
            }
            // End of scan after the user confirmed a stop. When uploading is enabled with a
            // non-empty URL, the stored list is refreshed against installed packages and sent on a
            // separate thread if it has any entry.
            16 -> {
                val appPackageManager = applicationContext.packageManager
                val uploadMalwareUrl = this.uploadMalwareUrl
                if (uploadMalwareUrl != null) {
                    if (uploadMalware && !uploadMalwareUrl.equals("", ignoreCase = true)) {
                        val dbSubList = DBManager.getInstance(applicationContext).vList
                        val renewedList = DBManager.getInstance(applicationContext).renewalVList(
                            packageManager,
                            dbSubList
                        )
                        if (renewedList.size > 0) {
                            MVaccineUtil.SendMalwareThread(applicationContext, uploadMalwareUrl, renewedList).start()
                        }
                    }
                }

                // With scan_phishing on the full stored list is used, otherwise only the malware
                // list; both are refreshed against the package manager first.
                list = if (scanPhishing) {
                    DBManager.getInstance(applicationContext).renewalVList(appPackageManager, DBManager.getInstance(applicationContext).vList)
                } else {
                    //악성 리스트 맵 : 비교된 리스트를 저장할 ArrayList
                    DBManager.getInstance(applicationContext).renewalVList(appPackageManager, DBManager.getInstance(applicationContext).malwareList)
                }

                val resultList = list
                // A non-empty list goes to the static listener, skipped if none is set, and then
                // to ResultLogActivity. An empty one is reported as 1230 here, versus 1000 in case
                // 97, and the activity finishes.
                if (resultList != null && resultList.isNotEmpty()) {
                    scanResultListener?.onScanComplete(resultList)

                    goLog(isForceStop)

                } else {
                    MvcManager.getInstance().onScanResult(1230)
                    finish()
                }
            }

            // Same flow as case 16, also posted by onCreate when virus_name is supplied; only the
            // code for an empty list differs.
            97 -> {
                val appPackageManager = applicationContext.packageManager
                val uploadMalwareUrl = this.uploadMalwareUrl
                if (uploadMalwareUrl != null) {
                    if (uploadMalware && !uploadMalwareUrl.equals("", ignoreCase = true)) {
                        val dbSubList = DBManager.getInstance(applicationContext).vList
                        val renewedList = DBManager.getInstance(applicationContext).renewalVList(packageManager, dbSubList)
                        if (renewedList.isNotEmpty()) {
                            MVaccineUtil.SendMalwareThread(applicationContext, uploadMalwareUrl, renewedList).start()
                        }
                    }
                }

                list = if (scanPhishing) {
                    DBManager.getInstance(applicationContext).renewalVList(appPackageManager, DBManager.getInstance(applicationContext).vList)
                } else {
                    //악성 리스트 맵 : 비교된 리스트를 저장할 ArrayList
                    DBManager.getInstance(applicationContext).renewalVList(appPackageManager, DBManager.getInstance(applicationContext).malwareList)
                }

                val resultList = list
                if (resultList != null && resultList.isNotEmpty()) {
                    scanResultListener?.onScanComplete(resultList)
                    goLog(isForceStop)

                } else {
                    MvcManager.getInstance().onScanResult(1000)
                    finish()
                }
            }
            // Toasts for code 5, reports 1000 and closes.
            5 -> {
                Global.ToastMessage(baseContext, 5)
                MvcManager.getInstance().onScanResult(1000)
                finish()
            }
            // Reports 1401 and closes with no dialog.
            101 -> {
                MvcManager.getInstance().onScanResult(1401)
                finish()
            }
        }
    }

    /**
     * Resets the three counters to their bare labels. onCreate calls it after the scanner is
     * built, so the screen shows labels without values until the first progress tick.
     */
    private fun setEditDefaultLable() {
        textCheckPath?.text = getString(
            MVaccineUtil.getResourceId(
                applicationContext,
                "string",
                "mv_path"
            )
        )
        textCheckCount?.text =
            getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_count"))
        textVirusCount?.text =
            getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_infected"))
    }

    /**
     * Order matters: layout and views first, then options from the intent, then the derived option
     * fixes, then the scanner, and last one of three outcomes: an immediate result when virus_name
     * is given, a refusal when a scan is already running, or the background scan.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An enabled callback consumes the back gesture. It only logs, so back does not leave the
        // scan screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                VLog.d(LOG_TAG, "Scan Activity onBackPressed")
            }
        })

        // Orientation is read from the system resources rather than this activity's configuration;
        // onConfigurationChanged repeats the same choice later.
        val config = Resources.getSystem().configuration
        if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
            setContentView(MVaccineUtil.getResourceId(applicationContext, "layout", "mvaccine_layout"))
        } else if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            setContentView(MVaccineUtil.getResourceId(applicationContext, "layout", "mvaccine_layout_land"))
        }

        // The logo is set by resource name; the cast fails if the view is missing from the layout.
        val iv = findViewById<View>(MVaccineUtil.getResourceId(applicationContext, "id", "imageView1")) as ImageView
        iv.setImageResource(MVaccineUtil.getResourceId(applicationContext, "drawable", "mvaccine_logo"))

        // 스캔하기 전 저장된 검출 목록 초기화
        if (!MVaccineUtil.isRun) DBManager.getInstance(applicationContext).deleteVList()

        // Must exist before the scanner is built and before the virus_name shortcut posts 97.
        mHandler = ScanHandler(this, Looper.getMainLooper())

        scanStopButton = findViewById<View>(
            MVaccineUtil.getResourceId(
                applicationContext,
                "id",
                "smartmedicScanStopButton"
            )
        ) as Button?
        scanStopButton?.isEnabled = false
        // The stop button starts fully inert; the first progress tick (what 0) switches it back on
        // unless hide_stop_button is set.
        scanStopButton?.isFocusable = false
        scanStopButton?.isClickable = false
        scanStopButton?.setSoundEffectsEnabled(false)
        // Tapping it pauses the scan and asks for confirmation.
        scanStopButton?.setOnClickListener { showScanStopDialog() }

        textCheckPath = findViewById<View>(
            MVaccineUtil.getResourceId(
                applicationContext,
                "id",
                "smartmedicTextCheckPath"
            )
        ) as TextView?
        textCheckCount =
            findViewById<View>(
                MVaccineUtil.getResourceId(
                    applicationContext,
                    "id",
                    "smartmedicTextCheckCount"
                )
            ) as TextView?
        textVirusCount = findViewById<View>(
            MVaccineUtil.getResourceId(
                applicationContext,
                "id",
                "smartmedicTextVirusCount"
            )
        ) as TextView?
        textPatternVersion = findViewById<View>(
            MVaccineUtil.getResourceId(
                applicationContext,
                "id",
                "textPatternVersion"
            )
        ) as TextView?

        //업데이트 할 때 알림창 띄울 것인지에 대한 정의 ( 기본 true )
        showUpdate = intent.getBooleanExtra("show_update", true)
        //업데이트 할 때 라이센스 알림창 띄울 것인지에 대한 정의 ( 기본 true )
        showLicense = intent.getBooleanExtra("show_license", true)
        //루팅 검사 알림창 띄울 것인지에 대한 정의 ( 기본 false! )
        showRooting = intent.getBooleanExtra("show_rooting", false)
        //루팅 details 악성 App name 표시 띄울 것인지에 대한 정의 ( 기본 true )
        showBlackAppName = intent.getBooleanExtra("showBlackAppName", true)
        //결과를 toast 로 출력할 것인지에 대한 정의 ( 기본 true! )
        showtoast = intent.getBooleanExtra("show_toast", true)
        //결과를 notification 으로 출력할 것인지에 대한 정의 ( 기본 true )
        showwarning = intent.getBooleanExtra("show_warning", true)
        // log 에 보낼 checkcode 정의
        check_code = intent.getStringExtra("check_code")
        // isFgOrBg => 스캔 실행을 foreground 에서 한지 background 에서 한지에 대한 구분 ( 기본 true! 는 foreground )
        isFgOrBg = intent.getBooleanExtra("isFgOrBg", true)
        //백그라운드로 길게 돌릴 것인지에 대한 정의 ( 기본 false )
        backgroundJobForLongTime = intent.getBooleanExtra("backgroundJobForLongTime", false)
        //백그라운드로 돌리는 상태에서 중지 버튼을 띄울 것인지에 대한 정의 ( 기본 true )
        useStopDialog = intent.getBooleanExtra("useStopDialog", true)
        //악성코드가 검출될 경우 검출한 악성코드의 정보를 서버로 전송할지 여부 정의 ( 기본 false )
        uploadMalware = intent.getBooleanExtra("upload_malware", false)
        //악성코드 정보 전송 주소
        uploadMalwareUrl = intent.getStringExtra("upload_malware_url")
        //듀얼 엔진 백그라운드 사용 여부
        dualEngineBackground = intent.getBooleanExtra("dualEngineBackground", true)
        // 루팅 검사 여부
        scanRooting = intent.getBooleanExtra("scan_rooting", true)
        // 피싱 검사 여부
        scanPhishing = intent.getBooleanExtra("scan_phishing", true)
        // 설치 패키지 검사 여부
        scanPackage = intent.getBooleanExtra("scan_package", true)
        // Three rooting modes. When scan_rooting is on and none of them is set, yes-or-no mode is
        // turned on further down.
        rootingExitApp = intent.getBooleanExtra("rootingexitapp", false)
        rootingYesOrNo = intent.getBooleanExtra("rootingyesorno", false)
        rootingYes = intent.getBooleanExtra("rootingyes", false)
        // Delay and internal-check values pass to the scan option unchanged; 0 when absent.
        rootingDelayExitTime = intent.getIntExtra("rooting_delay_time", 0)
        rootingInternalCheck = intent.getIntExtra("rooting_internal_check", 0)
        //singleEngine / dualEngine 여부 체크
        useDualEngine = intent.getBooleanExtra("useDualEngine", false)
        //원격제어 유무 체크
        checkRemoteDetect = intent.getBooleanExtra("check_remote", false)
        //블랙앱 체크 유무
        useBlackAppCheck = intent.getBooleanExtra("useBlackAppCheck", true)
        // Only passed to the option builder and logged here.
        targetType = intent.getBooleanExtra("target_type", false)
        //엔진 & 패턴 서버 주소
        updateUrl = intent.getStringExtra("updateUrl")
        //엔진 업데이트 유무
        updateEngine = intent.getBooleanExtra("update_engine", true)
        //패턴 업데이트 유무
        updatePattern = intent.getBooleanExtra("update_pattern", true)
        //dual Engine 업데이트 서버 주소
        dualEngineUpdateUrl = intent.getStringExtra("dualEngineUpdateUrl")
        //dual Engine 업데이트 type
        dualEngineUpdateUrlType = intent.getIntExtra("dualEngineUpdateUrlType", 1)

        // 64비트 환경에서는 듀얼 엔진을 사용하지 않음
        if (Util.is64bit(applicationContext)) {
            // Forced off on 64-bit devices regardless of the intent, before any later step reads
            // it.
            useDualEngine = false
            VLog.d(LOG_TAG, "arm64 lib exist")
        }
        // With dual engine, a long background job and dualEngineBackground all on, the long
        // background mode is dropped and both values are written back into the intent, so later
        // reads of the intent see the adjusted flags. The floating stop dialog then never appears,
        // since it needs backgroundJobForLongTime.
        if(useDualEngine && backgroundJobForLongTime && dualEngineBackground){
            dualEngineBackground = true
            intent.putExtra("dualEngineBackground", true)
            backgroundJobForLongTime = false
            intent.putExtra("backgroundJobForLongTime", false)
        }
        if (useDualEngine) {
            // The global flag is only set here; this class never clears it.
            Global.bDualEngine = true
        }

        // Copied into global state for code outside this activity.
        Global.bShowToast = showtoast
        Global.bShowWarning = showwarning
        hide_stop_button = intent.getBooleanExtra("hide_stop_button", false)


        VLog.d(LOG_TAG, "lib ver : " + CommonUtil.getVersion())
        VLog.d(LOG_TAG, "showUpdate : $showUpdate")
        VLog.d(LOG_TAG, "scanRooting : $scanRooting")
        VLog.d(LOG_TAG, "isChecktargetType : $targetType")
        VLog.d(LOG_TAG, "showLicense : $showLicense")
        VLog.d(LOG_TAG, "showRooting : $showRooting")
        VLog.d(LOG_TAG, "isFgOrBg : $isFgOrBg")
        VLog.d(LOG_TAG, "showBlackAppName : $showBlackAppName")
        VLog.d(LOG_TAG, "showtoast : $showtoast")
        VLog.d(LOG_TAG, "showwarning : $showwarning")
        VLog.d(LOG_TAG, "uploadMalware : $uploadMalware")
        VLog.d(LOG_TAG, "uploadMalwareUrl : $uploadMalwareUrl")
        VLog.d(LOG_TAG, "useDualEngine : $useDualEngine")
        VLog.d(LOG_TAG, "backgroundJobForLongTime : $backgroundJobForLongTime")
        VLog.d(LOG_TAG, "dualEngineBackground : $dualEngineBackground")
        VLog.d(LOG_TAG, "v_so : $v_so")

        // Default code when the caller sent none or an empty one.
        if (check_code == null || check_code == "") {
            check_code = "A1"
        }

        // 스캔 중지 버튼 숨김 옵션
        if (hide_stop_button) {
            scanStopButton?.visibility = View.GONE
        }

        // Example: scan_rooting true with all three rooting extras false becomes yes-or-no mode;
        // if any mode was set, the modes are used as given.
        if (scanRooting && !rootingExitApp && !rootingYesOrNo && !rootingYes) {
            rootingYesOrNo = true
        }

        // Snapshot of the options after the adjustments above; later changes to these fields do
        // not reach the scanner.
        val option = MVaccineScanOption.Builder()
            .setScanRooting(scanRooting)
            .setScanPackage(scanPackage)
            .setScanPhishing(scanPhishing)
            .setRootingExitApp(rootingExitApp)
            .setRootingYesorno(rootingYesOrNo)
            .setRootingYes(rootingYes)
            .setRootingDelayTime(rootingDelayExitTime)
            .setRootingInternalCheck(rootingInternalCheck)
            .setUseDualEngine(useDualEngine)
            .setCheckRemoteDetect(checkRemoteDetect)
            .setUseBlackappCheck(useBlackAppCheck)
            .setTargetType(targetType)
            .setUpdateUrl(updateUrl)
            .setUpdateEngine(updateEngine)
            .setUpdatePattern(updatePattern)
            .setDualEngineUpdateUrl(dualEngineUpdateUrl)
            .setDualEngineUpdateUrlType(dualEngineUpdateUrlType)
            .build()
        // The scanner gets the main-looper handler; the fallback runs only if mHandler were null,
        // and onCreate has already set it.
        mVaccineScanner = MVaccineScanner(this@ScanActivity, option, mHandler ?: ScanHandler(this, Looper.getMainLooper()))

        setEditDefaultLable()

        //패키지네임 바이러스 명칭 가져오는 로직
        packageName = intent.getStringExtra("package_name")
        val virusNameExtra = intent.getStringExtra("virus_name")
        virusName = virusNameExtra

        // intent 로 virus_name 을 직접 넘긴 경우 스캔 없이 결과 처리
        if (virusNameExtra != null && virusNameExtra != "") {
            // Shortcut path: with a non-empty virus_name, the detection is recorded under the
            // given package unless already stored, and what 97 is posted to show it without
            // scanning. If package_name is missing, nothing is recorded but 97 still runs, so the
            // result rests on what the DB already holds.
            val pkgName = packageName
            if (pkgName != null) {
                if (!DBManager.getInstance(applicationContext).checkVList(pkgName)) {
                    DBManager.getInstance(applicationContext).insertVList("PA", pkgName, virusNameExtra, "N")
                }
            }
            // Handled after onCreate returns, since the handler runs on the main looper.
            mHandler?.sendEmptyMessage(97)
            return
        }

        // Looked up only on the scan path; progressMaxTerm looks it up again on every tick.
        progress = findViewById<View>(
            MVaccineUtil.getResourceId(
                applicationContext,
                "id",
                "progress"
            )
        ) as ProgressWheel?
        progress?.setText("0%")

        // A scan already running in this process is not restarted: the user gets a toast and the
        // caller gets 1000. This pairs with the earlier check that keeps the stored list while
        // isRun is set.
        if (MVaccineUtil.isRun) {
            Toast.makeText(
                this@ScanActivity,
                getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_mVaccineScanning")),
                Toast.LENGTH_SHORT
            ).show()
            MvcManager.getInstance().onScanResult(1000)
            finish()
        } else {
            // scanAll runs on a plain new thread, and all its feedback comes back through
            // mHandler.
            val runnable = Runnable { mVaccineScanner?.scanAll() }
            Thread(runnable).start()
        }
    }

    /**
     * Request 777 is the ResultLogActivity started by goLog. Its result code becomes this
     * activity's result and the scan screen closes, so the caller receives the results screen's
     * outcome.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        VLog.d(LOG_TAG, "scanActivityresultCode :$resultCode")
        VLog.d(LOG_TAG, "scanActivityrequestCode :$requestCode")
        if (requestCode == 777) {
            setResult(resultCode)
            finish()
        }
    }

    /**
     * Reports 1000 to MvcManager before the results screen opens, then passes on the stop state,
     * check code, foreground flag and scan_phishing.
     */
    private fun goLog(isScanStop: Boolean) {
        VLog.d(LOG_TAG, "goLog()")
        MvcManager.getInstance().onScanResult(1000)
        val intentResultLogActivity = Intent(this@ScanActivity, ResultLogActivity::class.java)
        intentResultLogActivity.putExtra("isScanStop", isScanStop)
        intentResultLogActivity.putExtra("check_code", check_code)
        intentResultLogActivity.putExtra("isFgOrBg", isFgOrBg)
        intentResultLogActivity.putExtra("scan_phishing", scanPhishing)
        startActivityForResult(intentResultLogActivity, 777)
    }

    override fun onRestart() {
        VLog.d("SmartMedic", "Scan Activity onRestart")
        super.onRestart()
    }

    override fun onStart() {
        VLog.d("SmartMedic", "Scan Activity onStart")
        super.onStart()
    }

    override fun onStop() {
        VLog.d(LOG_TAG, "Scan Activity onStop")
        super.onStop()
    }

    override fun onResume() {
        VLog.d("SmartMedic", "Scan Activity onResume")
        super.onResume()
    }

    /**
     * Turns off the close transition each time the activity pauses: overrideActivityTransition on
     * Android 14 and newer, the older call below that.
     */
    override fun onPause() {
        VLog.d("SmartMedic", "Scan Activity onPause")
        super.onPause()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Dismisses the dialogs still held in these fields so they are not left attached to a
     * destroyed window.
     */
    override fun onDestroy() {
        if (sdialog != null) sdialog!!.dismiss()
        if (pdialog != null) pdialog!!.dismiss()
        if (stopDialog != null) stopDialog!!.dismiss()
        super.onDestroy()
    }

    /**
     * Pauses the scanner before asking. Yes stops it, marks isForceStop and posts 16 to read and
     * present the results; No resumes it on a new thread. The dialog is not cancelable, so one of
     * the two buttons must be pressed.
     */
    private fun showScanStopDialog() {
        mVaccineScanner?.pauseScan()
        sdialog = AlertDialog.Builder(this@ScanActivity)
            .setTitle(getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_stop")))
            .setMessage(getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_sure_stop_scan")))
            .setCancelable(false)
            .setPositiveButton(
                getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_yes"))
            ) { _, _ ->
                sdialog?.dismiss()
                mVaccineScanner?.stopScan()
                isForceStop = true
                mHandler?.sendEmptyMessage(16)
            }.setNegativeButton(
                getString(MVaccineUtil.getResourceId(applicationContext, "string", "mv_no"))
            ) { _, _ ->
                sdialog?.dismiss()
                Thread { mVaccineScanner?.resumeScan() }.start()
            }
            .create()
        if (!isFinishing) sdialog?.show()
    }

    /**
     * Turns counts into the ring's sweep and label. Example: total 200 and checked 50 give 0.25, a
     * 90-degree sweep and the text 25%. The percent is truncated, so 199 of 200 shows 99%. The
     * view is looked up on every call, so this still works after onConfigurationChanged swaps the
     * layout.
     */
    private fun progressMaxTerm(total: Int, check: Int) {
        progress =
            findViewById<View>(MVaccineUtil.getResourceId(applicationContext, "id", "progress")) as ProgressWheel?
        val f_check = check.toFloat()
        val f_total = total.toFloat()
        val f_check_percent = (f_check / f_total)
        val progress_percent = 360 * f_check_percent
        val final_percent = (f_check_percent * 100).toInt()
        VLog.d(LOG_TAG, "$final_percent %%%%%")
        VLog.d(LOG_TAG, "$f_check   :checkCount")
        VLog.d(LOG_TAG, "$f_total   :totalCount")
        progress?.setProgress(progress_percent)
        progress?.setText("$final_percent%")
    }

    /**
     * Runs for configuration changes the activity handles itself. It loads the layout for the new
     * orientation and binds the views again, because the old references point into the discarded
     * layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            setContentView(MVaccineUtil.getResourceId(applicationContext, "layout", "mvaccine_layout"))
        } else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            setContentView(MVaccineUtil.getResourceId(applicationContext, "layout", "mvaccine_layout_land"))
        }

        VLog.d(LOG_TAG, "onConfigurationChanged   : $hide_stop_button")

        // The new views show their layout defaults until the next progress tick fills them.
        textCheckPath = findViewById<View>(
            MVaccineUtil.getResourceId(
                applicationContext,
                "id",
                "smartmedicTextCheckPath"
            )
        ) as TextView?
        textCheckCount =
            findViewById<View>(
                MVaccineUtil.getResourceId(
                    applicationContext,
                    "id",
                    "smartmedicTextCheckCount"
                )
            ) as TextView?
        textVirusCount = findViewById<View>(
            MVaccineUtil.getResourceId(
                applicationContext,
                "id",
                "smartmedicTextVirusCount"
            )
        ) as TextView?
        textPatternVersion = findViewById<View>(
            MVaccineUtil.getResourceId(
                applicationContext,
                "id",
                "textPatternVersion"
            )
        ) as TextView?


        scanStopButton = findViewById<View>(
            MVaccineUtil.getResourceId(
                applicationContext,
                "id",
                "smartmedicScanStopButton"
            )
        ) as Button?
        scanStopButton?.isEnabled = false
        // The stop button is disabled again after every rotation and becomes usable only at the
        // next what 0.
        scanStopButton?.isFocusable = false
        scanStopButton?.isClickable = false
        scanStopButton?.setSoundEffectsEnabled(false)
        scanStopButton?.setOnClickListener {
            showScanStopDialog()
        }


        if (hide_stop_button) {
            scanStopButton?.visibility = View.GONE
        }
    }


    companion object {
        private const val LOG_TAG = "ScanActivity"
        /**
         * Static, so every instance shares it and it is kept until replaced. If it is null,
         * results still go to ResultLogActivity without a callback.
         */
        private var scanResultListener: ScanResultListener? = null
        @JvmStatic
        fun SetScanListener(resultListener: ScanResultListener?){
            scanResultListener = resultListener
        }

        /**
         * Lambda overload: wraps the function in a ScanResultListener and stores it in the same
         * slot, replacing any listener set before.
         */
        @JvmStatic
        fun SetScanListener(callback: (ArrayList<Map<String, String>>) -> Unit){
            scanResultListener = object : ScanResultListener {
                override fun onScanComplete(list: ArrayList<Map<String, String>>) {
                    //콜백 해주기
                    callback(list)
                }
            }
        }

        /**
         * Reads an image bundled on the classpath under the fixed b2b2c image folder and wraps the
         * stream in a BitmapDrawable.
         */
        fun loadImage(clazz: Class<*>, imageName: String): Drawable {
            val resourceAsStream =
                clazz.getResourceAsStream("/com/WellaVik/mVaccine/b2b2c/image/$imageName")
            return BitmapDrawable(resourceAsStream)
        }
    }
}
