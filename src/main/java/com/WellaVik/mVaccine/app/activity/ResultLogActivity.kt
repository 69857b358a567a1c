/*
 * Shows the malicious entries stored by DBManager, lets the user mark rows and remove them through
 * the system uninstall screen, and reports each outcome through sendResultValue to MvcManager and
 * the activity result. onCreate reads the launch flags from the intent, loads vList or malwareList
 * depending on scan_phishing, and binds a ListAdapter whose rows write Y or N into each map's
 * check key. cureApp reads those marks and starts one uninstall screen per marked row;
 * onActivityResult then drops rows whose package is gone, from both the DB and the list. onResume
 * reloads the list from the DB each time the screen returns. How closing works depends on
 * isFgOrBg: when true the activity finishes at once, otherwise a confirm dialog runs and may post
 * a notification that reopens this activity or BackgroundScanActivity.
 */
package com.WellaVik.mVaccine.app.activity

import android.app.AlertDialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.WellaVik.mVaccine.app.MvcManager
import com.WellaVik.mVaccine.app.service.RemoveNotificationService
import com.WellaVik.mVaccine.app.util.NotificationUtil
import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil
import com.WellaVik.mVaccine.util.DBManager
import com.WellaVik.mVaccine.util.MVaccineUtil.Companion.convertVirusName
import com.WellaVik.mVaccine.util.MVaccineUtil.Companion.getResourceId
import com.solrelia.smartmedic.VLog

/**
 * Rows live in list and are shared by reference with ListAdapter, cureApp and onActivityResult.
 * onResume replaces list with fresh maps from DBManager, so marks made before the screen left do
 * not survive a return.
 */
class ResultLogActivity : AppCompatActivity() {

    companion object {
        private const val LOG_TAG = "ResultLogActivity"

        /**
         * Builds a drawable from a classpath resource under the fixed image folder of this package
         * tree. BitmapDrawable decodes the stream in its constructor, so the stream is closed only
         * afterwards. A failure while closing is logged and the drawable is still returned.
         */
        fun loadImage(clazz: Class<*>, imageName: String): Drawable {
            // 이미지 비트맵을 읽어들인다
            val resourceAsStream = clazz.getResourceAsStream("/com/WellaVik/mVaccine/b2b2c/image/$imageName")
            val drawable = BitmapDrawable(resourceAsStream)
            try {
                // 스트림을 닫아준다
                resourceAsStream?.close()
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }

            return drawable
        }
    }

    private var listView: ListView? = null
    private var buttonCure: Button? = null
    private var buttonClose: Button? = null
    /**
     * Each row is a string map from DBManager.renewalVList; this file reads the keys packageName,
     * _id, check, malware_type, scanType and virusName. The adapter casts rows to MutableMap and
     * writes check as Y or N, so the maps must accept writes.
     */
    private var list: ArrayList<Map<String, String>>? = null
    private var stdialog: AlertDialog? = null
    /**
     * Compared with A3 in showIsCureDialog and cancelResultNotification to decide whether a
     * notification follows, and copied into both notification intents.
     */
    private var checkCode: String? = null
    /**
     * Chooses the close code on the back and close paths and in the confirm dialog: 1230 when
     * true, 1100 when false.
     */
    private var isScanStop = false
    /**
     * Defaults to true when the extra is absent. True closes at once; false routes closing through
     * showIsCureDialog. Both notification intents set it false, so a screen reopened from a
     * notification takes the dialog path.
     */
    private var isFgOrBg = false
    /**
     * Passed to NotificationUtil.createNotification. notifyAutoClear instead makes
     * runStartNotification cancel both notifications right after posting them.
     */
    private var notifyClearable = false
    private var notifyAutoClear = false
    /**
     * Launch source; only the value headup, matched ignoring case, changes behaviour.
     */
    private var from = ""
    private var showNotify = true

    /**
     * Read in onCreate and, like most of the flags below, only carried into the
     * BackgroundScanActivity intent built by runStartNotification; scanPhishing also picks which
     * DB list is shown.
     */
    private var showUpdate = false
    private var scanPackage = false

    private var updatePattern = false
    private var updateEngine = false
    private var scanRooting = false
    private var scanPhishing = false
    private var isChecktargetType = false
    private var showLicense = false
    private var showResult = true
    private var showAbout = false
    private var showRooting = false
    private var showBadge = false
    private var rootingExitApp = false
    private var rootingYesOrNo = false
    private var rootingYes = false
    /**
     * Lowest row index marked Y, as found by cureApp, or -1 when nothing is marked;
     * onActivityResult ignores results while it is -1.
     */
    private var lastIdx = -1
    /**
     * Indices of the marked rows as strings, highest first; each one is also the request code of
     * its uninstall screen.
     */
    private var removeList: ArrayList<String>? = null
    private var mNotificationManager: NotificationManager? = null
    /**
     * Cap on the rows loaded into the list; the counts shown on screen still use the uncapped
     * size.
     */
    private val MAX_SHOW_MALWARE_CNT = 100

    /**
     * Order matters here. The flags are read before the list is loaded because scanPhishing
     * selects the source. The count labels use the size taken before the list is cut to
     * MAX_SHOW_MALWARE_CNT.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            getResourceId(applicationContext, "layout", "mvaccine_scan_result")
        )
        // Disables the entry animation. API 34 and later use overrideActivityTransition; older
        // versions use the deprecated overridePendingTransition, both with animation ids 0.
        if (Build.VERSION.SDK_INT < 34) {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        } else {
            overrideActivityTransition(0, 0, 0)
        }
        // Back mirrors the close button. The dialog is dismissed first so that a dialog already
        // shown does not stay over the finishing activity; the isFgOrBg false branch then replaces
        // stdialog with a new dialog.
        val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                stdialog?.dismiss()
                if (isFgOrBg) {
                    if (isScanStop) {
                        sendResultValue(1230)
                        finish()
                    } else {
                        sendResultValue(1100)
                        finish()
                    }
                } else {
                    showIsCureDialog()
                }
            }
        }

        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        CommonUtil.paintStatusBarByHexColorCode(window, "#FF8400")
        val intent = getIntent()
        // Missing boolean extras fall back to the defaults given here. A bare launch intent
        // therefore shows results, notifications and the about item, and is treated as isFgOrBg
        // true.
        checkCode = intent.getStringExtra("check_code")

        showUpdate = intent.getBooleanExtra("show_update", true)
        updatePattern = intent.getBooleanExtra("update_pattern", true)
        updateEngine = intent.getBooleanExtra("update_engine", true)
        scanRooting = intent.getBooleanExtra("scan_rooting", true)
        scanPhishing = intent.getBooleanExtra("scan_phishing", true)
        scanPackage = intent.getBooleanExtra("scan_package", true)
        isChecktargetType = intent.getBooleanExtra("target_type", false)
        showLicense = intent.getBooleanExtra("show_license", true)
        showRooting = intent.getBooleanExtra("show_rooting", false)
        showBadge = intent.getBooleanExtra("show_badge", false)
        rootingExitApp = intent.getBooleanExtra("rootingexitapp", false)
        rootingYesOrNo = intent.getBooleanExtra("rootingyesorno", false)
        rootingYes = intent.getBooleanExtra("rootingyes", false)
        isScanStop = intent.getBooleanExtra("isScanStop", false)
        isFgOrBg = intent.getBooleanExtra("isFgOrBg", true)
        notifyClearable = intent.getBooleanExtra("notifyClearable", false)
        notifyAutoClear = intent.getBooleanExtra("notifyAutoClear", false)
        showNotify = intent.getBooleanExtra("show_notify", true)
        showResult = intent.getBooleanExtra("show_result", true)
        showAbout = intent.getBooleanExtra("show_about", true)

        from = intent.getStringExtra("from") ?: ""

        val pm = applicationContext.packageManager
        // When scan_phishing is true the rows come from vList, otherwise from malwareList.
        // renewalVList gets the PackageManager along with the raw list.
        list = if (scanPhishing) {
            DBManager.getInstance(applicationContext)
                .renewalVList(pm, DBManager.getInstance(applicationContext).vList)
        } else {
            DBManager.getInstance(applicationContext)
                .renewalVList(pm, DBManager.getInstance(applicationContext).malwareList)
        }
        // An empty list reports 1000 and clears the result notification but does not finish here.
        // onResume runs next, reloads the list and finishes if it is still empty.
        if (list != null) {
            VLog.d(LOG_TAG, "onCreate list size  :: " + list!!.size)
            if (list!!.size < 1) {
                cancelResultNotification()
                sendResultValue(1000)
            }
        } else {
            // A null list only reposts the result notification, and only when launched from headup
            // with notifications on.
            if (from.equals("headup", ignoreCase = true) && showNotify) {
                runResultLogNotification()
            }
        }
        listView = findViewById(android.R.id.list)
        // This is the size before capping. With 250 stored rows, both count labels show 250 while
        // the list below holds 100.
        val listsize = if (list == null) 0 else list!!.size

        VLog.d(LOG_TAG, "listsize :$listsize")

        // The banner appears from 10 rows up. If the layout lacks tvMvVirusCnt, the failure is
        // caught and logged and the screen still opens.
        if (listsize >= 10) {
            try {
                val tvMvVirusCnt =
                    findViewById<TextView>(getResourceId(applicationContext, "id", "tvMvVirusCnt"))
                tvMvVirusCnt.text = "${listsize}개의 악성앱 치료가능"
                tvMvVirusCnt.visibility = View.VISIBLE
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
        }
        // At 100 or more rows the list is reloaded through the limited queries, so at most
        // MAX_SHOW_MALWARE_CNT rows are bound.
        if (listsize >= MAX_SHOW_MALWARE_CNT) {
            list = if (scanPhishing) {
                DBManager.getInstance(applicationContext).renewalVList(
                    pm, DBManager.getInstance(
                        applicationContext
                    ).getVListWithLimit(MAX_SHOW_MALWARE_CNT)
                )
            } else {
                DBManager.getInstance(applicationContext).renewalVList(
                    pm, DBManager.getInstance(
                        applicationContext
                    ).getMalwareListWithLimit(MAX_SHOW_MALWARE_CNT)
                )
            }
        }
        // Buttons are looked up by resource name, so a layout without them leaves the fields null
        // and no listener is set.
        buttonCure =
            findViewById(getResourceId(applicationContext, "id", "smartmedicButtonCure"))
        if (buttonCure != null) {
            buttonCure!!.setOnClickListener { view -> cureApp() }
        }
        buttonClose =
            findViewById(getResourceId(applicationContext, "id", "smartmedicButtonClose"))
        if (buttonClose != null) {
            // Takes the same branches as the back callback, minus the dialog dismissal.
            buttonClose!!.setOnClickListener { view ->
                if (isFgOrBg) {
                    if (isScanStop) {
                        sendResultValue(1230)
                        finish()
                    } else {
                        sendResultValue(1100)
                        finish()
                    }
                } else {
                    showIsCureDialog()
                }
            }
        }
        // The adapter receives this same list object, so check marks written by rows land in the
        // maps cureApp reads.
        if (list != null) {
            VLog.d(LOG_TAG, "ResultLogActivity onCreate list size " + list!!.size)
            val liult = getResourceId(applicationContext, "layout", "mvaccine_scan_log_row")
            val adt = ListAdapter(this, liult, list!!)
            try {
                listView?.adapter = adt
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
        }

        // Uses the uncapped listsize, with a leading space before the localized suffix.
        val tv = findViewById<TextView>(getResourceId(applicationContext, "id", "detect_comment1"))
        if (tv != null) {
            tv.text =
                " " + listsize + getString(
                    getResourceId(
                        applicationContext,
                        "string",
                        "mv_msg_detect_malware_count"
                    )
                )
        }
    }


    override fun onRestart() {
        VLog.d(LOG_TAG, "result Activity onRestart")
        super.onRestart()
    }

    override fun onStart() {
        VLog.d(LOG_TAG, "result Activity onStart")
        super.onStart()
    }

    override fun onStop() {
        VLog.d(LOG_TAG, "result Activity onStop")
        super.onStop()
    }

    /**
     * Runs on every return, including after each uninstall screen closes, so the list reflects the
     * DB at that moment. A previous list of 100 or more rows keeps the capped query; a shorter or
     * null list loads the full one.
     */
    override fun onResume() {
        VLog.d(LOG_TAG, "result Activity onResume!!!!!!!!!!!!!!!" + list)
        val pm = applicationContext.packageManager
        if (list != null) {
            list = if (list!!.size >= MAX_SHOW_MALWARE_CNT) {
                if (scanPhishing) {
                    DBManager.getInstance(applicationContext).renewalVList(
                        pm,
                        DBManager.getInstance(applicationContext).getVListWithLimit(
                            MAX_SHOW_MALWARE_CNT
                        )
                    )
                } else {
                    DBManager.getInstance(applicationContext).renewalVList(
                        pm,
                        DBManager.getInstance(applicationContext).getMalwareListWithLimit(
                            MAX_SHOW_MALWARE_CNT
                        )
                    )
                }
            } else {
                if (scanPhishing) {
                    DBManager.getInstance(applicationContext)
                        .renewalVList(pm, DBManager.getInstance(applicationContext).vList)
                } else {
                    DBManager.getInstance(applicationContext)
                        .renewalVList(pm, DBManager.getInstance(applicationContext).malwareList)
                }
            }
        } else {
            list = if (scanPhishing) {
                DBManager.getInstance(applicationContext)
                    .renewalVList(pm, DBManager.getInstance(applicationContext).vList)
            } else {
                DBManager.getInstance(applicationContext)
                    .renewalVList(pm, DBManager.getInstance(applicationContext).malwareList)
            }
        }


        VLog.d(LOG_TAG, "onResume list size  :: " + (list?.size ?: 0))
        // An empty reload reports 1000 and finishes. finish() does not stop this method, so the
        // adapter is still set and super.onResume still runs.
        if ((list?.size ?: 0) < 1) {
            cancelResultNotification()
            sendResultValue(1000)
            finish()
        }
        // A new adapter over fresh maps drops any marks made before the screen left.
        if (list != null) {
            val liult = getResourceId(applicationContext, "layout", "mvaccine_scan_log_row")
            val adt = ListAdapter(this, liult, list!!)
            listView?.adapter = adt
        }
        super.onResume()
    }

    /**
     * On API 34 and later this uses the close transition type with no animations, matching the
     * suppression in onCreate.
     */
    override fun onPause() {
        VLog.d(LOG_TAG, "result Activity onPause")
        super.onPause()
        if (Build.VERSION.SDK_INT < 34) {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        } else {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0)
        }
    }

    /**
     * Dismissing here keeps a shown confirm dialog from outliving its activity window.
     */
    override fun onDestroy() {
        VLog.d("SmartMedic", "result Activity onDestroy")
        stdialog?.dismiss()
        super.onDestroy()
    }

    /**
     * The menu is cleared and rebuilt on each preparation, so the two items never pile up. Ids 10
     * and 11 are matched in onOptionsItemSelected.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        menu.clear()
        menu.add(
            1, 10, 1,
            getString(getResourceId(applicationContext, "string", "mv_delete"))
        )
        menu.add(
            1, 11, 1,
            getString(getResourceId(applicationContext, "string", "mv_close"))
        )
        return true
    }

    /**
     * Makes two passes over list, both from the last row down. Example: marks on rows 1 and 4 of 6
     * give lastIdx 1 and removeList [4, 1], and the uninstall screens start with request codes 4
     * then 1. With no marks a toast is shown and removeList becomes empty.
     */
    private fun cureApp() {
        VLog.d(LOG_TAG, "onActivityResult_remove cureApp:")
        lastIdx = -1
        if (list != null) {
            // Walking downward and overwriting on each match leaves lastIdx at the lowest marked
            // index.
            for (i in list!!.indices.reversed()) {
                val map = list!![i]
                if ("Y" == map["check"]) lastIdx = i
            }
        }
        try {
            if (lastIdx == -1) {
                val toast = Toast.makeText(
                    applicationContext,
                    getString(
                        getResourceId(
                            applicationContext,
                            "string",
                            "mv_no_selected_malware"
                        )
                    ),
                    Toast.LENGTH_SHORT
                )
                toast.show()
            }
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : " + e.message)
        }

        if (list != null) {
            // A fresh list is made on each call, so indices from an earlier run are dropped.
            removeList = ArrayList()
            for (i in list!!.indices.reversed()) {
                val map = list!![i]
                if ("Y" == map["check"]) {
                    val pkg = map["packageName"]
                    VLog.d("SmartMedic", "remove package : $pkg")
                    // Descending order lets onActivityResult remove rows by index without shifting
                    // the ones still pending.
                    removeList!!.add(i.toString())
                    val intent = Intent(Intent.ACTION_DELETE)
                    intent.data = Uri.parse("package:$pkg")
                    // The row index doubles as the request code so the result can be tied back to
                    // its row. The removal itself is done by the system delete screen, which the
                    // user may cancel.
                    startActivityForResult(intent, i)
                }
            }
        }
    }

    /**
     * Item 10 runs cureApp. Item 11 closes with 1100 whatever isScanStop holds, or opens the
     * dialog when isFgOrBg is false, and then falls through to return false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            10 -> {
                cureApp()
                return true
            }

            11 -> if (isFgOrBg) {
                sendResultValue(1100)
                finish()
            } else {
                showIsCureDialog()
            }

            else -> {}
        }
        return false
    }

    @Deprecated("Deprecated in Java")
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        VLog.d(LOG_TAG, "ResultLogActivityonActivityResult")
        // Removals are handled only when the returned request code equals the first entry of
        // removeList, the highest checked row index. Its uninstall screen was started first, so
        // its result comes back last. One pass then settles every row queued in removeList.
        if (lastIdx > -1 && removeList?.firstOrNull() == requestCode.toString()) {
            VLog.d(LOG_TAG, "onActivityResult_remove lastIdx:$lastIdx")
            VLog.d(LOG_TAG, "onActivityResult_remove requestCode:$requestCode")
            // Each queued row is checked again. A row stays when its package is still installed,
            // for example when the user cancelled that uninstall.
            if (removeList != null) {
                val pm = packageManager
                for (idx in removeList!!) {
                    val idx2 = Integer.parseInt(idx)
                    VLog.d(LOG_TAG, "idx :$idx2")
                    if (list != null) {
                        val map = list!![idx2]
                        var pkgname = map["packageName"]
                        VLog.d(LOG_TAG, "packageName :$pkgname")
                        if (pkgname == null) pkgname = ""
                        try {
                            // getPackageInfo throws NameNotFoundException for a package that is
                            // not installed, so the removal work lives in the catch. A null name
                            // is first turned into an empty string.
                            val pi = pm.getPackageInfo(pkgname, 0)
                            if (pi == null) {
                                throw Exception()
                            }
                        } catch (e: Exception) {
                            // Deletes the DB row by _id, using an empty string when the map has
                            // none, then drops the row from list.
                            val _id = map["_id"]
                            DBManager.getInstance(applicationContext).deleteVList(_id ?: "")
                            // Removing higher indices first keeps the lower ones in removeList
                            // valid. For [4, 1], row 4 goes first and row 1 still names the same
                            // map.
                            list!!.removeAt(idx2)
                            // When the last row is gone the code reports 1010 and finishes.
                            // Otherwise, on the notification path with notifications on, the
                            // result notification is posted again.
                            if (list!!.size < 1) {
                                sendResultValue(1010)
                                finish()
                                cancelResultNotification()
                            } else {
                                if (!isFgOrBg && showNotify) {
                                    runResultLogNotification()
                                }
                            }
                            // The adapter is rebuilt after each removed row so the screen matches
                            // list.
                            val liult =
                                getResourceId(applicationContext, "layout", "mvaccine_scan_log_row")
                            val adt = ListAdapter(this, liult, list!!)
                            listView?.adapter = adt
                        }
                    }
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so only its buttons close it. Yes reports the close code and
     * finishes, then may post a notification; No only dismisses.
     */
    private fun showIsCureDialog() {
        stdialog = AlertDialog.Builder(this)
            .setTitle("WellaVik mVaccine")
            .setMessage(
                getString(
                    getResourceId(
                        applicationContext,
                        "string",
                        "mv_msg_surenot_delete"
                    )
                )
            )
            .setCancelable(false)
            .setPositiveButton(getString(getResourceId(applicationContext, "string", "mv_yes"))) { dialog, which ->
                if (isScanStop) {
                    sendResultValue(1230)
                    finish()
                } else {
                    sendResultValue(1100)
                    finish()
                }
                // && binds tighter than ||, so this means showNotify together with either a headup
                // launch or a check code other than A3. Example: check code A3 launched from
                // anywhere but headup posts nothing.
                if ((from.equals(
                        "headup",
                        ignoreCase = true
                    ) && showNotify) || "A3" != checkCode && showNotify
                ) {
                    // An empty list posts the scanning notification; a non-empty or null list
                    // posts the result notification.
                    if (list != null) {
                        if (list!!.size < 1) {
                            runStartNotification()
                        } else {
                            runResultLogNotification()
                        }
                    } else {
                        runResultLogNotification()
                    }
                }
            }
            .setNegativeButton(getString(getResourceId(applicationContext, "string", "mv_no"))) { dialog, which -> stdialog?.dismiss() }
            .create()
        if (!isFinishing) {
            stdialog?.show()
        }
    }

    /**
     * Always removes the result notification 123456. It then returns early when isFgOrBg is true,
     * or when the check code is A3 and the launch was not from headup. Otherwise, with
     * notifications on, the scanning notification is posted instead. Example: isFgOrBg false, a
     * check code other than A3 and showNotify true post the scanning notification.
     */
    private fun cancelResultNotification() {
        NotificationUtil.cancelNotification(applicationContext, 123456)
        if ("A3" == checkCode && !from.equals(
                "headup",
                ignoreCase = true
            ) || isFgOrBg
        ) return
        if (showNotify) {
            runStartNotification()
        }
    }

    /**
     * Posts the result notification under id 123456 after cancelling the scanning notification
     * 12345, so the two take each other's place; runStartNotification does the reverse. Tapping it
     * reopens this activity with isFgOrBg false plus the current check code and scan_phishing.
     */
    private fun runResultLogNotification() {
        val title =
            getString(getResourceId(applicationContext, "string", "mv_scan_detect_malware"))
        val app_name = getString(getResourceId(applicationContext, "string", "mv_app_name"))
        val ticker =
            getString(getResourceId(applicationContext, "string", "mv_scan_detect_malware"))

        val intent = Intent(this, ResultLogActivity::class.java)
        intent.putExtra("check_code", checkCode)
        intent.putExtra("isFgOrBg", false)
        intent.putExtra("scan_phishing", scanPhishing)
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance at the top of its task. NEW_TASK
        // allows the launch to start from outside an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)

        // Request code 0 with FLAG_UPDATE_CURRENT makes a later call replace the extras of the
        // matching pending intent. Both notifications use request code 0, but they target
        // different activities, so their pending intents stay distinct.
        val pIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationUtil.createNotification(
            applicationContext,
            pIntent,
            app_name,
            title,
            ticker,
            getResourceId(applicationContext, "drawable", "mvaccine_noti_decover_mt"),
            notifyClearable, showBadge, true, false
        )
        mNotificationManager = (getSystemService(NOTIFICATION_SERVICE)) as NotificationManager
        mNotificationManager?.cancel(12345)

        mNotificationManager?.notify(123456, notification)
        // The notification is posted first. A missing notification permission is then reported as
        // 1300, on top of any result already sent.
        if (!CommonUtil.checkNotiPermission(applicationContext)) {
            VLog.d(LOG_TAG, "Requires Allow Notifications permission!!")
            sendResultValue(1300)
        }
        startService(Intent(applicationContext, RemoveNotificationService::class.java))
    }

    /**
     * Builds the scanning notification. Tapping it opens BackgroundScanActivity with every scan
     * flag copied from this launch and fromNotify set to true.
     */
    private fun runStartNotification() {
        val title = getString(getResourceId(applicationContext, "string", "mv_mVaccineScanning"))
        val app_name = getString(getResourceId(applicationContext, "string", "mv_app_name"))
        val ticker = getString(getResourceId(applicationContext, "string", "mv_mVaccineScanning"))
        val intent = Intent(this, BackgroundScanActivity::class.java)
        intent.putExtra("check_code", checkCode)
        intent.putExtra("isFgOrBg", false)
        intent.putExtra("show_update", showUpdate)
        intent.putExtra("update_pattern", updatePattern)
        intent.putExtra("update_engine", updateEngine)
        intent.putExtra("scan_rooting", scanRooting)
        intent.putExtra("scan_phishing", scanPhishing)
        intent.putExtra("target_type", isChecktargetType)
        intent.putExtra("scan_package", scanPackage)
        intent.putExtra("show_license", showLicense)
        intent.putExtra("show_badge", showBadge)
        intent.putExtra("show_rooting", showRooting)
        intent.putExtra("rootingyesorno", rootingYesOrNo)
        intent.putExtra("rootingyes", rootingYes)
        intent.putExtra("fromNotify", true)
        intent.putExtra("show_about", showAbout)
        intent.putExtra("show_notify", showNotify)
        intent.putExtra("show_result", showResult)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationUtil.createNotification(
            applicationContext, pIntent, app_name, title, ticker,
            getResourceId(applicationContext, "drawable", "mvaccine_noti_loading_mt"),
            notifyClearable, showBadge, false, false
        )
        mNotificationManager = (getSystemService(NOTIFICATION_SERVICE)) as NotificationManager
        // Posted under 12345 while the result notification 123456 is removed, so at most one of
        // the two is shown.
        mNotificationManager?.notify(12345, notification)
        mNotificationManager?.cancel(123456)
        if (!CommonUtil.checkNotiPermission(applicationContext)) {
            VLog.d(LOG_TAG, "Requires Allow Notifications permission!!")
            sendResultValue(1300)
        }
        startService(Intent(applicationContext, RemoveNotificationService::class.java))
        // With auto clear on, both notifications are removed right after posting.
        if (notifyAutoClear) {
            mNotificationManager?.cancel(12345)
            mNotificationManager?.cancel(123456)
        }
    }

    /**
     * Every call reaches MvcManager, but setResult keeps only the last code set before finish. For
     * example, onCreate and onResume can each send 1000 for the same empty list.
     */
    private fun sendResultValue(result: Int) {
        MvcManager.getInstance().onScanResult(result)
        setResult(result)
    }

    /**
     * Reads rows straight from src, which is the activity's list by reference. Because getCount
     * and getItem are overridden, the ArrayAdapter base storage stays empty and unused.
     */
    inner class ListAdapter(
        var mContext: Context,
        var layout: Int,
        var src: ArrayList<Map<String, String>>
    ) :
        ArrayAdapter<Any>(mContext, layout) {
        private var inflater: LayoutInflater =
            mContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            return src.size
        }

        /**
         * The cast lets a row write its check mark into the shared map.
         */
        override fun getItem(position: Int): MutableMap<String, String> {
            return src[position] as MutableMap<String, String>
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Rows are drawn into views that may be recycled. Every view lookup goes by resource name
         * through getResourceId.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                convertView = inflater.inflate(layout, parent, false)
            }
            val v = getItem(position)
            try {
                val iv: ImageView =
                    convertView!!.findViewById(getResourceId(context, "id", "smartmedicImageIcon"))
                val pkgname = v["packageName"]
                // Maps codes 0, 1 and 2 to type labels; any other value is shown as stored, so 7
                // stays 7.
                var typeStr = v["malware_type"]
                if (typeStr != null) {
                    typeStr = when (typeStr) {
                        "0" -> "Malware"
                        "1" -> "VoicePhishing"
                        "2" -> "DualEngine Malware"
                        else -> typeStr
                    }
                }
                val scanType = v["scanType"]
                VLog.d(LOG_TAG, "scanType -> $scanType")
                // PA rows name an installed package and show its icon and label. ST rows hold a
                // file path that is read with getPackageArchiveInfo. Rows of any other scan type
                // only get the check control.
                if ("PA" == scanType) {
                    if (!pkgname.isNullOrEmpty()) {
                        // If the package is not installed this call throws; the catch below logs
                        // it, and the rest of this row keeps whatever the view showed before.
                        val info = context.packageManager.getPackageInfo(pkgname, 0)
                        val appInfo = info.applicationInfo
                        if (appInfo != null) {
                            iv.setImageDrawable(appInfo.loadIcon(context.packageManager))
                            val tvAppName =
                                convertView.findViewById<TextView>(getResourceId(context, "id", "smartmedicTextAppName"))
                            // Rows are numbered from 1.
                            tvAppName.text =
                                (position + 1).toString() + ". " + appInfo.loadLabel(context.packageManager)
                        }
                    }
                    val tvScanType =
                        convertView.findViewById<ImageView>(getResourceId(context, "id", "smartmedicImageScanType"))
                    tvScanType.setBackgroundResource(getResourceId(context, "drawable", "scan_type_package"))

                    val tvAppSize: TextView = convertView.findViewById(
                        getResourceId(
                            context, "id",
                            "smartmedicTextAppSize"
                        )
                    )
                    val virusname = v["virusName"]
                    if (!virusname.isNullOrEmpty()) {
                        VLog.d(LOG_TAG, "virusNameTmp :$virusname")
                        val virusnameTmp = convertVirusName(virusname)
                        tvAppSize.text = (context.getString(
                            getResourceId(
                                context,
                                "string",
                                "mv_malware_name"
                            )
                        ) + virusnameTmp)
                    }
                    if (!pkgname.isNullOrEmpty()) {
                        val tvPkgname = convertView.findViewById<TextView>(
                            getResourceId(
                                context, "id",
                                "smartmedicTextPkgname"
                            )
                        )
                        // Non-breaking spaces keep the TextView from wrapping inside the name.
                        val pkgnameTmp = pkgname.replace(" ", "\u00A0")
                        val packageNameStr = getResourceId(context, "string", "mv_package_name")
                        // The result of getResourceId is checked against 0 before use, with a
                        // fixed Korean prefix as the fallback.
                        if (packageNameStr != 0) tvPkgname.text =
                            (context.getString(packageNameStr) + pkgnameTmp) else tvPkgname.text =
                            ("패키지명 : $pkgnameTmp")
                    }
                    val tvMalType =
                        convertView.findViewById<TextView>(getResourceId(context, "id", "smartmedicTextMalType"))
                    val malwareTypeStr = typeStr?.replace(" ", "\u00A0")
                    val malwareType = getResourceId(context, "string", "mv_malware_type")
                    if (malwareType != 0) tvMalType.text =
                        (context.getString(malwareType) + malwareTypeStr) else tvMalType.text =
                        ("악성코드 타입 : $malwareTypeStr")
                } else if ("ST" == scanType) {
                    if (!pkgname.isNullOrEmpty()) {
                        // Here packageName holds an archive path. The icon is taken from that file
                        // only when it parses as a package and a virus name is present.
                        val packageInfo = context.packageManager.getPackageArchiveInfo(pkgname, 0)
                        var virusname = v["virusName"]
                        if (virusname != null) {
                            val virusnameTmp = convertVirusName(virusname)
                            virusname = virusnameTmp
                            if (packageInfo != null) {
                                val appInfo = packageInfo.applicationInfo
                                if (appInfo != null) {
                                    iv.setImageDrawable(appInfo.loadIcon(context.packageManager))
                                }
                            }
                            val tvAppName = convertView!!.findViewById<TextView>(
                                getResourceId(
                                    context, "id",
                                    "smartmedicTextAppName"
                                )
                            )
                            // For file rows the title is the converted virus name, not an app
                            // label.
                            tvAppName.text = ((position + 1).toString() + ". " + virusnameTmp)
                        }

                        val tvAppSize = convertView.findViewById<TextView>(
                            getResourceId(
                                context, "id",
                                "smartmedicTextAppSize"
                            )
                        )
                        tvAppSize.text = (context.getString(
                            getResourceId(
                                context,
                                "string",
                                "mv_malware_name"
                            )
                        ) + virusname)
                        val tvPkgname =
                            convertView.findViewById<TextView>(getResourceId(context, "id", "smartmedicTextPkgname"))
                        val packageNameStr = getResourceId(context, "string", "mv_path")
                        if (packageNameStr != 0) tvPkgname.text =
                            (context.getString(packageNameStr) + pkgname) else tvPkgname.text =
                            ("패키지명 : $pkgname")
                    }
                    val tvMalType =
                        convertView!!.findViewById<TextView>(getResourceId(context, "id", "smartmedicTextMalType"))
                    // File rows always show the fixed type File.
                    val itemInfoTmp = "File"
                    val maltypeName = getResourceId(context, "string", "mv_malware_type")
                    if (maltypeName != 0) tvMalType.text =
                        (context.getString(maltypeName) + itemInfoTmp) else tvMalType.text =
                        ("악성코드 타입 : $itemInfoTmp")
                }
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
            // The tag carries the position, so the listener reads the right row even in a recycled
            // view. An ImageButton toggles the mark on each click, and every bind resets the row
            // to N, so a row redrawn after scrolling comes back unchecked. A CheckBox only writes
            // its state when that state changes.
            val b = convertView!!.findViewById<View>(getResourceId(context, "id", "smartmedicButtonCheck"))
            if (b is ImageButton) {
                b.tag = position
                b.setOnClickListener { v ->
                    val position = v.tag as Int
                    val m = getItem(position)
                    m["check"] = if ("Y" != m["check"]) "Y" else "N"
                    v.isSelected = "Y" == m["check"]
                }
                v["check"] = "N"
                b.isSelected = "Y" == v["check"]
            } else if (b is CheckBox) {
                b.tag = position
                b.setOnCheckedChangeListener { v, checked ->
                    val position = v.tag as Int
                    val m = getItem(position)
                    m["check"] = (if (checked) "Y" else "N")
                }
            }
            return convertView
        }
    }
}
