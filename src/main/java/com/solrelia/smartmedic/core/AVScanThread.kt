/*
 * Runs a malware scan on a background thread using the Bitdefender offline SDK and posts results
 * to a Handler. init must come first: it initializes the SDK with a license read from the database
 * path and starts a pool of MAX_THREAD worker threads. run either queues each installed package
 * (or only running ones) onto a free worker, or scans .apk files on external storage directly on
 * this thread. It then polls until every worker is idle and sends a final status message. Each
 * message carries a Bundle in obj holding a total "count", a "message" with "percentage", or the
 * final "status".
 */
package com.solrelia.smartmedic.core

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import com.bitdefender.antimalware.BDOfflineAVException
import com.bitdefender.antimalware.BDOfflineAVSDK
import com.bitdefender.antimalware.BDOfflineAVScanner
import com.solrelia.smartmedic.VLog
import java.io.File
import java.util.Locale

@Suppress("DEPRECATION")
class AVScanThread(private val handler: Handler, private val context: Activity) :
    Thread() {
    /**
     * Set under lock by abortScan and checked between packages and on entering each directory. run
     * resets it to false, so only an abort made after the thread starts takes effect.
     */
    private var m_abortScan: Boolean = false
    private val avSDK: BDOfflineAVSDK? = null
    /**
     * Slots stay null until init fills them with started workers.
     */
    var threadpool: Array<BDScanThread?> = arrayOfNulls(Companion.MAX_THREAD)
    private var m_target = Companion.SCAN_ALL_PACKAGES // 1(default) => scan installed packages, 2 => scan running packages, other => scan .apk files on external storage

    /**
     * Returns true only when every slot is non-null and its worker reports 0 from getcount(). A
     * null slot makes it false.
     */
    fun is_scan_complete(): Boolean {
        var i = 0
        while (i < Companion.MAX_THREAD) {
            if (threadpool[i] == null || threadpool[i]!!.getcount() != 0)
                return false
            i++
        }

        return true
    }

    @Throws(BDOfflineAVException::class, UnsatisfiedLinkError::class)
    fun init(context: Context, dbpath: String, tmppath: String) {
        BDOfflineAVSDK()
        // The license is read from dbpath + "lic/", so dbpath needs a trailing separator; for
        // example, "/data/db/" gives "/data/db/lic/".
        BDOfflineAVSDK.init(context, dbpath, tmppath, Util.getLocalBDLic(dbpath  + "lic/"))

        // Starts all 100 workers up front; they sit idle until addjob hands them work.
        var i = 0
        while (i < Companion.MAX_THREAD) {
            threadpool[i] = BDScanThread()
            threadpool[i]?.start()
            i++
        }
    }

    // 1 - Scan all installed packages;
    // 2 - Scan all running packages;
    // any other value - Scan .apk files on external storage.
    fun setTarget(target: Int) {
        m_target = target
    }

    /**
     * Raises the flag first so the loops stop queuing new items, then asks the SDK to stop scans
     * already running. SDK errors here are only logged.
     */
    fun abortScan() {
        synchronized(this) { m_abortScan = true }
        try {
            BDOfflineAVSDK.stopActiveScans()
        } catch (e: BDOfflineAVException) {
            VLog.e(Companion.LOG_TAG, "error : " + e.message)
        }
    }

    /**
     * Scans one file synchronously on the calling thread. SDK result 1 means clean, 2 detected, 3
     * suspected, and anything else unknown. For example, result 2 with threat type 4 and name N
     * gives "Detected spyware: N". The dir label is prefixed and index is sent as "percentage".
     */
    private fun scanFile(path: String, dir: String, index: Int) {
        var result = ""
        try {
            val scanner = BDOfflineAVSDK.createScanner()
            val scan_result: Int = scanner.scanFile(path, 0)
            result = when (scan_result) {
                1 -> "Clean"
                2, 3 -> {
                    val info: StringBuilder = StringBuilder()
                    info.append(if (scan_result == 2) "Detected " else "Suspected ")
                    when (scanner.getThreatType()) {
                        2 -> info.append("adware: ")
                        3 -> info.append("dialer: ")
                        4 -> info.append("spyware: ")
                        5 -> info.append("potentially malicious app: ")
                        else -> info.append("malware: ")
                    }
                    info.append(scanner.getThreatName())
                    info.toString()
                }
                else -> "Unknown/error"
            }
        } catch (e: BDOfflineAVException) {
            // An SDK error still produces a message, carrying the error code in place of a
            // verdict.
            result = "failed: error " + e.code
        }
        result = dir + ": " + result
        val msg: Message = Message()
        val data: Bundle = Bundle()
        data.putString("message", result)
        data.putInt("percentage", index)
        msg.obj = data
        handler.sendMessage(msg)
    }

    /**
     * Creates a fresh scanner for each file and hands it to a worker. If scanner creation fails,
     * the error is logged and that file gets no message.
     */
    private fun scanFileThread(path: String, dir: String, index: Int) {
        try {
            val scanner = BDOfflineAVSDK.createScanner()
            addjob(path, scanner, dir, index)
        } catch (e: BDOfflineAVException) {
            VLog.e(Companion.LOG_TAG, "error : " + e.message)
        }

    }

    /**
     * Gives the job to the first slot whose worker reports 0 pending jobs. If none is free, it
     * sleeps 100 ms and rescans the pool, so this call blocks until a worker frees up. Null slots
     * never match, because the safe call yields null, not 0.
     */
    private fun addjob(path: String, scanner: BDOfflineAVScanner, dir: String, index: Int) {
        while (true) {
            var i = 0
            while (i < Companion.MAX_THREAD) {
                if (threadpool[i]?.getcount() == 0) {
                    threadpool[i]?.addjob(path, scanner, dir, index, handler)
                    VLog.d("scan", "thread : $i $dir")
                    return
                }
                i++
            }

            try {
                sleep(100)
            } catch (e: InterruptedException) {
                VLog.e(Companion.LOG_TAG, "error : " + e.message)
            }

        }
    }

    private fun scanPackages() {

        var apkList: MutableList<ApplicationInfo>
        // The flags overload is used only when both the device and this app's target SDK are 33 or
        // higher.
        if (Build.VERSION.SDK_INT >= 33 && context.applicationInfo.targetSdkVersion >= 33) {
            apkList = context.packageManager.getInstalledApplications(
                PackageManager.ApplicationInfoFlags.of(0)
            )
        } else {
            apkList = context.packageManager.getInstalledApplications(0)
        }

        // Keeps only apps whose package name appears in some running process's pkgList.
        if (m_target == Companion.SCAN_RUNNING_PACKAGES) {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val procList: List<ActivityManager.RunningAppProcessInfo> = am.getRunningAppProcesses()
            var i = 0
            while (i < apkList.size) {
                val PackageName: String = apkList[i].packageName
                var found = false
                for (pi in procList) {
                    for (pn in pi.pkgList)
                        if (pn == PackageName) {
                            found = true
                            break
                        }
                }
                if (!found) {
                    // Stepping i back before the removal cancels the i++ below, so the element
                    // shifted into slot i is checked next.
                    apkList.removeAt(i--)
                }
                i++
            }
        }
        // The total count is posted before any per-package message.
        val totalapks: Int = apkList.size
        var msg: Message = Message()
        val total_data: Bundle = Bundle()
        total_data.putInt("count", totalapks)
        msg.obj = total_data
        handler.sendMessage(msg)

        for (i in apkList.withIndex()) {
            // Jobs already handed to workers keep running after an abort.
            if (m_abortScan)
                break
            // With 4 apps this gives 25, 50, 75 and 100. With no apps the loop body never runs, so
            // there is no division by zero.
            val c: Int = (i.index + 1) * 100 / totalapks

            val dir: String = i.value.publicSourceDir
            scanFileThread(dir, "Scanning " + i.value.packageName, c)
        }

    }

    @Throws(Exception::class)
    private fun testScanAborted() {
        synchronized(this) {
            if (m_abortScan)
                throw Exception()
        }
    }

    /**
     * Walks directories depth-first. A directory whose listFiles returns null, such as an
     * unreadable one, is skipped.
     */
    private fun scanDirectory(dir: File?) {
        testScanAborted()
        if (dir == null) {
            return
        }
        val files = dir.listFiles()
        if (files == null) {
            return
        }
        for (file in files) {
            if (file.isDirectory) {
                scanDirectory(file.absoluteFile)
            } else if (file.isFile) {
                // The match is case-insensitive, so ".APK" files are scanned too.
                if (!file.name.lowercase(Locale.getDefault())
                        .endsWith(".apk")
                ) {
                    continue
                }
                // Files here are scanned inline rather than through the pool, and "percentage" is
                // always 1.
                scanFile(file.absolutePath, "Scanning file " + file.absolutePath, 1)
            }
        }
    }

    private fun scanSDcard() {
        try {
            val sdcard = Environment.getExternalStorageDirectory()
            scanDirectory(sdcard)
        } catch (e: Exception) {
            VLog.e(Companion.LOG_TAG, "error : " + e.message)
        }
    }

    override fun run() {
        m_abortScan = false
        when (m_target) {
            Companion.SCAN_ALL_PACKAGES, Companion.SCAN_RUNNING_PACKAGES -> scanPackages()
            else -> scanSDcard()
        }

        // Waits, polling every 100 ms, until every worker is idle before sending the final status.
        while (true) {
            if (is_scan_complete())
                break
            try {
                sleep(100)
            } catch (e: InterruptedException) {
                VLog.e(Companion.LOG_TAG, "error : " + e.message)
            }

        }

        val msg: Message = Message()
        val data: Bundle = Bundle()
        data.putString("status", "scan")
        msg.obj = data
        handler.sendMessage(msg)
    }

    /**
     * MAX_THREAD sets the worker pool size, and the SCAN_ constants are the values accepted by
     * setTarget.
     */
    companion object {
        const val MAX_THREAD = 100
        private val LOG_TAG: String = "AVScanThread"
        const val SCAN_ALL_PACKAGES: Int=1
        const val SCAN_RUNNING_PACKAGES: Int=2
        const val SCAN_SDCARD_PACKAGES: Int=3
    }
}
