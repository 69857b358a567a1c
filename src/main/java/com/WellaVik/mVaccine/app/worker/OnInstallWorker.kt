/*
 * Runs a malware scan of one package as a WorkManager job and reports the outcome to MvcManager.
 * doWork checks notification permission, copies the job's input flags into fields and hands the
 * package to MVaccineScanner along with a ScanHandler on the main looper. The scanner's reply
 * reaches handleMessage later, on the main thread. That method reads the stored flags, re-reads
 * the detection list from DBManager, reports a result code and opens the detection screen when the
 * list is not empty. Both paths end in stopWorker.
 */
package com.WellaVik.mVaccine.app.worker

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message

import androidx.work.ForegroundInfo
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.WellaVik.mVaccine.app.MvcManager
import com.WellaVik.mVaccine.app.util.DetectedUtil
import com.WellaVik.mVaccine.app.util.NotificationUtil
import com.WellaVik.mVaccine.option.MVaccineScanOption
import com.WellaVik.mVaccine.scan.MVaccineScanner
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil
import com.WellaVik.mVaccine.util.DBManager
import com.WellaVik.mVaccine.util.MVaccineUtil
import com.solrelia.smartmedic.VLog
import com.solrelia.smartmedic.core.Constants

@SuppressLint("RestrictedApi") // ListenableWorker class
class OnInstallWorker @SuppressLint("RestrictedApi") constructor(
    context: Context,
    workerParams: WorkerParameters) : Worker(context, workerParams) {

    /**
     * Defaults match the ones doWork uses when an input key is missing; doWork fills these fields
     * and handleMessage reads them later, so they carry the job's options to the main-thread
     * callback.
     */
    private var useDualEngine = false
    private var scanPhishing = true
    private var showBadge = false
    private var notifyClearable = false
    private var showResult = true

    private var mHandler: ScanHandler? = null

    class ScanHandler(worker: OnInstallWorker, looper: Looper) : Handler(looper) {
        /**
         * Held strongly so the worker stays alive until the scanner's message is delivered.
         */
        private val mWorker = worker

        override fun handleMessage(msg: Message) {
            mWorker.handleMessage(msg)
        }
    }
    /**
     * Created during construction so doWork can hand it to the scanner; because it uses the main
     * looper, handleMessage runs on the main thread and not on the worker thread.
     */
    init {
        mHandler = ScanHandler(this, Looper.getMainLooper())
    }

    private fun handleMessage(msg: Message) {
        // Only message code 97 is handled; any other code is ignored and does not stop the worker.
        when(msg.what) {
            97 -> {
                val workerContext = applicationContext
                val pm = workerContext.packageManager

                // With scanPhishing the full vList is checked, otherwise only malwareList; either
                // list goes through renewalVList with the package manager before its entries are
                // counted.
                val list = if(scanPhishing) {
                    DBManager.getInstance(workerContext).renewalVList(pm, DBManager.getInstance(workerContext).vList)
                } else {
                    DBManager.getInstance(workerContext).renewalVList(pm, DBManager.getInstance(workerContext).malwareList)
                }

                // Both branches report 1000 and differ only in the detection screen: an empty list
                // reports and stops, while a list with one entry also launches DetectedUtil with
                // the flags below.
                if (list.size < 1) {
                    // 악성코드가 없을경우
                    MvcManager.getInstance().onScanResult(1000)
                } else {
                    // 악성코드가 있을경우
                    val intent = Intent()
                    // The intent carries the options this job started with, so the detection
                    // screen uses the same badge, clearable and result settings.
                    intent.putExtra("check_code", "A3")
                    intent.putExtra("scan_phishing", scanPhishing)
                    intent.putExtra("show_badge", showBadge)
                    intent.putExtra("notifyClearable", notifyClearable)
                    intent.putExtra("show_result", showResult)
                    intent.putExtra("isDetectedShow", true)

                    MvcManager.getInstance().onScanResult(1000)
                    DetectedUtil.show(workerContext, intent)
                }

                stopWorker()
            }
        }
    }

    /**
     * The scan runs on the worker thread and reports back through the handler, so the outcome
     * reaches MvcManager rather than the returned Result.
     */
    override fun doWork(): Result {
        // Without notification permission the scan is skipped and 1300 is reported instead.
        val allowNoti = CommonUtil.checkNotiPermission(applicationContext)

        if(!allowNoti) {
            VLog.d(LOG_TAG, "Requires Allow Notifications permission!!")
            MvcManager.getInstance().onScanResult(1300)
        } else {

            // Constants.debug is process-wide state, so this assignment affects any other code
            // that reads it.
            Constants.debug = inputData.getBoolean("debug", false)
            val packageName = inputData.getString("packageName") ?: ""

            useDualEngine = inputData.getBoolean("useDualEngine", false)
            scanPhishing = inputData.getBoolean("scan_phishing", true)
            showBadge = inputData.getBoolean("show_badge", false)
            notifyClearable = inputData.getBoolean("notifyClearable", false)
            showResult = inputData.getBoolean("show_result", true)

            // System packages are not scanned, so no result code is reported for them.
            if (!MVaccineUtil.isSystemApp(applicationContext.packageManager, packageName)) {
                // Only useDualEngine, scanPhishing and notifyClearable reach the scanner;
                // showBadge and showResult are used only in handleMessage.
                val option = MVaccineScanOption(
                    useDualEngine = useDualEngine,
                    scanPhishing = scanPhishing,
                    notifyClearable = notifyClearable
                )

                val handler = mHandler ?: ScanHandler(this, Looper.getMainLooper())
                MVaccineScanner(applicationContext, option, handler).scanPackage(packageName)
            }
        }

        stopWorker()

        // Returned on every path, including a missing permission and a system package.
        return Result.success()
    }

    @SuppressLint("RestrictedApi")
    private fun createForegroundInfo(): ForegroundInfo {
        val workerContext = applicationContext // Worker context를 가져옴.

        val title = workerContext.getString(
            MVaccineUtil.getResourceId(
                workerContext,
                "string",
                "mv_realtime_title"
            )
        )
        val message = workerContext.getString(
            MVaccineUtil.getResourceId(
                workerContext,
                "string",
                "mv_realtime_message"
            )
        )

        val icon = MVaccineUtil.getResourceId(workerContext, "drawable", "mvaccine_noti_loading_mt")
        val notification = NotificationUtil.createNotification(workerContext, null, title, message, message,
            icon, true,
            false,
            false,
            false)

        // A foreground service type is passed only above API 33; both branches use the same
        // notification id.
        return if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            ForegroundInfo(
                13233, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE
            )
        } else {
            ForegroundInfo(13233, notification)
        }
    }

    @SuppressLint("RestrictedApi")
    private fun stopWorker() {
        // Tries a public no-argument stop() first; if that lookup or call throws, it tries a
        // stop(int) overload with 0. If both fail, the error is only logged and is not passed to
        // the caller.
        try {
            try {
                val stop = this.javaClass.getMethod("stop")
                stop.invoke(this)
            } catch (e: Exception) {
                val stop = this.javaClass.getMethod("stop", Integer.TYPE)
                stop.invoke(this, 0)
            }
        } catch(e: Exception) {

            VLog.e(LOG_TAG, "error : " + e.message)
        }
    }

    companion object {
        private val LOG_TAG = OnInstallWorker::class.java.simpleName
    }
}
