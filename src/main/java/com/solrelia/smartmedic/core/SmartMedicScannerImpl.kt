/*
 * Runs the device's malware checks: a native rooting check, a native scan of installed packages,
 * and an optional second engine from BDOfflineAVSDK for packages the native engine finds clean.
 * One-off calls (scanPackage with a name, scanPackageByPath, scanPackageByService) return a
 * verdict string directly: "" when clean and a finding otherwise, with a native "white" verdict
 * turned into "". Full package scans run inside SmartMedicJni and report back through the callback
 * set up in init, which forwards totals, per-package verdicts and the end of the run to listener.
 * The scanning, paused, stopScan and scanType flags tie these callbacks to the stop, pause and
 * resume calls; initDualEngine must succeed before any second-engine scan runs.
 */
package com.solrelia.smartmedic.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.bitdefender.antimalware.BDOfflineAVException
import com.bitdefender.antimalware.BDOfflineAVSDK
import com.bitdefender.antimalware.BDOfflineAVScanner
import com.bitdefender.antimalware.BDOfflineUpdater
import com.solrelia.smartmedic.OnScanListener
import com.solrelia.smartmedic.SmartMedicScanner
import com.solrelia.smartmedic.VLog

class SmartMedicScannerImpl(private val mContext: Context) : SmartMedicScanner {


    /**
     * Selects which native checkAll overload scanPackageInternal uses. TARGET_TYPE_ALL calls
     * checkAll(), and any other value, including the default TARGET_TYPE_RUN, calls
     * checkAll(false, true).
     */
    private var targetType = TARGET_TYPE_RUN
    override var listener: OnScanListener? = null

    override fun setTargetType(value: String) {
        targetType = value
    }

    /**
     * Per-run switch read by the native callback's code 2 branch. scanPackageDualEngine sets it
     * and scanPackage() clears it, while scanAll leaves it unchanged. useDualEngine is the
     * caller's setting and gates every second-engine path.
     */
    private var dualEngine = false
    private var useDualEngine = false

    override fun setUseDualEngine(useDualEngine: Boolean) {
        this.useDualEngine = useDualEngine
    }

    /**
     * Monitor for pause handling: setPaused changes the flag while holding it, so notifyAll is
     * legal there.
     */
    private val lock =  java.lang.Object()
    private var totalCount = 0
    private var checkCount = 0
    private var virusCount = 0
    private var virusDualCount = 0

    private val ROOTING_RESULT_MESSAGE_COUNT = 2

    private var checkPath = ""
    private lateinit var updater: BDOfflineUpdater

    private var updateUrlType = 1

    private var scanning = false

    override val isScanning: Boolean get() {
        return scanning
    }

    fun setScanning(value: Boolean) {
        scanning = value
    }

    private var paused = false

    override val isPaused: Boolean get() {
        return paused
    }

    /**
     * Clearing the pause wakes any thread blocked in lock.wait(); setting it wakes nobody.
     */
    fun setPaused(value: Boolean) {
        synchronized(lock) {
            paused = value
            if (paused == false) {
                try {
                    lock.notifyAll()
                }catch (ex: Exception)
                {
                    VLog.e(LOG_TAG,"error : " + ex.message)
                }
            }
        }
    }

    private var stopScan = false

    override val isStopScan: Boolean get() {
        return stopScan
    }

    fun setStopScan(value: Boolean) {
        stopScan = value
    }

    private var scanType : String? = null
    fun setScanType(value: String?)
    {
        scanType = value
    }

    private var startTime = 0
    /**
     * Empty message array passed to the native rooting check by the overloads that take no message
     * array.
     */
    private var rootResultMessage = arrayOf<String>()

    /**
     * Retries a positive result: after the first check, up to three more checks run 500 ms apart,
     * and the first "0" is returned. For example, "2", then "2", then "0" returns "0" after about
     * one second. If no retry gives "0", the last result is returned. The result must parse as an
     * Int.
     */
    override fun scanRooting(appCheck : Boolean): String {
        var res = scanRootingInternal(appCheck, rootResultMessage)
        if (res?.toInt()!! > 0) {
            for (i in 0..2) {
                try {
                    Thread.sleep(500)
                } catch (ex: InterruptedException) {
                    VLog.e(LOG_TAG,"error : " + ex.message)
                }
                res = scanRootingInternal(appCheck, rootResultMessage);
                if (res?.toInt()!! == 0) {
                    return res
                }
            }
        }
        return res
    }

    /**
     * Same retry rule as the overload above, but the caller's message array is passed to each
     * native check.
     */
    override fun scanRooting(appCheck : Boolean , message: Array<String>): String {
        var res = scanRootingInternal(appCheck, message)
        if (res?.toInt()!! > 0) {
            for (i in 0..2) {
                try {
                    Thread.sleep(500)
                } catch (ex: InterruptedException) {
                    VLog.e(LOG_TAG,"error : " + ex.message)
                }
                res = scanRootingInternal(appCheck, message)
                if (res?.toInt()!! == 0) {
                    return res
                }
            }
        }
        return res
    }

    /**
     * Returns true when the native rooting check gives anything other than "0".
     */
    override fun scanRooting(): Boolean {
        return scanRootingInternal()
    }

    override fun scanPackage(packageName : String): String {
        return scanPackageInternal(packageName)
    }

    override fun scanPackageByService(packageName: String): String {
        return scanPackageInternalByService(packageName)
    }

    /**
     * Clearing dualEngine makes the callback report native verdicts only, even when useDualEngine
     * is on.
     */
    override fun scanPackage() {
        dualEngine = false
        setScanning(true)
        setScanType(SCAN_TYPE_PACKAGE)
        scanPackageInternal()
    }

    /**
     * Checks one file for a package through the native engine. A "white" verdict becomes "". A
     * clean "" result is rescanned by the second engine only when useDualEngine is set and the SDK
     * was initialised. A null second-engine result or an exception leaves "".
     */
    override fun scanPackageByPath(packageName : String ,filePath: String): String {
        var data = SmartMedicJni.getInstance(mContext).checkFile(packageName,filePath)
        VLog.d("mVaccine","scanPackageInternal data " + data)
        if ("white" == data) {
            return ""
        }

        if (!useDualEngine) {
            return data
        }

        if ("" == data) {

                VLog.d("SmartMedic", "try bd " + filePath)

                // When the SDK is not initialised, the native clean result "" is returned
                // unchanged.
                if (isDualEngineInited) {
                    try {
                        //BD
                        data = BDOfflineAVSDK.scanFile(filePath) ?: "" // null: nothing found
                    } catch (e: Exception) {
                        VLog.e(LOG_TAG,"error : " + e.message )
                    }
                    if (data !== "error" ) {
                        VLog.d("SmartMedic", data)
                    }
                }
        }

        return data

    }

    /**
     * Fixed 100 slots that addjob and isScanComplete walk. Only non-null slots take part.
     */
    private var threadpool = Array<BDScanThread?>(100, { _ -> null })
    /**
     * Returns "error" if the SDK was never initialised. Otherwise it maps the scanner's result: 1
     * gives "", 2 gives "Detected …", 3 gives "Suspected …", and other codes give "Unknown/error".
     * For example, result 3 with threatType 4 gives "Suspected spyware: " followed by the threat
     * name. An SDK exception gives "failed: error" plus its code.
     */
    fun scanFileDualEngine(filePath: String): String?{
        VLog.d("SmartMedic", "try bd " + filePath)
        var data = "error"
        if (isDualEngineInited) {
            try {
                val scanner = BDOfflineAVSDK.createScanner()
                val result = scanner.scanFile(filePath, 0)
                when (result) {
                    1 -> data = ""
                    2, 3 -> {
                        var tmp = ""
                        if (result == 2) {
                            tmp = "Detected "
                        } else {
                            tmp = "Suspected "
                        }
                        tmp += when (scanner.threatType) {
                            2 -> "adware: "
                            3 -> "dialer: "
                            4 -> "spyware: "
                            5 -> "potentially malicious app: "
                            else -> "malware: "
                        }
                        tmp += scanner.getThreatName()
                        data = tmp
                    }
                    else -> {
                        data = "Unknown/error"
                    }
                }
            } catch (e: BDOfflineAVException) {
                VLog.e(LOG_TAG,"error : " + e.message )
                data = "failed: error " + e.code
            }
            if (data !== "error" ) {
                VLog.d("SmartMedic", data)
            }
        }
        return data
    }

    private fun scanFileThread(file: String,name: String,percent: Int) {
    try {
        val scanner = BDOfflineAVSDK.createScanner()
        addjob(file,scanner,name,percent)
    } catch (e: BDOfflineAVException) {
        VLog.e(LOG_TAG,"error : " + e.message )
    }
}

    /**
     * Blocks the caller until some existing slot reports a count of 0. It hands the job to the
     * first such slot, then returns. When no slot is free, it sleeps 100 ms and scans all 100
     * slots again.
     */
    private fun addjob(file: String,scanner: BDOfflineAVScanner,name: String,percent: Int) {

        while ( true ) {
            for (i in 0 until 100) {
                var thread = threadpool[i]
                if (thread != null && thread.getcount() == 0 ) {
                    thread.addjob(file,scanner,name,percent,listener)
                    VLog.d("SmartMedic", "thread : $i $name")
                    return
                }
            }
            try{
                Thread.sleep(100)
            }
            catch (ex: InterruptedException) {
                VLog.e(LOG_TAG,"error : " + ex.message )
            }
        }

    }

    /**
     * Does nothing unless useDualEngine is set. Otherwise it starts a package scan in which native
     * clean verdicts get a second-engine pass in the callback.
     */
    override fun scanPackageDualEngine() {

        if (!useDualEngine) {
            return
        }

        dualEngine = true

        setScanning(true)
        setScanType(SCAN_TYPE_PACKAGE)
        scanPackageInternal()
    }

    /**
     * Dual-engine scan type of the older SDK screens (1 by default). This engine's dual scan has one kind:
     * packages the first engine finds clean go through the second. The type is kept and selects nothing else.
     */
    var dualScanType = 1

    /**
     * Heuristic phase ("HA") of the older SDK screens. This engine carries no heuristic patterns, so
     * the phase has no targets: it starts with a count of 0 and ends at once.
     */
    fun scanHeuristic() {
        // The start and end events are sent back to back, so listeners see an empty heuristic
        // phase.
        listener?.OnScanStart(SCAN_TYPE_HEURISTIC, 0)
        listener?.OnScanEnd(SCAN_TYPE_HEURISTIC)
    }

    override fun scanAll(appCheck : Boolean) {

        var res = scanRootingInternal(appCheck, rootResultMessage)

        // The package scan runs only when the rooting check returns "0". Any other result ends
        // here.
        if ("0" != res) {
            return
        }

        // The scanning flags are set before the native run and reset after it returns. The
        // callback's code 3 branch also resets them when the run ends.
        setScanning(true)
        setScanType(SCAN_TYPE_PACKAGE)

        scanPackageInternal()

        setScanType(null)
        setScanning(false)
    }

    override fun scanAll() {

        // The boolean check returns true when rooted, and the package scan is skipped in that
        // case.
        var res = scanRootingInternal()

        if (res) {
            return
        }

        setScanning(true)
        setScanType(SCAN_TYPE_PACKAGE)

        scanPackageInternal()

        setScanType(null)
        setScanning(false)
    }

    /**
     * Only resets the state flags for a package scan. No native call is made here.
     */
    override fun quickScan() {
        setScanning(true)
        setScanType(SCAN_TYPE_PACKAGE)

        setPaused(false)
        setStopScan(false)
    }

    /**
     * Acts only during a package scan. It aborts the native run, then clears the running and
     * paused flags and records the stop.
     */
    override fun stopScan() {
        if (!isScanning) return

        if (SCAN_TYPE_PACKAGE == scanType) {
            SmartMedicJni.getInstance(mContext).abort()
            setScanning(false)
            setPaused(false)
            setStopScan(true)
        }
    }

    /**
     * The local flag is set before the native pause, so isPaused already reads true while the
     * native layer is pausing.
     */
    override fun pauseScan() {
        if (!isScanning) return

        if (SCAN_TYPE_PACKAGE == scanType) {
            setPaused(true)
            //pause processing
            SmartMedicJni.getInstance(mContext).pause()
        }
    }

    /**
     * Clears only the local pause flag. Unlike resumeScan, it does not restart the native scan.
     */
    override fun resumeQuickScan() {
        if (!isScanning) return
        if (!isPaused) return

        if (SCAN_TYPE_PACKAGE == scanType) {
            setPaused(false)
        }
    }

    override fun resumeScan() {
        if (!isScanning) return
        if (!isPaused) return

        if (SCAN_TYPE_PACKAGE == scanType) {
            setPaused(false)
            // Restarts the native package scan with checkAll(true) after the pause flag is
            // cleared.
            SmartMedicJni.getInstance(mContext).checkAll(true)
        }
    }

    /**
     * Wraps the native rooting check in listener events: a start with a target count of 1, the
     * rooted flag, then an end with an empty date. Any result other than "0" is reported as
     * rooted, and the raw result string is returned to the caller.
     */
    fun scanRootingInternal(appCheck : Boolean, message: Array<String>): String {
        var result = ""
        listener?.OnScanStart(SCAN_TYPE_ROOTING,1)

        result = SmartMedicJni.getInstance(mContext).checkRootAndResultData(mContext,appCheck,message)

        val isVirus = ("0" != result)

        listener?.OnScanRooting(isVirus)
        listener?.OnScanEnd("")
        return result
    }

    fun scanRootingInternal(): Boolean {
        var result = false
        listener?.OnScanStart(SCAN_TYPE_ROOTING,1)

        result = ("0" != SmartMedicJni.getInstance(mContext).checkRoot())

        listener?.OnScanRooting(result)
        listener?.OnScanEnd("")
        return result
    }

    /**
     * Calls the native package scan. Its progress and verdicts come back through apkCheckJniEvent
     * rather than as a return value.
     */
    fun scanPackageInternal() {
        if (TARGET_TYPE_ALL == targetType) {
            SmartMedicJni.getInstance(mContext).checkAll()
        } else {
            SmartMedicJni.getInstance(mContext).checkAll(false,true)
        }
    }

    /**
     * Returns true without touching the SDK when the second engine is not requested. Library load
     * errors and SDK init errors are logged and return false. isDualEngineInited is set only on
     * success, and every second-engine scan checks that flag.
     */
    override fun initDualEngine() : Boolean {
        if (!useDualEngine) {
            return true
        }
        val baseDir = mContext.applicationContext.filesDir.path + "/avdb"
        val cacheDir = mContext.applicationContext.cacheDir.absolutePath
        try {
            val sdk = BDOfflineAVSDK()
            val data = Util.getLocalBDLic(baseDir + "lic/")
            BDOfflineAVSDK.init(mContext,baseDir, cacheDir,data)

        } catch (e: UnsatisfiedLinkError) {
            // error loading the libraries
            VLog.e(LOG_TAG,"error : " + e.message )
            isDualEngineInited = false
            return false
        } catch (e: BDOfflineAVException) {
            // error initializing the SDK
            VLog.e(LOG_TAG,"error : " + e.message )
            isDualEngineInited = false
            return false
        }
        isDualEngineInited = true
        return true
    }

    /**
     * Calls destroy only if init succeeded. It returns false only when the SDK throws while
     * releasing.
     */
    override fun destoryDualEngine() : Boolean {
        try{
            if (isDualEngineInited) {
                BDOfflineAVSDK.destroy()
            }
        } catch (e: BDOfflineAVException) {
            // error releasing the SDK
            VLog.e(LOG_TAG,"error : " + e.message )
            return false
        }
        return true
    }


    private var isDualEngineInited = false

    /**
     * Differs from scanPackageInternal(String) by one extra rule: packages whose ApplicationInfo
     * has FLAG_SYSTEM set keep the native result and skip the second engine. If the package lookup
     * throws, the error is logged and the normal path continues.
     */
    fun scanPackageInternalByService(packageName: String): String {
        var data = SmartMedicJni.getInstance(mContext).checkFile(packageName.toString())
        VLog.d("mVaccine",packageName.toString() + "scanPackageInternal data " + data)
        if ("white" == data) {
            return ""
        }

        if (!useDualEngine) {
            return data
        }

        //System app check
        try {
            val info = mContext.applicationContext.packageManager.getPackageInfo(packageName.toString(), 0)?.applicationInfo
            if (info != null) {
                if ((info.flags and ApplicationInfo.FLAG_SYSTEM) != 0) {
                    VLog.d("mVaccine",packageName.toString() + " : System Application ")
                    return data
                }
            }
        } catch (e: Exception) {
            VLog.e(LOG_TAG,"error : " + e.message )
        }

        if ("" == data) {
            var file: String? = null
            try {
                // From API 33, when the app also targets 33 or higher, the ApplicationInfoFlags
                // overload is used; otherwise the int-flags overload is used. An unknown package
                // leaves file null, and the native result is returned.
                file = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    mContext.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU)
                    mContext.getPackageManager().getApplicationInfo(
                        packageName,
                        PackageManager.ApplicationInfoFlags.of(0)
                    ).sourceDir
                else
                    mContext.getPackageManager().getApplicationInfo(packageName, 0).sourceDir
            } catch (e: PackageManager.NameNotFoundException) {}
            if (file != null) {
                VLog.d("SmartMedic", "try bd $file")
                if (isDualEngineInited) {
                    try {
                        //BD
                        data = BDOfflineAVSDK.scanFile(file) ?: "" // null: nothing found
                    } catch (e: Exception) {
                        VLog.e(LOG_TAG,"error : " + e.message )
                    }
                    if (data !== "error" ) {
                        VLog.d("SmartMedic", data)
                    }
                }
            }
        }
        return data
    }

    /**
     * Gets the native verdict for an installed package. "white" becomes "". A clean "" verdict is
     * rescanned from the package's sourceDir by the second engine when useDualEngine is set and
     * the SDK is initialised.
     */
    fun scanPackageInternal(packageName: String): String {
        var data = SmartMedicJni.getInstance(mContext).checkFile(packageName.toString())
        VLog.d("mVaccine","scanPackageInternal data " + data)
        VLog.d("mVaccine","useDualEngine : " + useDualEngine)
        if ("white" == data) {
            return ""
        }

        if (!useDualEngine) {
            return data
        }

        if ("" == data) {
            var file: String? = null
            try {
                file = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    mContext.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU)
                    mContext.getPackageManager().getApplicationInfo(
                        packageName,
                        PackageManager.ApplicationInfoFlags.of(0)
                    ).sourceDir
                else
                mContext.getPackageManager().getApplicationInfo(packageName, 0).sourceDir
            } catch (e: PackageManager.NameNotFoundException) {}
            if (file != null) {
                VLog.d("SmartMedic", "try bd $file")
                if (isDualEngineInited) {
                    try {
                        //BD
                        data = BDOfflineAVSDK.scanFile(file) ?: "" // null: nothing found
                    } catch (e: Exception) {
                        VLog.e(LOG_TAG,"error : " + e.message )
                    }
                    if (data !== "error" ) {
                        VLog.d("SmartMedic", data)
                    }
                }
            }
        }
        return data
    }

    /**
     * Returns the white_app names in white_seq order. `use` closes both the cursor and the
     * database. On any exception the error is logged, and the names read before it are still
     * returned.
     */
    fun getWhiteList() : List<String> {
        var data = mutableListOf<String>()
        try {
            DatabaseManager.getDatabase(mContext).use { db ->
                db.rawQuery("select app_name from white_app order by white_seq", null).use { cursor ->
                    while (cursor.moveToNext()) {
                        val value = cursor.getString(cursor.getColumnIndex("app_name"))
                        data.add(value)
                    }
                }
            }
        } catch (ex: Exception) {
            VLog.e(LOG_TAG,"error : " + ex.message )
        }
        return data

    }

    override val installedRootingApps: String get() {
        return SmartMedicJni.getInstance(mContext).getInstRtApps()
    }

    override fun getIsWhiteEmDevice(): Boolean {
        return SmartMedicJni.getInstance(mContext).getIsWhiteEmDevice()
    }

    override fun isWhite(pkgName: String): Boolean {
        // True only when the native verdict is exactly "white".
        val isWhite = ( SmartMedicJni.getInstance(mContext).checkFile(pkgName).equals("white") )
        VLog.d("mVaccine",pkgName + " isWhite : " + isWhite)
        return isWhite
    }


    /**
     * True when no non-null slot reports a pending count. An all-null pool counts as complete.
     */
    fun isScanComplete() : Boolean {
        for (i in 0 until 100) {
            var thread = threadpool[i]
            if (thread != null && thread.getcount() != 0 ) {
                return false
            }
        }
        return true
    }

    companion object {

        private val LOG_TAG = "SmartMedicScannerImpl"
        private var instance : SmartMedicScanner? = null
        @JvmStatic
        @Synchronized
        fun getInstance(mContext: Context):SmartMedicScanner {
            if (null == instance) {
                instance = SmartMedicScannerImpl(mContext)
            }
            return instance!!
        }

        private const val MAX_THREAD = 100

        const val SCAN_TYPE_PACKAGE = "PA"
        const val SCAN_TYPE_ROOTING = "RT"
        const val SCAN_TYPE_STORAGE = "ST"
        const val SCAN_TYPE_HEURISTIC = "HA"

        const val TARGET_TYPE_ALL = "A"
        const val TARGET_TYPE_RUN = "R"
    }

    init {
        VLog.d("SmartMedic","--------------------------------------creater Scanner------------------------------------")

        // The native layer reports through this callback. Rooting events can end the process;
        // package events drive the listener's scan lifecycle.
        SmartMedicJni.getInstance(mContext).setCallback(object : SmartMedicJni.Callback {

            @Override
            override fun rootCheckJniEvent(code: Int, data: String) {
                // Code 1 means rooting was detected, and data holds a delay in seconds. The
                // do-while sleeps at least once, so a delay of 0 still waits one second. A delay
                // of 3 waits three seconds. After the wait, an Activity is moved back and
                // finished; otherwise the home screen is launched. Then the process is killed.
                if (1 == code) {
                    VLog.d("SmartMedic","Rooting detected process exit!" + data)
                    val delay = data.toInt()
                    Thread {
                        var count = delay
                        do {
                            VLog.d("SmartMedic","process delay : "+ count)
                            try {
                                Thread.sleep(1000)
                            } catch (ex: InterruptedException) {
                                VLog.e(LOG_TAG,"error : " + ex.message )
                            }
                        } while (--count > 0)
                        if (mContext is Activity) {
                            (mContext as Activity).moveTaskToBack(true)
                            (mContext as Activity).finish()
                        } else {
                            val home = Intent()
                            home.action = "android.intent.action.MAIN"
                            home.addCategory("android.intent.category.HOME")
                            home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            mContext!!.startActivity(home)
                        };
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }.start()
                }
            }


            @Override
            override fun apkCheckJniEvent(code: Int, data: String) {

                // Code 0 gives the total package count for the run and starts the listener's
                // package phase.
                if (0 == code) {
                    // totalCount
                    totalCount = data.toInt()
                    listener?.OnScanStart(SCAN_TYPE_PACKAGE,totalCount)

                }else if (1 == code) {
                    // Code 1 names the package now being checked. Later code 2 verdicts are
                    // reported against it, so code 1 must come before its verdict.
                    checkPath = data

                } else if (2 == code) {
                    // Virus
                    if (data.length > 0) {
                        // A non-empty native verdict is forwarded unchanged for the current
                        // package.
                        listener?.OnScanPackage(checkPath, data)
                    } else {
                        // An empty native result is a clean verdict. With dualEngine set, the
                        // installed APK is rescanned and a second-engine detection (not "" or
                        // "error") is reported with an "avd:" prefix.
                        if (dualEngine) {
                            var file: String? = null
                            try {
                                // Same API 33 overload choice as in scanPackageInternal. A missing
                                // package leaves file null.
                                file = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                                    mContext.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU)
                                    mContext.getPackageManager().getApplicationInfo(
                                        checkPath,
                                        PackageManager.ApplicationInfoFlags.of(0)
                                    ).sourceDir
                                else
                                    mContext.getPackageManager().getApplicationInfo(
                                        checkPath, 0
                                    ).sourceDir
                            } catch (e: PackageManager.NameNotFoundException) {

                            }
                            // When the package can't be found, no OnScanPackage call is made for
                            // it.
                            if (file != null) {
                                // Starts as "error", so an uninitialised SDK or a thrown exception
                                // is reported as clean below.
                                var avResult = "error"
                                if (isDualEngineInited) {
                                    try {
                                        //BD
                                        VLog.d("SmartMedic", "try bd $file")
                                        avResult = BDOfflineAVSDK.scanFile(file)
                                        VLog.d("SmartMedic", "try bd res$avResult")
                                    } catch (e: Exception) {
                                        VLog.e(LOG_TAG,"error : " + e.message )
                                    }
                                }
                                // A null or "error" second-engine result counts as clean; anything
                                // else is reported with the "avd:" prefix.
                                if (avResult != null && avResult != "error") {
                                    listener?.OnScanPackage(checkPath, "avd:$avResult")
                                } else {
                                    listener?.OnScanPackage(checkPath, "")
                                }
                            }
                        } else {
                            listener?.OnScanPackage(checkPath, "")
                        }
                    }

                } else if (3 == code) {

                    // Wait for stop scanning
                    while (isScanComplete() == false ) {
                        try {
                            Thread.sleep(100)
                            VLog.d("SmartMedic","stop waiting")
                        }
                        catch (ex: InterruptedException) {
                            VLog.e(LOG_TAG,"error : " + ex.message )
                        }
                    }

                    // Code 3 ends the run. The loop above polls every 100 ms until every pool slot
                    // is idle. The end event normally carries the current date. For package scans,
                    // it carries the native lastDbLog value instead, and the scanning flag is
                    // cleared; scanType is cleared for all scans.
                    var logDate = Util.currentDate()

                    // DB log check
                    if (SCAN_TYPE_PACKAGE == scanType) {
                        logDate = SmartMedicJni.getInstance(mContext).lastDbLog()
                        setScanning(false)
                    }

                    setScanType(null)

                    listener?.OnScanEnd(logDate)
                }
            }
        })
    }

}
