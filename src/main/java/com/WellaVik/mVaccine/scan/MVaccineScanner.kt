/*
 * Runs malware scans of installed packages and of APK files on external storage through the
 * scanning-engine singleton. It reports progress and results to the caller's Handler as numbered
 * messages and records detections in the virus-list database. The constructor copies the scan
 * option into fields, decides whether the dual engine is used and pushes engine settings to the
 * singleton. scanAll and startQuickScan both take the shared companion lock, initialise the native
 * layer, run updates, run the rooting check and optionally the remote-control check, then scan
 * packages. The rooting check can park the scanning thread until setRootFlag or stopScan changes
 * rootFlag. startQuickScan first replays cached per-package results, then rescans only packages
 * whose cache no longer matches the current engine, pattern and dex hash.
 */
package com.WellaVik.mVaccine.scan

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log

import com.WellaVik.mVaccine.option.MVaccineScanOption
import com.WellaVik.mVaccine.option.MVaccineUpdateOption
import com.WellaVik.mVaccine.option.RemoteScanOption
import com.WellaVik.mVaccine.option.RootingScanOption
import com.WellaVik.mVaccine.update.MVaccineUpdater
import com.WellaVik.mVaccine.util.DBManager
import com.WellaVik.mVaccine.util.MVaccineDBHelper
import com.WellaVik.mVaccine.util.MVaccineUtil
import com.dalleria.license.RSLicenseChecker
import com.solrelia.smartmedic.OnScanListener
import com.solrelia.smartmedic.SmartMedic
import com.solrelia.smartmedic.VLog
import com.solrelia.smartmedic.core.SmartMedicJni
import com.solrelia.smartmedic.core.SmartMedicScannerImpl
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl
import com.solrelia.smartmedic.core.Util

import java.io.File
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock

class MVaccineScanner @JvmOverloads constructor(
    private val mContext: Context,
    private val option: MVaccineScanOption,
    private val mHandler: Handler,
    private val dbManager: MVaccineDBHelper = DBManager.getInstance(mContext)
) {

    /**
     * Number of packages or files handled in the current pass. progressData turns it into a
     * percentage of totalCount.
     */
    private var checkCount = 0
    private var checkPath: String? = null
    private var initDualEngine = false
    /**
     * Holds one of the ROOT_FLAG_* constants. Each scan sets it to HOLDING, and the rooting wait
     * loop polls it every 500 ms until setRootFlag or stopScan moves it on.
     */
    private var rootFlag = 0
    /**
     * Millisecond timestamp taken just before package scanning. progressData reports whole seconds
     * elapsed since this value.
     */
    private var startTime = 0L
    private var totalCount = 0
    /**
     * While this is false, setRslOptions returns at once and the license file is never read.
     */
    private var useRSLiense = false
    private var virusCount = 0
    /**
     * Counts detections whose name contains "avd:". These are also counted in virusCount, so the
     * value never exceeds it.
     */
    private var virusDualCount = 0
    /**
     * Either "A" or "R", chosen in init from option.targetType and handed to the engine.
     */
    private var targetType = "A"
    private var dualEngineBackground = true
    private var vSo = true
    private var updatePattern = true
    private var updateEngine = true
    private var updateDualEngine = true
    private var checkNetwork = true
    private var dualEngineUpdateUrlType = 1
    /**
     * First rooting-related package name reported by RootingScanner. It is appended after "@" in
     * the rooting message bundle.
     */
    private var detectedResult: String? = ""
    /**
     * A var because setRslOptions can switch it off when the license options do not include
     * rooting scans.
     */
    private var scanRooting: Boolean
    private val scanPhishing: Boolean
    private val scanPackage: Boolean
    private val isChecktargetType: Boolean
    private var rootingExitApp: Boolean
    private var rootingYesOrNo: Boolean
    private var rootingYes: Boolean
    private var useDualEngine: Boolean
    private val useBlackAppCheck: Boolean
    /**
     * Delay in seconds. It is clamped in init and used by checkRoot both for the JNI setting and
     * for scheduling message 20.
     */
    private var rootingDelayExitTime: Int
    private val rootingInternalCheck: Int
    private val checkRemoteDetect: Boolean
    private var updateUrl: String?
    private var dualEngineUpdateUrl: String?

    init {
        // Options are copied once here, so changing the option object after construction has no
        // effect on this scanner.
        scanRooting = option.scanRooting
        scanPhishing = option.scanPhishing
        scanPackage = option.scanPackage
        isChecktargetType = option.targetType
        rootingExitApp = option.rootingExitApp
        rootingYesOrNo = option.rootingYesorno
        rootingYes = option.rootingYes
        useDualEngine = option.useDualEngine
        useBlackAppCheck = option.useBlackappCheck
        rootingDelayExitTime = option.rootingDelayTime
        rootingInternalCheck = option.rootingInternalCheck
        checkRemoteDetect = option.checkRemoteDetect
        updatePattern = option.updatePattern
        updateEngine = option.updateEngine
        checkNetwork = option.checkNetwork
        updateUrl = option.updateUrl
        updateDualEngine = option.updateDualEngine
        dualEngineUpdateUrl = option.dualEngineUpdateUrl
        dualEngineUpdateUrlType = option.dualEngineUpdateUrlType
        dualEngineBackground = option.dualEngineBackground
        vSo = option.vSo

        // Delay values of 1 and 2 are raised to 3
        if (1 <= rootingDelayExitTime && rootingDelayExitTime < 3) rootingDelayExitTime = 3

        // On a 64-bit build the dual engine is forced off whatever the option says. This happens
        // before the engine singleton is told, so setUseDualEngine and initDualEngine only ever
        // see the final value.
        val is64bit = Util.is64bit(mContext)
        VLog.d(LOG_TAG, "is64bit : " + is64bit)
        if (is64bit) {
            useDualEngine = false
            VLog.d(LOG_TAG, "arm64 lib exist")
        }
        SmartMedicScannerImpl.getInstance(mContext).setUseDualEngine(useDualEngine)
        if (useDualEngine) {
            SmartMedicScannerImpl.getInstance(mContext).initDualEngine()
            // Records that the dual engine was set up, so releaseScan knows to destroy it exactly
            // once.
            initDualEngine = true
        }
        VLog.d(LOG_TAG, "scanRooting : " + scanRooting)
        VLog.d(LOG_TAG, "rootingInternalCheck; : " + rootingInternalCheck)
        VLog.d(LOG_TAG, "scanPackage : " + scanPackage)
        VLog.d(LOG_TAG, "scanPhishing : " + scanPhishing)
        VLog.d(LOG_TAG, "isChecktargetType : " + isChecktargetType)
        VLog.d(LOG_TAG, "useBlackAppCheck : " + useBlackAppCheck)
        VLog.d(LOG_TAG, "v_so : " + vSo)


        // When rooting scans are on but no reaction mode was chosen, yes-or-no becomes the
        // default. checkRoot only runs the rooting scanner if at least one of the three modes is
        // true.
        if (scanRooting && !rootingExitApp && !rootingYesOrNo && !rootingYes) {
            rootingYesOrNo = true
        }

        // An option value of true maps to "R" and false maps to "A"; the engine receives the
        // result right after.
        targetType = when (isChecktargetType) {
            true -> "R"
            false -> "A"
        }
        SmartMedicScannerImpl.getInstance(mContext).setTargetType(targetType)
    }

    /**
     * Blocks the calling thread through sleeps, updates and scanning. It returns false only when
     * the native library did not load. It returns true otherwise, including when the rooting wait
     * ends with ROOT_FLAG_TERMINATE.
     */
    fun scanAll(): Boolean {
        val result: Boolean

        VLog.d(LOG_TAG, "startScan")

        try {
            // The lock lives in the companion object, so scans from every instance are serialised.
            // The finally block unlocks only if this thread still holds it, because stopScan may
            // already have released it.
            scanLock.lock()
            // Set before checkRoot so that, when rooting is found, the wait loop below parks until
            // the client answers.
            rootFlag = ROOT_FLAG_HOLDING
            SmartMedic.vSo = vSo

            // An initialisation failure is only logged. Whether scanning proceeds is decided
            // solely by SmartMedicJni.loaded.
            try {
                //initInternal을 실행하여 SmartMedicJni.loded 상태를 업데이트 한다.
                SmartMedic.initInternal(mContext)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
            VLog.d(LOG_TAG, "SmartMedicJni.loaded : " + SmartMedicJni.loaded)

            if (SmartMedicJni.loaded) {
                // Message 12 is sent before the license options are applied. Message 11 follows
                // one second later, just before updating.
                mHandler.sendEmptyMessage(12)
                setRslOptions()
                VLog.d(LOG_TAG, "--------MainThread  0. ")

                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    VLog.e(LOG_TAG, "error : " + e.message)
                }
                mHandler.sendEmptyMessage(11)

                // The dual-engine update is requested only when both the option and useDualEngine
                // allow it; useDualEngine may have been forced false on 64-bit.
                val mvaccineUpdateOption = MVaccineUpdateOption(
                    updateUrl, updatePattern,
                    updateEngine,
                    updateDualEngine && useDualEngine,
                    dualEngineUpdateUrl, dualEngineUpdateUrlType,
                    checkNetwork
                )
                val updater = MVaccineUpdater(mContext, mvaccineUpdateOption, mHandler)
                updater.updateAll()

                // checkRoot returns true both when rooting is found and when DB verification
                // fails. The loop then waits while rootFlag stays HOLDING. KEEP_SCANNING, or any
                // other value that is not TERMINATE, breaks out and scanning continues. TERMINATE
                // returns true without scanning.
                if (checkRoot()) {
                    while (rootFlag != ROOT_FLAG_TERMINATE) {
                        if (rootFlag != ROOT_FLAG_HOLDING) {
                            break
                        }
                        try {
                            Thread.sleep(500)
                        } catch (e: Exception) {
                            VLog.e(LOG_TAG, "error : " + e.message)
                        }

                    }
                    if (rootFlag == ROOT_FLAG_TERMINATE) {
                        return true
                    }
                } else {
                    rootFlag = ROOT_FLAG_KEEP_SCANNING
                }


                VLog.d(LOG_TAG, "--------MainThread  3. ")

                if (checkRemoteDetect) {
                    checkRemote()
                }

                // Replaces any listener previously set on the singleton. From here on, engine
                // callbacks update this instance's counters.
                SmartMedicScannerImpl.getInstance(mContext).listener = object : OnScanListener {

                    // Defaults to "PA", so an end callback arriving before any start callback is
                    // still treated as a package scan.
                    var scanType = "PA" //기본값

                    // Resets every counter for the new pass and takes totalCount from the engine.
                    // The progress bundle is always built, but message 0 is sent only for scan
                    // type "PA".
                    override fun OnScanStart(scanType: String, count: Int) {
                        this.scanType = scanType
                        this@MVaccineScanner.totalCount = count
                        checkCount = 0
                        virusCount = 0
                        virusDualCount = 0
                        checkPath = null

                        val msg = mHandler.obtainMessage()
                        msg.data = progressData()

                        if (scanType == "PA") {
                            msg.what = 0
                            mHandler.sendMessage(msg)
                        }
                    }

                    override fun OnScanRooting(isRooting: Boolean) {
                        mHandler.sendEmptyMessage(2)
                    }

                    // checkCount is incremented before the system-app check. System apps therefore
                    // advance progress, but they send no progress message of their own.
                    override fun OnScanPackage(packageName: String, virusName: String) {
                        checkPath = packageName
                        checkCount++

                        val pm = mContext.packageManager

                        if (MVaccineUtil.isSystemApp(pm, packageName)) {
                            return
                        }

                        VLog.d(LOG_TAG, "OnScanPacakge : $packageName($virusName)")

                        if (virusName.isNotEmpty()) {
                            // Case-insensitive match against one whitelisted detection name. Such
                            // a hit is not counted, not stored and sends no progress message.
                            if (virusName.lowercase(Locale.ROOT).contains("Exploit.CVE-2015-2426.Gen".lowercase(
                                    Locale.ROOT
                                ))) {
                                VLog.d(LOG_TAG, "white list : $packageName($virusName)")
                                return
                            }

                            virusCount++
                            if (virusName.contains("avd:")) virusDualCount++

                            if (!dbManager.checkVList(packageName))
                                // Inserted only when the package is not already listed, so
                                // repeated detections across scans do not add duplicate rows.
                                dbManager.insertVList("PA", packageName, virusName, "N")
                        }

                        val msg = mHandler.obtainMessage()
                        msg.what = 0
                        msg.data = progressData()
                        mHandler.sendMessage(msg)
                    }

                    // Pausing the engine at the end is what the dual-engine background loop below
                    // reacts to.
                    override fun OnScanEnd(datetime: String) {
                        if (scanType == "PA") {
                            mHandler.sendEmptyMessage(97)
                        }

                        SmartMedicScannerImpl.getInstance(mContext).pauseScan()
                    }
                }
                // Message 5 tells the client that package scanning is switched off for this run.
                if (!scanPackage) {
                    mHandler.sendEmptyMessage(5)
                }

                startTime = System.currentTimeMillis()
                VLog.d(LOG_TAG, "startTime:$startTime")

                if (scanPackage) {
                    if (useDualEngine) {
                        SmartMedicScannerImpl.getInstance(mContext).scanPackageDualEngine()

                        // In background mode this loop keeps the call alive while the engine
                        // reports paused. It wakes every 500 ms and resumes the engine if it is
                        // still paused.
                        if (dualEngineBackground) {
                            while (SmartMedicScannerImpl.getInstance(mContext).isPaused) {
                                try {
                                    Thread.sleep(500)
                                } catch (e: InterruptedException) {
                                    VLog.e(LOG_TAG, "error : " + e.message)
                                }

                                if (SmartMedicScannerImpl.getInstance(mContext).isPaused)
                                    SmartMedicScannerImpl.getInstance(mContext).resumeScan()
                            }
                        }
                    } else {
                        SmartMedicScannerImpl.getInstance(mContext).scanPackage()
                    }
                }

                VLog.d(LOG_TAG, "--------MainThread  4. ")
            } else {
                mHandler.sendEmptyMessage(101)
                return false
            }

            result = true
        } finally {
            if (scanLock.isHeldByCurrentThread) {
                scanLock.unlock()
            }
        }

        return result
    }

    /**
     * isFullMode only controls the replay throttling. It returns false when the native library did
     * not load or the user stops during the replay, and true otherwise. Any Throwable releases the
     * lock and dual engine and is rethrown, after sending message 97 if a new detection was
     * already stored.
     */
    fun startQuickScan(isFullMode: Boolean): Boolean {

        // Set when any malware package is newly added to the virus list; message 97 is sent then.
        var denoted = false
        VLog.d(LOG_TAG, "startScan")

        try {
            scanLock.lock()
            rootFlag = ROOT_FLAG_HOLDING
            SmartMedic.vSo = vSo

            try {
                //initInternal을 실행하여 SmartMedicJni.loded 상태를 업데이트 한다.
                SmartMedic.initInternal(mContext)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
            VLog.d(LOG_TAG, "SmartMedicJni.loaded : " + SmartMedicJni.loaded)

            if (SmartMedicJni.loaded) {
                VLog.d(LOG_TAG, "--------MainThread  0. ")


                VLog.d(LOG_TAG, "--------MainThread  3. ")


                // Unlike scanAll's listener, OnScanPackage here does not touch checkCount, because
                // the replay loop counts packages itself. OnScanEnd here also does not pause the
                // engine.
                SmartMedicScannerImpl.getInstance(mContext).listener = object : OnScanListener {

                    var scanType = "PA" //기본값

                    override fun OnScanStart(scanType: String, count: Int) {
                        this.scanType = scanType
                        this@MVaccineScanner.totalCount = count
                        checkCount = 0
                        virusCount = 0
                        virusDualCount = 0
                        checkPath = null

                        // Only the "PA" pass publishes its reset counters; other scan types reset
                        // silently.
                        if (scanType == "PA") {
                            val msg = mHandler.obtainMessage()
                            msg.data = progressData()
                            msg.what = 0
                            mHandler.sendMessage(msg)
                        }
                    }

                    override fun OnScanRooting(isRooting: Boolean) {
                        mHandler.sendEmptyMessage(2)
                    }

                    override fun OnScanPackage(packageName: String, virusName: String) {

                        val pm = mContext.packageManager

                        if (MVaccineUtil.isSystemApp(pm, packageName)) {
                            return
                        }

                        VLog.d(LOG_TAG, "OnScanPacakge : $packageName($virusName)")

                        if (virusName.isNotEmpty()) {
                            if (virusName.lowercase(Locale.ROOT).contains("Exploit.CVE-2015-2426.Gen".lowercase(
                                    Locale.ROOT
                                ))) {
                                VLog.d(LOG_TAG, "white list : $packageName($virusName)")
                                return
                            }

                            virusCount++
                            if (virusName.contains("avd:")) virusDualCount++

                            if (!dbManager.checkVList(packageName))
                                dbManager.insertVList("PA", packageName, virusName, "N")
                        }

                        // Progress for cached detections is sent here. The replay loop then sends
                        // its own progress message for the same package, so a detected package
                        // produces two.
                        if (scanType == "PA") {
                            val msg = mHandler.obtainMessage()
                            msg.what = 0
                            msg.data = progressData()
                            mHandler.sendMessage(msg)
                        }

                    }

                    override fun OnScanEnd(datetime: String) {
                        if (scanType == "PA") {
                            mHandler.sendEmptyMessage(97)
                        }
                    }
                }
                if (!scanPackage) {
                    mHandler.sendEmptyMessage(5)
                }

                startTime = System.currentTimeMillis()
                VLog.d(LOG_TAG, "startTime:$startTime")

                // The updater is built now, but updateAll runs only after the cached replay. That
                // ordering lets the client see cached results before any network work.
                val mvaccineUpdateOption = MVaccineUpdateOption(
                    updateUrl, updatePattern,
                    updateEngine,
                    updateDualEngine && useDualEngine,
                    dualEngineUpdateUrl, dualEngineUpdateUrlType,
                    checkNetwork
                )
                val updater = MVaccineUpdater(mContext, mvaccineUpdateOption, mHandler)

                // A pattern-version mismatch wipes both the cache files and the virus list. The
                // replay then finds no cache, and the second pass rescans every non-system
                // package.
                if (!SmartMedicUpdaterImpl.getInstance(mContext).isMatchPatterVersion()) {
                    // Drop cached scan results and the stored virus list
                    MVaccineUtil.deleteScanResult(mContext)
                    dbManager.deleteVList()
                }



                if (scanPackage) {
                    // Starts the engine's quick scan before the cached results are replayed
                    // through the listener.
                    SmartMedicScannerImpl.getInstance(mContext).quickScan()

                    // Replay cached scan results of the installed packages
                    val pm = mContext.packageManager
                    // The ApplicationInfoFlags overload is used only when both the device and the
                    // app's target SDK are at least API 33. Otherwise the deprecated int overload
                    // is used.
                    val packages = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                        && mContext.applicationInfo.targetSdkVersion >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        pm.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0L))
                    } else {
                        @Suppress("DEPRECATION")
                        pm.getInstalledApplications(0)
                    }


                    // Calling the listener directly resets the counters and sets totalCount to the
                    // number of installed applications, system apps included.
                    SmartMedicScannerImpl.getInstance(mContext).listener?.OnScanStart("PA", packages.size);

                    var isStampCheck = false

                    for (items in packages) {
                        try {

                            checkPath = items.packageName;
                            checkCount++

                            val perProgressUI = (checkCount.toFloat() / this@MVaccineScanner.totalCount.toFloat() * 100).toInt()

                            // In full mode, reaching 5% within 50 ms of the start turns on throttling
                            if(perProgressUI == 5 && !isStampCheck && isFullMode) {
                                // Example: with 200 packages, checkCount 10 gives exactly 5
                                // percent. If this happens within 50 ms of startTime, isStampCheck
                                // stays on for the rest of the loop. Packages 10 through 200 then
                                // each sleep 1 ms, adding at least about 191 ms.
                                val startTimestamp = System.currentTimeMillis()
                                val interval = startTimestamp - this@MVaccineScanner.startTime;
                                VLog.d(LOG_TAG, "CURRENT : $startTimestamp - START_TIME : ${this@MVaccineScanner.startTime} = $interval")
                                if(interval < 50L) {
                                    VLog.d(LOG_TAG, "interval is UNDER 50L")
                                    isStampCheck = true;
                                }
                            }

                            // The hash of the package names the per-package cache file read here
                            // and written in the second pass.
                            val sha256 = MVaccineUtil.sha256(mContext, items.packageName)
                            val cacheDataMap = MVaccineUtil.readScanResult(mContext, sha256, items.packageName)

                            if (cacheDataMap == null) {
                                val msg = mHandler.obtainMessage()
                                msg.data = progressData()
                                msg.what = 0
                                mHandler.sendMessage(msg)
                            } else {
                                // A cached entry with no malware name falls back to the
                                // application's name from ApplicationInfo.
                                val cacheDetectedValue = cacheDataMap["malwareName"] ?: items.name

                                // Only cached "Y" results are replayed through OnScanPackage,
                                // which counts them and adds them to the virus list. Clean or
                                // missing entries only advance progress.
                                if("Y" == cacheDataMap["isMalware"]) {
                                    SmartMedicScannerImpl.getInstance(mContext).listener?.OnScanPackage(items.packageName, cacheDetectedValue);
                                }

                                val msg = mHandler.obtainMessage()
                                msg.data = progressData()
                                msg.what = 0
                                mHandler.sendMessage(msg)
                            }

                            // Throttle the replay when progress came too fast
                            if(isStampCheck) {
                                Thread.sleep(1) ;
                            }

                        } catch (e: NoSuchAlgorithmException) {
                            VLog.e(LOG_TAG, "error : " + e.message)
                        } catch (e: java.lang.NullPointerException) {
                            VLog.e(LOG_TAG, "error : " + e.message)
                        }

                        // While the engine is paused, the loop checks every second and leaves
                        // early on a stop request. A stop releases the lock and dual engine and
                        // returns false before OnScanEnd, so message 97 is not sent for the
                        // replay.
                        while (SmartMedicScannerImpl.getInstance(mContext).isPaused) {
                            try {
                                Thread.sleep(1000)
                                if (SmartMedicScannerImpl.getInstance(mContext).isStopScan) {
                                    break
                                }
                            } catch (e: Exception) {
                                VLog.e(LOG_TAG, "error : " + e.message)
                            }

                        }
                        if (SmartMedicScannerImpl.getInstance(mContext).isStopScan) {
                            releaseScan()

                            return false
                        }

                    }
                    // scanned all packages. Notify to client end .
                    SmartMedicScannerImpl.getInstance(mContext).listener?.OnScanEnd("");

                    VLog.d(LOG_TAG, "--------MainThread  4. ")
                }

                // After the replay, the same update and rooting sequence as scanAll runs, only
                // later in the flow.
                mHandler.sendEmptyMessage(12)
                setRslOptions()
                VLog.d(LOG_TAG, "--------MainThread  0. ")
                updater.updateAll()


                // The versions are read after updateAll, so fresh cache entries record the
                // versions the rescan actually used.
                val localEngineVersion = SmartMedicUpdaterImpl.getInstance(mContext).localEngineVersion
                val dualEngineVersion = SmartMedicUpdaterImpl.getInstance(mContext).dualEngineVersion
                val localPatternVersion = SmartMedicUpdaterImpl.getInstance(mContext).localPatternVersion
                val dualEngineDate = SmartMedicUpdaterImpl.getInstance(mContext).dualEngineDate

                // This is the same rooting wait as scanAll. On TERMINATE it also releases the lock
                // and dual engine before returning true.
                if (!checkRoot()) {
                    rootFlag = ROOT_FLAG_KEEP_SCANNING
                } else {
                    while (rootFlag != ROOT_FLAG_TERMINATE) {
                        if (rootFlag != ROOT_FLAG_HOLDING) {
                            break
                        }

                        try {
                            Thread.sleep(500)
                        } catch (e: Exception) {
                            VLog.e(LOG_TAG, "error : " + e.message)
                        }

                    }

                    if (rootFlag == ROOT_FLAG_TERMINATE) {
                        releaseScan()
                        return true
                    }
                }


                VLog.d(LOG_TAG, "--------MainThread  3. ")

                if (checkRemoteDetect) {
                    checkRemote()
                }

                if (scanPackage) {
                    val pm = mContext.packageManager
                    var currentIdx = 0
                    val packages = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                        && mContext.applicationInfo.targetSdkVersion >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        pm.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0L))
                    } else {
                        @Suppress("DEPRECATION")
                        pm.getInstalledApplications(0)
                    }

                    // Second pass: system apps are skipped. Every other package is rescanned
                    // unless its cache entry is still valid.
                    for (items in packages) {

                        currentIdx += 1

                        VLog.d(LOG_TAG, "==================idx = " + currentIdx)

                        val isSystemApp = MVaccineUtil.isSystemApp(mContext.packageManager, items.packageName)
                        if (isSystemApp) continue

                        try {

                            val sha256 = MVaccineUtil.sha256(mContext, items.packageName)
                            VLog.d(LOG_TAG, "fileName = " + sha256)

                            var resultDataMap = MVaccineUtil.readScanResult(mContext, sha256, items.packageName)
                            VLog.d(LOG_TAG, "cacheDataMap = " + resultDataMap)

                            //cache date가 spec와 아래 값이 모두 일치하면 재검사 하지 않는다.
                            val dexCrcHash = MVaccineUtil.getCrcHash(items.sourceDir, items.packageName)
                            // The cache is reused only if all five fields match. Any engine or
                            // pattern update, or a change in the app's dex CRC, forces a rescan.
                            var isMatchCacheDataSpec = false
                            if (null != resultDataMap) {
                                isMatchCacheDataSpec = (dexCrcHash == resultDataMap["dexHash"]
                                        && localEngineVersion == resultDataMap["engineVersion"]
                                        && dualEngineVersion == resultDataMap["dualEngineVersion"]
                                        && localPatternVersion == resultDataMap["patternVersion"]
                                        && dualEngineDate == resultDataMap["dualEngineDate"])
                            }

                            if (resultDataMap == null || !isMatchCacheDataSpec) {


                                if (null != resultDataMap) {
                                    if ("Y" == resultDataMap["isMalware"]) {
                                        //revmoce data
                                        dbManager.deleteVirusByPkgname(items.packageName)
                                    }
                                }
                                // See scan for the shape of the result. A clean result may carry
                                // no isMalware key at all, and it is then treated as not malicious
                                // below.
                                resultDataMap = scan(items.packageName)
                                resultDataMap["fileName"] = if(sha256 is String) sha256 else ""
                                resultDataMap!!["packageName"] = items.packageName
                                resultDataMap["engineVersion"] = localEngineVersion
                                resultDataMap["dualEngineVersion"] = dualEngineVersion
                                resultDataMap["patternVersion"] = localPatternVersion
                                resultDataMap["dualEngineDate"] = dualEngineDate
                                resultDataMap["dexHash"] = dexCrcHash
                                // Written back so that the next quick scan can replay this result
                                // without calling the engine.
                                MVaccineUtil.writeScanResult(mContext, resultDataMap)
                            }

                            // denoted becomes true only for packages newly added to the virus
                            // list. Packages already listed do not trigger message 97.
                            if ("Y" == resultDataMap!!["isMalware"]) {
                                if (!dbManager.checkVList(items.packageName)) {
                                    denoted = true
                                    dbManager.insertVList("PA", items.packageName, resultDataMap["malwareName"] ?: "", "N")
                                }
                            }

                        } catch (e: NoSuchAlgorithmException) {
                            VLog.e(LOG_TAG, "error : " + e.message)
                        } catch (e: java.lang.NullPointerException) {
                            VLog.e(LOG_TAG, "error : " + e.message)
                        }

                    }

                }
                // The lock and dual engine are released before message 97, so the client is
                // notified only after scanning resources are freed.
                releaseScan()
                if(denoted) {
                    mHandler.sendEmptyMessage(97);
                }
                return true
            } else {
                mHandler.sendEmptyMessage(101)
                releaseScan()
                return false
            }

        } catch (e: Throwable) {
            releaseScan()
            if (denoted) {
                mHandler.sendEmptyMessage(97)
            }
            throw e
        }
    }

    /**
     * The lock is unlocked only by the thread holding it, so calling this after stopScan is
     * harmless. Clearing initDualEngine keeps the dual engine from being destroyed twice.
     */
    private fun releaseScan() {
        if (scanLock.isHeldByCurrentThread) {
            scanLock.unlock()
        }

        if (useDualEngine && initDualEngine) {
            SmartMedicScannerImpl.getInstance(mContext).destoryDualEngine()
            initDualEngine = false
        }
    }

    /**
     * Scans one package synchronously without taking scanLock. An empty violation name means
     * clean. A hit is stored unless already listed, and message 97 is then sent.
     */
    fun scanPackage(packageName: String) {
        try {
            SmartMedic.initInternal(mContext)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : " + e.message)
        }

        if (SmartMedicJni.loaded) {
            VLog.d(LOG_TAG, "SmartMedicJni is loaded")

            val violationName = SmartMedicScannerImpl.getInstance(mContext).scanPackage(packageName)

            if (violationName != "") {
                VLog.d(LOG_TAG, "virusName : $violationName")

                if (!dbManager.checkVList(packageName))
                    dbManager.insertVList("PA", packageName, violationName, "N")

                mHandler.sendEmptyMessage(97)
            }
        }
    }

    /**
     * Example: a system package is never scanned, so the name stays "" and an empty map is
     * returned. A null from the engine gives isMalware "N" with malwareName "null". Any other
     * non-empty name gives "Y" with that name.
     */
    private fun scan(pkgName: String): MutableMap<String, String> {
        val pm = mContext.applicationContext.packageManager
        var violationName: String? = ""
        val data: MutableMap<String, String> = mutableMapOf<String, String>()

        if (!MVaccineUtil.isSystemApp(pm, pkgName)) {
            violationName = SmartMedicScannerImpl.getInstance(mContext).scanPackageByService(pkgName)
        }

        if(violationName == null) {
            data["isMalware"] = "N"
            data["malwareName"] = "null"
            return data
        }

        if (violationName != "") {
            data["isMalware"] = "Y"
            data["malwareName"] = violationName
            return data
        }

        return data
    }

    fun resumeScan() {
        SmartMedicScannerImpl.getInstance(mContext).resumeScan()
        VLog.d(LOG_TAG, "resumeScan")
    }

    /**
     * Delegates to the engine; the replay loop in startQuickScan waits on isPaused until the
     * engine resumes.
     */
    fun resumeQuickScan() {
        SmartMedicScannerImpl.getInstance(mContext).resumeQuickScan()
        VLog.d(LOG_TAG, "resumeQuickScan")
    }

    /**
     * Pausing is observed by the wait loops in scanAll's dual-engine path and in startQuickScan's
     * replay.
     */
    fun pauseScan() {
        SmartMedicScannerImpl.getInstance(mContext).pauseScan()
        VLog.d(LOG_TAG, "pauseScan : " + SmartMedicScannerImpl.getInstance(mContext).isPaused)
    }

    /**
     * Setting TERMINATE ends any rooting wait. The unlock applies only when called on the scanning
     * thread itself; from another thread the scanning thread releases the lock in its own exit
     * paths.
     */
    fun stopScan() {
        SmartMedicScannerImpl.getInstance(mContext).stopScan()
        rootFlag = ROOT_FLAG_TERMINATE
        if (scanLock.isHeldByCurrentThread) {
            scanLock.unlock()
        }
        VLog.d(LOG_TAG, "stopScan :  " + SmartMedicScannerImpl.getInstance(mContext).isStopScan)
    }

    /**
     * Used by the client to answer a rooting prompt: KEEP_SCANNING lets the waiting scan continue,
     * and TERMINATE ends it.
     */
    fun setRootFlag(rootFlag: Int) {
        this.rootFlag = rootFlag
    }

    /**
     * Returns true when DB verification fails (after sending message 92) or when the rooting
     * scanner reports a positive result. Either case puts the caller into the rooting wait. It
     * returns false otherwise, including when rooting scans are off.
     */
    private fun checkRoot(): Boolean {
        val dbVerify = SmartMedic.verifyDBfile(mContext, true)
        if (!dbVerify) {
            mHandler.sendEmptyMessage(92)
            return true
        }
        VLog.d(LOG_TAG, "--------checkRoot")

        if (scanRooting) {
            if (rootingExitApp || rootingYesOrNo || rootingYes) {
                mHandler.sendEmptyMessage(15)
                // Pushes the internal-check and delay settings into the JNI layer before
                // RootingScanner runs.
                SmartMedicJni.checkSUFile = rootingInternalCheck
                SmartMedicJni.rootingDelayExitTime = rootingDelayExitTime
                val mvaccineRootingScanOption = RootingScanOption(rootingInternalCheck, rootingDelayExitTime, useBlackAppCheck)
                val rootingScanResult = RootingScanner(mContext, mvaccineRootingScanOption).checkRooting()
                var resultValue = rootingScanResult.result
                val rootingApkList = rootingScanResult.detectedPackage

                if(!rootingApkList[0].isNullOrBlank()) {
                    detectedResult = rootingApkList[0]
                    VLog.d(LOG_TAG, "rooting result value : $detectedResult")
                }

                // A null or non-numeric result counts as 0, which means no rooting was found.
                if (resultValue?.toIntOrNull() ?: 0 > 0) {
                    val msg = mHandler.obtainMessage()
                    val bundle = Bundle()
                    // The bundle carries "result@package". For example, result 3 with an empty
                    // detectedResult gives "3@".
                    bundle.putString("detectedResult", "$resultValue@$detectedResult")
                    msg.data = bundle

                    if (rootingDelayExitTime > 0) {
                        // Notify 4 seconds before the delayed exit
                        val notifyDelay = if (rootingDelayExitTime < 4) 0 else rootingDelayExitTime - 4

                        mHandler.sendEmptyMessageDelayed(20, (notifyDelay * 1000).toLong())
                    }

                    // Results 3 and 4 have their own codes and take precedence. Otherwise the code
                    // follows the first mode that is set, in the order exit, yes-or-no, yes.
                    if (resultValue?.toIntOrNull() == 3) {
                        msg.what = 94
                    } else if (resultValue?.toIntOrNull() == 4) {
                        msg.what = 93
                    } else if (rootingExitApp) {
                        msg.what = 98
                    } else if (rootingYesOrNo) {
                        msg.what = 96
                    } else if (rootingYes) {
                        msg.what = 95
                    }
                    mHandler.sendMessage(msg)
                    return true
                }
            }
        }

        return false
    }


    /**
     * Runs the remote-control scanner once. Any findings are sent as message 200 with their string
     * form in "detectedResult".
     */
    private fun checkRemote(): Boolean {
        val remoteScanOption = RemoteScanOption()
        val remoteScanResult = RemoteScanner(mContext, remoteScanOption).checkRemoteDetect()

        if (remoteScanResult.isNotEmpty()) {
            VLog.d(LOG_TAG, "Remote Control conntection Detected : $remoteScanResult")
            val msg = mHandler.obtainMessage()

            val bundle = Bundle()
            bundle.putString("detectedResult", remoteScanResult.toString())
            msg.data = bundle
            msg.what = 200
            mHandler.sendMessage(msg)

            return true
        }
        return false
    }


    /**
     * Its only possible effect is turning off scanRooting when the license options lack
     * "SCANROOTING". It runs before checkRoot, so the change applies to the current scan. A
     * missing file, failed license check or empty options leave everything unchanged.
     */
    private fun setRslOptions() {
        if (!useRSLiense) return

        VLog.d(LOG_TAG, "setRslOptions()")

        try {
            val rslPath = mContext.filesDir.absolutePath + "/" + Util.getSiteID() + ".rsl"
            val fp = File(rslPath)
            if (fp.exists()) {
                val rsLicenseChecker = RSLicenseChecker.getInstance(mContext)
                val rslString = MVaccineUtil.convertStreamToString(fp)

                if (rsLicenseChecker.checkLicenseData(rslString) < 0) return
                if (!rsLicenseChecker.doubleCheckLicense()) return

                val opt = rsLicenseChecker.schema_Options
                VLog.d(LOG_TAG, "RSL Options : $opt")

                if (opt.isNotEmpty()) {
                    if (scanRooting && !opt.uppercase(Locale.getDefault()).contains("SCANROOTING"))
                        scanRooting = false
                }
            }
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : " + e.message)
        }

    }


    /**
     * Progress is an integer percentage. For example, 37 of 150 gives 3700 / 150 = 24. It stays 0
     * until the first item is counted.
     */
    private fun progressData(): Bundle {
        var progress = 0
        val currentTime = System.currentTimeMillis()
        val currentTimeInterval = ((currentTime - startTime) / 1000).toInt()

        if (checkCount > 0)
            progress = checkCount * 100 / totalCount

        val bundle = Bundle()
        bundle.putString("checkPath", checkPath)
        bundle.putInt("totalCount", totalCount)
        bundle.putInt("checkCount", checkCount)
        bundle.putInt("virusCount", virusCount)
        bundle.putInt("virusDualCount", virusDualCount)
        bundle.putInt("progress", progress)
        bundle.putInt("currentTimeInterval", currentTimeInterval)

        return bundle
    }

    /**
     * Scans every file listed under external storage without taking scanLock. Each file counts
     * towards progress and sends a progress message before any scan. Only files with the "apk"
     * extension are scanned by path. Message 97 is sent after the loop whenever the list was
     * non-empty, with or without detections.
     */
    fun scanExternalStorage() {
        try {
            SmartMedic.initInternal(mContext)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : " + e.message)
        }

        if (SmartMedicJni.loaded) {
            VLog.d(LOG_TAG, "SmartMedicJni is loaded")

            val env = Environment.getExternalStorageDirectory()
            val listFiles = MVaccineUtil.getListFiles(env)

            if (listFiles.isNotEmpty()) {
                totalCount = listFiles.size
                checkCount = 0
                val msg = mHandler.obtainMessage()
                msg.what = 0
                msg.data = progressData()
                mHandler.sendMessage(msg)

                for (f in listFiles) {
                    checkCount++
                    checkPath = f.absolutePath

                    val progressMsg = mHandler.obtainMessage()
                    progressMsg.what = 0
                    progressMsg.data = progressData()
                    mHandler.sendMessage(progressMsg)

                    val fileName = f.name
                    val ext = MVaccineUtil.getExtension(fileName)

                    if (ext == "apk") {
                        try {
                            val packageInfo = mContext.packageManager.getPackageArchiveInfo(f.absolutePath, 0)
                            // A file the package manager cannot parse as an archive is skipped.
                            val pkgName = packageInfo?.packageName ?: continue
                            VLog.d(LOG_TAG, "File Pkg : " + pkgName + ", Path : " + f.absolutePath)

                            val res = SmartMedicScannerImpl.getInstance(mContext).scanPackageByPath(pkgName, f.absolutePath)
                            if (res.isNotEmpty()) {
                                Log.d(LOG_TAG, "Detected :  $res")

                                virusCount++
                                if (res.contains("avd:")) virusDualCount++

                                if (!dbManager.checkVList(f.absolutePath))
                                    // Storage detections are keyed by file path with type "ST",
                                    // unlike package detections, which use "PA" and the package
                                    // name.
                                    dbManager.insertVList("ST", f.absolutePath, res, "N")
                            }

                        } catch (e: java.lang.NullPointerException) {
                            Log.d(LOG_TAG,"unknown package name ")
                        }
                    }
                }

                mHandler.sendEmptyMessage(97)
            }
        }
    }

    /**
     * The ROOT_FLAG_* values are the states the rooting wait loops compare against.
     */
    companion object {
        const val ROOT_FLAG_HOLDING = 0
        const val ROOT_FLAG_KEEP_SCANNING = 1
        const val ROOT_FLAG_TERMINATE = 2

        private val LOG_TAG = "MVaccineScanner"

        /**
         * Shared by every scanner instance, so only one full or quick scan runs at a time across
         * the process.
         */
        val scanLock = ReentrantLock()
    }
}
