/*
 * Wraps a native scanning engine behind a JNI bridge. Most wrappers take the shared jniLock, call
 * an external function, and on UnsatisfiedLinkError run recoveryEngine, which reinstalls files and
 * reloads the library and database, then retry the call once. loadModule loads the engine library
 * and then loadDb passes the database paths to it, setting the companion flags loaded and
 * dbLoaded, which every instance shares. Event entry points forward results to the registered
 * listener interfaces and return 0 instead while pause() is in effect. Cancellation through abort
 * or checkCancel skips the lock, so it can reach a checkAll that is still holding it.
 */
package com.solrelia.smartmedic.core

import android.content.Context
import android.os.Build
import com.solrelia.smartmedic.SmartMedic
import com.solrelia.smartmedic.VLog
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * Callers usually get one process-wide object through getInstance, but the public constructors
 * also allow separate instances, which still share the companion lock and flags.
 */
class SmartMedicJni {

    /**
     * Listener for check and root events; it can be set in the constructor or through setCallback,
     * and stays null until one is supplied, in which case events are dropped.
     */
    private var mCallback: Callback? = null
    /**
     * Receives the token list that getAppsInfo builds.
     */
    private var mApkinfoCallback: ApkInfoCallback? = null
    /**
     * Receives results passed to pkgHashCallbackEvent.
     */
    private var mPkgHashCallback: PkgHashCallback? = null
    /**
     * Context passed to every native call that takes one; it is fixed at construction.
     */
    private var mContext: Context
    /**
     * Set by pause() and cleared only at the start of each checkAll, so a pause lasts until the
     * next full check begins.
     */
    private var mPause = false

    /**
     * External functions bind to the library loaded by loadModule; calling one before a matching
     * library is loaded throws UnsatisfiedLinkError, which the wrappers below catch.
     */
    external fun nativeCheckRoot1(context: Context, appCheck: Boolean): String
    /**
     * The wrappers call this just before nativeCheckRootAndReturnPackage, passing the companion
     * values checkSUFile and rootingDelayExitTime as opt1 and opt2.
     */
    external fun nativeOptionSetup(context: Context, opt1: Int, opt2: Int, opt3: Int)
    /**
     * The wrappers call this with a license key and site id just before the package queries that
     * need them.
     */
    external fun nativeStrOptionSetup(context: Context, opt1: String, opt2: String, opt3: String)

    external fun nativeCheckRootAndReturnPackage(context: Context, appCheck: Boolean, message: Array<String>): String
    external fun nativeCheckRoot(): String
    external fun nativeCheckAll(context: Context, resume: Boolean, runningAppOnly: Boolean): Int
    external fun nativeCheckCancel(context: Context)
    external fun nativeCheckFile(context: Context, name: String): String
    external fun nativeCheckFilePath(context: Context, name: String, path: String): String
    external fun nativeCheckRmAllPkg(context: Context): String
    external fun nativeCheckRmInternal(context: Context): String
    external fun nativeGetDetectedPkgInfo(context: Context): String
    external fun nativeGetSpecialPkgInfo(context: Context): String

    /**
     * Receives the three database paths that loadDb builds.
     */
    external fun nativeSetDbPathReload(context: Context, path: String, path1: String, path3: String)
    external fun nativeLastDbLog(): String
    external fun nativeGetPkgInfo(context: Context): Int
    external fun nativeGetPkgHash(context: Context, name: String): Int

    external fun nativeGetInstRtApps(context: Context): String
    external fun nativeIsWhiteEmDevice(context: Context): Int
    external fun nativeIsWhiteApp(pkg: String): Boolean

    /**
     * These and the rule and scan functions below have no wrapper in this class, so a caller
     * invokes them without jniLock or recovery.
     */
    external fun nativeGetMasterKey(): ByteArray
    external fun nativeGetKeyedHash(input: ByteArray, key_seed: ByteArray): ByteArray

    external fun scanYara(filePath: String): String

    external fun addRuleString(ruleStr: String): Boolean
    external fun addRuleFile(filePath: String): Boolean
    external fun compileRules(): Int
    external fun scanFileHash(fileHash: ByteArray): String
    external fun getRuleDescription(ruleStr: String): String

    /**
     * Kotlin chooses among the three setCallback overloads by the argument's interface type, so
     * each listener slot is replaced independently.
     */
    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    fun setCallback(apkinfoCallback: ApkInfoCallback) {
        mApkinfoCallback = apkinfoCallback
    }

    fun setCallback(pkgHashCallback: PkgHashCallback) {
        mPkgHashCallback = pkgHashCallback
    }

    /**
     * Cancels a running check without taking jniLock, which checkAll holds for its whole native
     * call, so the cancel reaches the check while it runs. checkCancel does the same.
     */
    fun abort() {
        try {
            nativeCheckCancel(mContext)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                nativeCheckCancel(mContext)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        }

    }

    /**
     * Pausing does not stop the native check; it only filters what callbackEvent,
     * rootCallbackEvent and pkgHashCallbackEvent forward.
     */
    fun pause() {
        mPause = true
    }

    @Synchronized
    fun loadModule(path: String): Boolean {
        VLog.d("SmartMedicJNI", "loadModule $path")
        try {
            jniLock.lock()
            try {
                // A dlopen failure suggests the installed library does not suit the primary ABI,
                // so the files are reinstalled for the secondary ABI and the load is tried once
                // more.
                System.load(path)
            } catch (e: UnsatisfiedLinkError) {
                VLog.d("SmartMedicJNI", "loadModule fail")
                if (e.message?.contains("dlopen") == true) {
                    SmartMedic.installFilesUsingMacByABI(mContext, Build.CPU_ABI2)
                    VLog.d("SmartMedicJNI", "loadModule2 $path")
                    try {
                        // A second UnsatisfiedLinkError is an Error, not an Exception, so it skips
                        // the inner catch and reaches the outer one, which returns false.
                        System.load(path)
                    } catch (e: Exception) {
                        VLog.d("SmartMedicJNI", "loadModule2 fail")
                        VLog.d("SmartMedicJNI", e.message ?: "Exception")
                        return false
                    }
                    // The secondary ABI is recorded only after its library has loaded.
                    SmartMedicPreferences.setCpuAbi(mContext, Build.CPU_ABI2)
                }
            } finally {
                jniLock.unlock()
            }
            // The library counts as loaded before the database step, so this method can return
            // false while loaded stays true.
            loaded = true
            return loadDb()
        } catch (e: UnsatisfiedLinkError) {
            VLog.d("SmartMedicJNI", e.message ?: "UnsatisfiedLinkError")
            return false
        } catch (e: Exception) {
            VLog.d("SmartMedicJNI", e.message ?: "Exception")
            return false
        }
    }

    /**
     * Callers invoke this while holding jniLock; the lock is reentrant, so loadModule and loadDb
     * can take it again on the same thread. It returns false when the versioned engine file is
     * absent after reinstall, and callers retry their native call either way.
     */
    private fun recoveryEngine(): Boolean {
        var ret = false
        var path: String
        VLog.d("SmartMedicJNI", "try recovery")
        Util.deleteMVCfiles(mContext)
        SmartMedic.createDBFile(mContext, "mac")
        SmartMedic.installZipFiles(mContext)
        // The expected library name joins the local engine version into the file name, for example
        // version 7 gives libsmartmedic-jni-7.so in filesDir.
        val engine = File(mContext.filesDir.absolutePath + File.separator + "libsmartmedic-jni-" +
                SmartMedicUpdaterImpl.getInstance(mContext).localEngineVersion + ".so")

        if (engine.exists()) {
            path = engine.absolutePath
            ret = loadModule(path)
            if (ret == true)
                dbLoaded = loadDb()
        }

        return ret
    }

    /**
     * The engine reads the databases only once per process: dbLoaded is a companion flag, so later
     * calls return true without reaching native code unless an UnsatisfiedLinkError has reset the
     * flag.
     */
    @Synchronized
    fun loadDb(): Boolean {
        var bdbPath: String
        var bdbPath1: String
        var bdbPath3: String

        // With SmartMedic.encDB set, all three paths take the .pz suffix; otherwise the plain .db
        // names are used.
        if (SmartMedic.encDB) {
            bdbPath = mContext.filesDir.absolutePath + "/smartmedic.db.pz"
            bdbPath1 = mContext.filesDir.absolutePath + "/smartmedic1.db.pz"
            bdbPath3 = mContext.filesDir.absolutePath + "/smartmedic3.db.pz"
        } else {
            bdbPath = mContext.filesDir.absolutePath + "/smartmedic.db"
            bdbPath1 = mContext.filesDir.absolutePath + "/smartmedic1.db"
            bdbPath3 = mContext.filesDir.absolutePath + "/smartmedic3.db"
        }

        try {
            jniLock.lock()
            VLog.d("SmartMedicJNI", "dbLoaded : $dbLoaded")
            if (!dbLoaded) {
                nativeSetDbPathReload(mContext, bdbPath, bdbPath1, bdbPath3)
                // The flag is set only after the native call returns, so a throw inside
                // nativeSetDbPathReload leaves it false.
                dbLoaded = true
            }
        } catch (e: UnsatisfiedLinkError) {
            // Only UnsatisfiedLinkError is caught here; any other exception propagates to the
            // caller once finally has released the lock.
            dbLoaded = false
            VLog.e(LOG_TAG, "error : ${e.message}")
        } finally {
            jniLock.unlock()
        }
        return dbLoaded
    }

    /**
     * While paused, only CB_FILE_END events with non-empty data still reach the listener, and the
     * method returns 0; otherwise every event is forwarded and it returns 1.
     */
    fun callbackEvent(filter: Int, code: Int, data: String): Int {
        if (mPause) {
            if (code == CB_FILE_END) {
                if (data.isNotEmpty())
                    mCallback?.apkCheckJniEvent(code, data)
            }
            return 0
        }

        mCallback?.apkCheckJniEvent(code, data)
        return 1
    }

    /**
     * Paused root events are dropped entirely, with a return of 0.
     */
    fun rootCallbackEvent(filter: Int, code: Int, data: String): Int {
        if (mPause) {
            return 0
        }
        mCallback?.rootCheckJniEvent(code, data)
        return 1
    }

    fun pkgHashCallbackEvent(filter: Int, result: String): Int {
        if (mPause) {
            return 0
        }

        mPkgHashCallback?.getPkgHashEvent(result)
        return 1
    }

    interface Callback {
        fun apkCheckJniEvent(code: Int, data: String)
        fun rootCheckJniEvent(code: Int, data: String)
    }

    interface ApkInfoCallback {
        fun getApkInfoEvent(resultList: List<String>)
    }

    interface PkgHashCallback {
        fun getPkgHashEvent(result: String)
    }

    /**
     * Waits up to 60000 ms, or 60 seconds, for jniLock and returns "0" on timeout or interruption;
     * "0" is also the result when both native attempts fail.
     */
    fun checkRoot1(context: Context, appCheck: Boolean): String {
        var resul: String
        resul = "0"
        try {
            if (!jniLock.tryLock(60000, TimeUnit.MILLISECONDS))
                return "0"
        } catch (iE: InterruptedException) {
            VLog.e(LOG_TAG, "error : ${iE.message}")
            return "0"
        }
        try {
            resul = nativeCheckRoot1(context, appCheck)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            recoveryEngine()
            try {
                resul = nativeCheckRoot1(context, appCheck)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }
        return resul
    }

    /**
     * Tries the richer root check first and falls back to nativeCheckRoot1 on an ordinary
     * exception, both before and after recovery; a return inside try still runs finally, so the
     * lock is always released. Its results match checkRoot1: "0" on lock timeout, interruption or
     * total failure.
     */
    fun checkRootAndResultData(context: Context, appCheck: Boolean, message: Array<String>): String {
        var ret = "0"

        try {
            if (!jniLock.tryLock(60000, TimeUnit.MILLISECONDS))
                return ret
        } catch (iE: InterruptedException) {
            VLog.e(LOG_TAG, "error : ${iE.message}")
            return ret
        }

        try {
            // Options must be set before each root check because the current companion values are
            // read at call time.
            nativeOptionSetup(context, checkSUFile, rootingDelayExitTime, 0)
            ret = nativeCheckRootAndReturnPackage(context, appCheck, message)
            return ret
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            try {
                ret = nativeCheckRoot1(context, appCheck)
                return ret
            } catch (e1: Exception) {
                VLog.e(LOG_TAG, "error : ${e1.message}")
            }
        } catch (e: UnsatisfiedLinkError) {
            recoveryEngine()
            try {
                nativeOptionSetup(context, checkSUFile, rootingDelayExitTime, 0)
                ret = nativeCheckRootAndReturnPackage(context, appCheck, message)
                return ret
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
                try {
                    ret = nativeCheckRoot1(context, appCheck)
                    return ret
                } catch (e1: Exception) {
                    VLog.e(LOG_TAG, "error : ${e1.message}")
                }
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }

        return ret
    }

    /**
     * Uses the same 60-second tryLock and "0" default as checkRoot1.
     */
    fun checkRoot(): String {
        var resul: String
        resul = "0"

        try {
            if (!jniLock.tryLock(60000, TimeUnit.MILLISECONDS))
                return "0"
        } catch (iE: InterruptedException) {
            VLog.e(LOG_TAG, "error : ${iE.message}")
            return "0"
        }

        try {
            resul = nativeCheckRoot()
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                resul = nativeCheckRoot()
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }

        return resul
    }

    @JvmOverloads
    fun checkAll(resume: Boolean = false) {
        // Clearing the pause before scanning means events from this run are forwarded even if an
        // earlier run was paused.
        mPause = false
        try {
            jniLock.lock()
            nativeCheckAll(mContext, resume, false)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                nativeCheckAll(mContext, resume, false)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }
    }

    /**
     * Same as the one-argument form but lets the caller restrict the scan with runningAppOnly.
     */
    fun checkAll(resume: Boolean, runningAppOnly: Boolean) {
        mPause = false
        try {
            jniLock.lock()
            nativeCheckAll(mContext, resume, runningAppOnly)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                nativeCheckAll(mContext, resume, runningAppOnly)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }
    }

    /**
     * Behaves like abort.
     */
    fun checkCancel() {
        try {
            nativeCheckCancel(mContext)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                nativeCheckCancel(mContext)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        }
    }

    /**
     * Returns "" when both native attempts fail.
     */
    fun checkFile(packageName: String): String {
        var result = ""
        try {
            jniLock.lock()
            result = nativeCheckFile(mContext, packageName)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                result = nativeCheckFile(mContext, packageName)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }

        return result
    }

    fun checkRmAllPkg(licenseKey: String, siteId: String): String {
        // The lock is taken before try here, so finally only ever unlocks a lock this thread
        // holds.
        jniLock.lock()
        var result = ""
        try {
            nativeStrOptionSetup(mContext, licenseKey, siteId, "")
            result = nativeCheckRmAllPkg(mContext)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                nativeStrOptionSetup(mContext, licenseKey, siteId, "")
                result = nativeCheckRmAllPkg(mContext)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }

        // A case-insensitive "invalidlic" result is turned into "", so callers cannot tell a
        // license failure from an empty result.
        if (result.equals("invalidlic", ignoreCase = true)) {
            VLog.d("SmartMedicJNI", "checkRmAllPkg() - Invalid License !!")
            return ""
        } else
            return result
    }

    /**
     * Uses the license key and site id from Constants rather than caller arguments.
     */
    fun checkRmInternal(): String {
        var resul = ""
        jniLock.lock()
        try {
            nativeStrOptionSetup(mContext, Constants.license_key, Constants.site_id, "")
            resul = nativeCheckRmInternal(mContext)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                nativeStrOptionSetup(mContext, Constants.license_key, Constants.site_id, "")
                resul = nativeCheckRmInternal(mContext)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }

        return resul
    }

    fun getDetectedPkgInfo(): String {
        var resul = ""
        jniLock.lock()
        try {
            nativeStrOptionSetup(mContext, Constants.license_key, Constants.site_id, "")
            resul = nativeGetDetectedPkgInfo(mContext)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                nativeStrOptionSetup(mContext, Constants.license_key, Constants.site_id, "")
                resul = nativeGetDetectedPkgInfo(mContext)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }

        // Unlike checkRmAllPkg, the license marker is kept but normalised to lower case, for
        // example "INVALIDLIC" becomes "invalidlic".
        if (resul.equals("invalidlic", ignoreCase = true)) {
            return "invalidlic"
        } else
            return resul
    }

    /**
     * Follows the same license setup and "invalidlic" normalisation as getDetectedPkgInfo.
     */
    fun getSpecialPkgInfo(): String {
        var resul = ""
        jniLock.lock()
        try {
            nativeStrOptionSetup(mContext, Constants.license_key, Constants.site_id, "")
            resul = nativeGetSpecialPkgInfo(mContext)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                nativeStrOptionSetup(mContext, Constants.license_key, Constants.site_id, "")
                resul = nativeGetSpecialPkgInfo(mContext)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }

        if (resul.equals("invalidlic", ignoreCase = true)) {
            return "invalidlic"
        } else
            return resul
    }

    /**
     * Overload that passes an explicit path along with the package to nativeCheckFilePath; it
     * returns "" on failure.
     */
    fun checkFile(pkg: String, path: String): String {
        var result = ""
        try {
            jniLock.lock()
            result = nativeCheckFilePath(mContext, pkg, path)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                result = nativeCheckFilePath(mContext, pkg, path)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }


        return result
    }

    fun lastDbLog(): String {
        var resul = ""
        jniLock.lock()
        try {
            resul = nativeLastDbLog()
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                resul = nativeLastDbLog()
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }

        return resul
    }

    /**
     * The native int result is discarded.
     */
    fun callNatvieGetPkgInfo() {
        jniLock.lock()
        try {
            nativeGetPkgInfo(mContext)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                nativeGetPkgInfo(mContext)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }
    }

    /**
     * The native int result is discarded.
     */
    fun callNativeGetPkgHash(pkgName: String) {
        jniLock.lock()
        try {
            nativeGetPkgHash(mContext, pkgName)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                nativeGetPkgHash(mContext, pkgName)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }
    }

    /**
     * Splits on the literal separator "<raon>"; Kotlin's Regex split keeps trailing empty pieces,
     * so "a<raon>b<raon>" gives ["a", "b", ""], and empty data gives a list holding one empty
     * string. It returns 1 whether or not a listener is set.
     */
    fun getAppsInfo(data: String): Int {
        val resultList: MutableList<String> = ArrayList()
        val tok = data.split("<raon>".toRegex()).toTypedArray()
        for (i in tok.indices) {
            resultList.add(tok[i])
        }

        mApkinfoCallback?.getApkInfoEvent(resultList)
        return 1
    }

    fun getInstRtApps(): String {
        var resul = ""
        jniLock.lock()
        try {
            resul = nativeGetInstRtApps(mContext)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                resul = nativeGetInstRtApps(mContext)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }

        return resul
    }

    /**
     * Only a native result of exactly 1 counts as true; failure leaves 0 and so gives false.
     */
    fun getIsWhiteEmDevice(): Boolean {
        jniLock.lock()
        var ret = 0
        try {
            ret = nativeIsWhiteEmDevice(mContext)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                ret = nativeIsWhiteEmDevice(mContext)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }

        return ret == 1
    }

    /**
     * Returns false when both native attempts fail.
     */
    fun isWhiteApp(pkgName: String): Boolean {
        jniLock.lock()
        var ret = false
        try {
            ret = nativeIsWhiteApp(pkgName)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                ret = nativeIsWhiteApp(pkgName)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }

        return ret
    }

    /**
     * Returns an empty array when both native attempts fail, so callers should check the length
     * before use.
     */
    fun getMasterKey(): ByteArray {
        jniLock.lock()
        var ret = ByteArray(0)
        try {
            ret = nativeGetMasterKey()
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            recoveryEngine()
            try {
                ret = nativeGetMasterKey()
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: UnsatisfiedLinkError) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        } finally {
            jniLock.unlock()
        }
        return ret
    }

    constructor(mContext: Context) {
        this.mContext = mContext
    }

    constructor(mContext: Context, mCallback: Callback) {
        this.mContext = mContext
        this.mCallback = mCallback
    }

    companion object {
        private val LOG_TAG = "SmartMedicJni"

        const val RT_EXIT_PROC = 1
        @JvmField
        var checkSUFile = 0
        /**
         * Passed as opt2 to nativeOptionSetup in the same call.
         */
        var rootingDelayExitTime = 0
        @JvmField
        var loaded = false
        /**
         * Shared by every instance, so one successful loadDb counts for the whole process.
         */
        var dbLoaded = false
        // Check Callback Type
        const val CB_START = 0
        const val CB_FILE_START = 1
        /**
         * The only event type callbackEvent still forwards while paused, and only with non-empty
         * data.
         */
        const val CB_FILE_END = 2
        const val CB_END = 3
        // Serializes calls into the native engine
        var jniLock = ReentrantLock()
        /**
         * Synchronized on the companion so concurrent first calls create a single instance; the
         * context is used only on that first call.
         */
        @Synchronized
        @JvmStatic
        fun getInstance(mContext: Context): SmartMedicJni {
            if (instance == null)
                instance = SmartMedicJni(mContext)
            return instance!!
        }

        private var instance: SmartMedicJni? = null
    }
}
