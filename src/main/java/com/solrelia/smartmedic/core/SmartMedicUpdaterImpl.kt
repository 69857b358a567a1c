/*
 * Checks and installs updates for the scanner's pattern database, file-pattern database, native
 * engine library and the BDOfflineUpdater database. It compares a local version map with a server
 * version map, checks the license, downloads archives from the CDN folders, then unpacks, verifies
 * and records the new versions in the "License_Local" INI. Callers must fill serverUpdateInfo
 * first, through init() or loadServerVersionInfo(), before using the isMatch* checks, where true
 * means no update is needed, or the update* methods. User-facing outcomes are posted as what-codes
 * to UpdateHandler on the main looper, and download progress goes to a handler the caller
 * supplies.
 */
package com.solrelia.smartmedic.core

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Toast
import com.bitdefender.antimalware.BDOfflineAVException
import com.bitdefender.antimalware.BDOfflineAVSDK
import com.bitdefender.antimalware.BDOfflineUpdateException
import com.bitdefender.antimalware.BDOfflineUpdater
import com.dalleria.license.RSLicenseChecker
import com.solrelia.smartmedic.CompressionUtil
import com.solrelia.smartmedic.MvcFileException
import com.solrelia.smartmedic.NetworkNotAvailableException
import com.solrelia.smartmedic.SmartMedic
import com.solrelia.smartmedic.SmartMedicUpdater
import com.solrelia.smartmedic.VLog
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Created only through getInstance in the companion, so one instance keeps the first Context it
 * was given. Much of its state, including the update URL, the updating flag and the progress
 * handler, lives in the companion and is shared process-wide.
 */
class SmartMedicUpdaterImpl(private val mContext: Context) : SmartMedicUpdater {

    /**
     * Source of both version maps: loadLocalVersion reads the stored record, and loadServerVersion
     * fetches the server's record.
     */
    private val updateDao: UpdateDao = UpdateDao()
    /**
     * Reassigned by loadLocalVersionInfo and by every local*Version and dualEngine* getter, so
     * each getter call replaces the map with a fresh load. An edit made to this map is only kept
     * if it is written through Util.localMapWritetoINI before the next getter runs.
     */
    private lateinit var localUpdateInfo: MutableMap<String, String>
    /**
     * Filled only by loadServerVersionInfo. The server getters, isMatchPatterVersion,
     * isMatchFilePatterVersion and the update methods read it without reloading, so one of init()
     * or loadServerVersionInfo() has to run first.
     */
    private lateinit var serverUpdateInfo: MutableMap<String, String>
    /**
     * Answers the network-state questions in init, isAvailableNetwork and isConnectNetwork, and
     * stores the auto-connect settings passed through the setters below.
     */
    private val auto: AutoConnections
    /**
     * Backing field for the listener property; updateAll is the only code here that calls it, at
     * start and at end.
     */
    private var uploadListener: SmartMedicUpdater.OnUpdateListener? = null
    /**
     * Built in the init block on the main looper, so handleMessage, and the Toasts it shows, run
     * on the UI thread even when an update runs on a worker thread.
     */
    private var handler: UpdateHandler? = null
    /**
     * Replaced with a new BDOfflineUpdater on each updateDualEngine call; nothing else here reads
     * it.
     */
    private var updater: BDOfflineUpdater? = null // offline Updater Instance

    /**
     * Turns the status codes from the companion into Toasts or log lines. It is posted to from the
     * version checks and the update methods.
     */
    inner class UpdateHandler(looper: Looper) : Handler(looper)
    {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            VLog.d("SmartMedic" , "updateHanler")
            when (msg.what) {
            // Both codes show the caller's custom text from setLicExpiredMsg, falling back to a
            // fixed sentence when that text is five characters or shorter. For example, the
            // default "" or "abc" both fall back, while "Renew now" is shown as given.
            UPDATE_VERSION_NO, LICENSE_EXPIRED -> {
                var msgTxt = licExpiredMsg
                if(msgTxt.length <= 5) msgTxt = "checking for license update"
                Toast.makeText(mContext, msgTxt, Toast.LENGTH_SHORT).show()
            }
            LICENSE_INVALID -> Toast.makeText(mContext, "license key is invalid", Toast.LENGTH_SHORT).show()
            UPDATE_SITE_INVALID-> Toast.makeText(mContext, "site id is invalid", Toast.LENGTH_SHORT).show()
            // Network and site-lookup failures are only logged, so the user sees no Toast for
            // them.
            UPDATE_NETWORK_INVALID, UPDATE_SITE_NETWORK -> VLog.e("SmartMedic", "Site id is invalid or Network error")
            UPDATE_FAILED -> VLog.e("SmartMedic", "패턴 업데이트를 정상적으로 마치지 못하였습니다.")
            NULL_LICENSE -> {
                // msg.obj carries the negative code returned by RSLicenseChecker.checkLicenseData,
                // boxed by Message.obtain in the update methods. Any other sender must also put an
                // Int here, or this cast fails.
                val failMsg = msg.obj as Int
                Toast.makeText(mContext, "license error ($failMsg)", Toast.LENGTH_SHORT).show()
            }
        }
        }

    }
    /**
     * updateURL is static, so a URL chosen earlier through setDuaEngineUpdateType or
     * setDuaEngineUpdateUrl survives; the default is applied only when none has been set.
     */
    init {
        // default to the Bitdefender update server
        if (updateURL == null) updateURL = updateURLBD

        this.auto = AutoConnections(mContext)

        VLog.d("SmartMedic", "-----------------------------------------------create updater-----------------------------------")
        VLog.d("SmartMedic", "key " + if (Constants.license_key.isNullOrEmpty()) "" else "****")
        VLog.d("SmartMedic", "key site" + Constants.site_id)
        // Runs before handler is assigned. The local map is needed early because updatePattern and
        // updateEngine read it directly.
        this.loadLocalVersionInfo()
        val myLooper = Looper.getMainLooper()
        handler = UpdateHandler(myLooper)
    }
    /**
     * Only 1, 2 and 3 change the URL; any other value leaves the current updateURL as it is but is
     * still logged. The URL is a companion field, so the choice affects every later
     * updateDualEngine call.
     */
    override fun setDuaEngineUpdateType(type: Int) {
        when (type) {
            1 -> updateURL = updateURLRaon
            2 -> updateURL = updateURLRaonDev
            3 -> updateURL = updateURLBD
    }
        VLog.d("SmartMedic", "Change Update Type $type")
    }

    /**
     * Sets the base that updateDualEngine extends with an architecture folder, so the value should
     * not end in a slash.
     */
    override fun setDuaEngineUpdateUrl(url: String)
    {
        updateURL = url
        VLog.d("SmartMedic", "Change Update Address $url")
    }

    /**
     * Stored in the companion and read by UpdateHandler for the LICENSE_EXPIRED and
     * UPDATE_VERSION_NO messages.
     */
    override fun setLicExpiredMsg(msg: String)
    {
        licExpiredMsg = msg
    }

    /**
     * Derives the three CDN folders from one base. For example, "base" and "base/" both give
     * "base/COM/", "base/PAT/" and "base/ENG/". The pattern and file-pattern downloads use PAT,
     * and the engine download uses ENG.
     */
    override fun setUrl(url: String)
    {
        var tempUrl = url
        if(!tempUrl.endsWith("/")) tempUrl = "$tempUrl/"
        Constants.CDN_SERVER_COMMON_URL_SECURE = tempUrl + "COM/"
        Constants.CDN_SERVER_PATTREN_URL_SECURE = tempUrl + "PAT/"
        Constants.CDN_SERVER_ENGINE_URL_SECURE = tempUrl + "ENG/"
    }

    /**
     * local update 정보 초기화
     */
    private fun loadLocalVersionInfo() {
        VLog.d("SmartMedic", "-----------------------------------------------loadLocalVersionInfo()-----------------------------------")
        // Failures are logged and swallowed, so on error localUpdateInfo keeps whatever map it
        // held before.
        try {
            localUpdateInfo = updateDao.loadLocalVersion(this.mContext)
            VLog.d("SmartMedic", "INIT_localUpdateInfo :$localUpdateInfo")
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        }

    }

     override fun loadServerVersionInfo() {
        VLog.d("SmartMedic", "-----------------------------------------------loadServerVersionInfo()-----------------------------------")
        // Failures are logged and swallowed. Callers detect a failed fetch through an empty map,
        // which the isMatch* methods treat as a site or network problem.
        try {
            serverUpdateInfo = updateDao.loadServerVersion(mContext)
            VLog.d("SmartMedic", "serverUpdateInfo :$serverUpdateInfo")
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        }

    }

     override fun loadRSL()
    {
        VLog.d("SmartMedic", "-----------------------------------------------loadRSL()-----------------------------------")
        // updatePattern and updateEngine later look for filesDir/<site_id>.rsl when
        // SmartMedic.uesRSLicense is set.
        updateDao.downloadRSL(mContext)
    }

    /**
     * This is the required first step before the version checks. The network test is skipped when
     * setCheckNetwork(false) was called; otherwise it throws before anything is fetched.
     */
    @Throws(NetworkNotAvailableException::class)
    fun init() {
        VLog.d("SmartMedic", "-----------------------------------------------init()-----------------------------------")
                //network check
                if (mCheckNetwork && !auto.isWifiConnectOrMobileConnect)
                {
                    throw NetworkNotAvailableException("network error")
                }

                // The server map is loaded before the RSL step; both must run before the isMatch*
                // and update* calls.
                loadServerVersionInfo()
                loadRSL()
    }
    override fun setAutoConnectWifi(isAutoConnectWifi: Boolean) {
        VLog.d("SmartMedic", "-----------------------------------------------setAutoConnectWifi()-----------------------------------")
        auto.setAutoConnectWifi(isAutoConnectWifi)
    }

    override fun setAutoConnectMobile(isAutoConnectMobile: Boolean) {
        VLog.d("SmartMedic", "-----------------------------------------------setAutoConnectMobile()-----------------------------------")
        auto.setAutoConnectMobile(isAutoConnectMobile)
    }

    /**
     * Stored per instance; updateAll calls OnUpdateStart and OnUpdateEnd on it when it is set.
     */
    override var listener: SmartMedicUpdater.OnUpdateListener?
        get() {
        return uploadListener
    }
     set(listener) {
        uploadListener = listener
    }

    /**
     * Server Pattern Version 체크
     */
     @get:Throws(NetworkNotAvailableException::class)
    override val serverPatternVersion: String get() {
        VLog.d("SmartMedic", "-----------------------------------------------getServerPatternVersion()-----------------------------------")
        VLog.d("SmartMedic", "Server Pattern version :" + serverUpdateInfo["PATTERN_VERSION"])


        return serverUpdateInfo.get("PATTERN_VERSION")?:"0"
    }
    /**
     * Local Pattern Version 체크
     */
    override val localPatternVersion: String get() {

        VLog.d("SmartMedic", "-----------------------------------------------getLocalPatternVersion()-----------------------------------")
        // Reloads the local record before reading, so a value written to the INI by an update is
        // seen at once. A missing key yields "0".
        localUpdateInfo  = updateDao.loadLocalVersion(this.mContext)
        VLog.d("SmartMedic", "Local Pattern version :"+localUpdateInfo["PATTERN_VERSION"])

        return localUpdateInfo.get("PATTERN_VERSION")?:"0"
    }
    /**
     * Server Engine Version 체크
     */
    @get:Throws(NetworkNotAvailableException::class)
    override val serverEngineVersion: String get() {
        VLog.d("SmartMedic", "-----------------------------------------------getServerEngineVersion()-----------------------------------")
        VLog.d("SmartMedic", "Server Engine version :"+serverUpdateInfo["ENGINE_VERSION"])
        return serverUpdateInfo.get("ENGINE_VERSION")?:"0"
    }
    /**
     * Local Engine Version 체크
     */
    override val localEngineVersion: String get() {
        VLog.d("SmartMedic", "----------------------------------------getLocalEngineVersion ----------------------------------")
        localUpdateInfo  = updateDao.loadLocalVersion(this.mContext)

        VLog.d("SmartMedic", "Local Engine version : "+localUpdateInfo["ENGINE_VERSION"])

        return localUpdateInfo.get("ENGINE_VERSION")?:"0"
    }

    /**
     * Server FilePattern Version 체크
     */
    @get:Throws(NetworkNotAvailableException::class)
     override val serverFilePatternVersion: String get() {
        VLog.d("SmartMedic", "-----------------------------------------------getServerFilePatternVersion()-----------------------------------")
        VLog.d("SmartMedic", "Server File Pattern version :"+ serverUpdateInfo["FILE_PATTERN_VERSION"])
        // An absent, empty or all-zero "0000.00.00.00" value is reported as "0", so that
        // isMatchFilePatterVersion can compare it directly with a local "0".
        val serFilPatVer = serverUpdateInfo.get("FILE_PATTERN_VERSION")
        if(serFilPatVer.isNullOrEmpty() || serFilPatVer.equals("0000.00.00.00"))
        {
            return "0"
        }
        return serFilPatVer
    }
    /**
     * Local FilePattern Version 체크
     */
     override val localFilePatternVersion: String get() {

        VLog.d("SmartMedic", "-----------------------------------------------getLocalFilePatternVersion()-----------------------------------")
        localUpdateInfo  = updateDao.loadLocalVersion(this.mContext)
        VLog.d("SmartMedic", "Local File Pattern version :"+localUpdateInfo["FILE_PATTERN_VERSION"])

        val locFilPatVer = localUpdateInfo.get("FILE_PATTERN_VERSION")
        // Uses the same normalisation as the server side: empty or "0000.00.00.00" becomes "0".
        // For example, a local record written by updateFilePattern's removal branch reads back as
        // "0".
        if(locFilPatVer.isNullOrEmpty() || locFilPatVer.equals("0000.00.00.00"))
        {
            return "0"
        }
        return locFilPatVer
    }

    /**
     * Local Dual Engine Version
     */
    override val dualEngineVersion: String get() {
        VLog.d("SmartMedic", "----------------------------------------getDualEngineVersion ----------------------------------")
        // Reads the value stored by updateDualEngine from the SDK, with "0" when it has never run
        // successfully.
        localUpdateInfo  = updateDao.loadLocalVersion(this.mContext)

        VLog.d("SmartMedic", "Local Dual Engine version : "+localUpdateInfo["DUAL_ENGINE_VERSION"])

        return localUpdateInfo.get("DUAL_ENGINE_VERSION") ?: "0"
    }
    /**
     * Local Dual Engine Date
     */
    override val dualEngineDate: String get() {

        VLog.d("SmartMedic", "----------------------------------------getDualEngineDate ----------------------------------")
        // Returns the "yyyy.MM.dd.hh" string formatted in updateDualEngine, or "0" when none has
        // been stored.
        localUpdateInfo  = updateDao.loadLocalVersion(this.mContext)
        VLog.d("SmartMedic", "Local Dual Engine Date : "+localUpdateInfo["DUAL_ENGINE_DATE"])

        return localUpdateInfo.get("DUAL_ENGINE_DATE") ?: "0"
    }

    /**
     * 서버의 Pattern Version과 Local의 Pattern Version이 같다면 true를 리턴한다.
     * @return boolean - 업데이트 필요 유무
     */
     @Throws(NetworkNotAvailableException::class)
    override fun isMatchPatterVersion(): Boolean {
        VLog.d("SmartMedic", "----------------------------------------isMatchPatterVersion ----------------------------------")
        // True here means "no update needed". When the server map is empty, no download is
        // attempted: a 404 response is reported as an invalid site and any other failure as a
        // network problem. This method does not reload the server map, so init() must have run
        // before it.
        if(serverUpdateInfo.isEmpty() && Util.networkResponseCode == "404")
        {
            handler?.sendEmptyMessage(UPDATE_SITE_INVALID)
            return true
        }
        if(serverUpdateInfo.isEmpty()) {
            handler?.sendEmptyMessage(UPDATE_SITE_NETWORK)
            return true
        }


        VLog.d("SmartMedic", "localUpdateInfo : "+localUpdateInfo)
        VLog.d("SmartMedic", "serverUpdateInfo : "+serverUpdateInfo)

        try {
            val serverPatternVersion = this.serverPatternVersion
            val localPatternVersion = this.localPatternVersion
            VLog.d("SmartMedic", "serverPatternVersion : $serverPatternVersion")
            VLog.d("SmartMedic", "localPatternVersion : $localPatternVersion")

            // Versions are compared as strings first; only when they differ is the fourth
            // dot-separated segment checked.
            return if (serverPatternVersion == localPatternVersion) {
                VLog.d("SmartMedic", "PatternVersion same")
                true
            } else {
                VLog.d("SmartMedic", "PatternVersion not same")

                val strLoc = localPatternVersion.split(".")
                val stringLoc1: String = if(strLoc.size > 3) strLoc[3]
                else "01"

                val strSvr = serverPatternVersion.split(".")
                val stringSvr1: String = if(strSvr.size > 3) strSvr[3]
                else "01"

                // When the groups differ, or the server's fourth segment is higher in the same
                // group, the stored incremental database files are deleted and a first update is
                // forced. The method then returns false, so updatePattern fetches the full archive
                // rather than a ".NEW" one.
                if(!isMatchPhishingLicense(stringLoc1, stringSvr1))
                {
                    val patternDbFile = File(mContext.filesDir.absolutePath + "/smartmedic3.db.pz")
                    Util.safeDeleteFile(patternDbFile)
                    val patternMacFile = File(mContext.filesDir.absolutePath + "/smartmedic3.db.pz.pmac")
                    Util.safeDeleteFile(patternMacFile)
                    SmartMedicPreferences.setIsFirstUpdate(mContext, true)

                    return false
                }
                if (serverPatternVersion.equals(".")) return true
                val serverReplace = serverPatternVersion.replace(".", "")
                val localReplace = localPatternVersion.replace(".", "")
                serverReplace.toInt() <= localReplace.toInt()
            }
        } catch (e: NetworkNotAvailableException) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            throw NetworkNotAvailableException("")
        }
    }

    /**
     * Returns true only when both values fall in a known range, both are in the same range, and
     * compareTo is not above current. For example, (55, 60) are both PHISHING but 60 > 55, so the
     * result is false; (4, 2) are both MALWARE and 2 <= 4, so the result is true. Values outside
     * 1..99 give false.
     */
    fun isMatchPhishingLicense(current : String , compareTo : String) : Boolean
    {
        val lc = current.toInt()
        val cm = compareTo.toInt()

        val localGroup = getGroup(lc)
        val compareGroup = getGroup(cm)
        if(localGroup == null || compareGroup == null)
        {
            return false
        }
        if(localGroup != compareGroup) return false

        return cm <= lc
    }

    private fun getGroup(num : Int) : String?
    {
        // The ranges are inclusive: 1 to 50 is one group, 51 to 99 the other, and 0 or values of
        // 100 and above have no group.
        if (num in 1..50) return "MALWARE"
        if (num in 51..99) return "PHISHING"
        return null
    }
    /**
     * 서버의 Engine Version과 Local의 Engine Version이 같다면 true를 리턴한다.
     * @return boolean - 업데이트 필요 유무
     */
    @Throws(NetworkNotAvailableException::class)
    override fun isMatchEngineVersion(): Boolean {
            VLog.d("SmartMedic", "----------------------------------------isMatchEngineVersion ----------------------------------")
        // Unlike the pattern and file-pattern checks, this reloads the server map itself, so it
        // reflects the server's current state rather than the state at init().
        loadServerVersionInfo()

            if(serverUpdateInfo.isEmpty() && Util.networkResponseCode == "404")
            {
                handler?.sendEmptyMessage(UPDATE_SITE_INVALID)
                return true
            }
            if(serverUpdateInfo.isEmpty()) {
                handler?.sendEmptyMessage(UPDATE_SITE_NETWORK)
                return true
            }
        try {
            val serverEngineVersion = this.serverEngineVersion
            // Removes every literal dot (the regex escapes it). For example, "1.0.5" becomes
            // "105", and a server "1.1.0" becomes 110 > 105, so the result is false (update
            // needed).
            val serverReplace = Regex("\\.").replace(serverEngineVersion, "")
            val localEngineVersion = this.localEngineVersion
            val localReplace = Regex("\\.").replace(localEngineVersion, "")

            VLog.d("SmartMedic", "serverEngineVersion : $serverReplace")
            VLog.d("SmartMedic", "localEngineVersion : $localReplace")

            return if (serverReplace == localReplace) {
                VLog.d("SmartMedic", "EngineVersion same")
                true
            } else {
                VLog.d("SmartMedic", "EngineVersion not same")

                if(serverReplace == ".") return true
                val server = serverReplace.toInt()
                val local = localReplace.toInt()

                // A lower server number is treated like an equal one: an update is only requested
                // when the server's version is strictly greater.
                if (server > local) {
                    VLog.d("SmartMedic", "serverEngineVersion is newer")
                    false
                } else {
                    VLog.d("SmartMedic", "localEngineVersion is newer")
                    true
                }
            }
        } catch (e: NetworkNotAvailableException) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            throw NetworkNotAvailableException("")
        }

    }

    /**
     * 서버의 Pattern Version과 Local의 Pattern Version이 같다면 true를 리턴한다.
     * @return boolean - 업데이트 필요 유무
     */
    @Throws(NetworkNotAvailableException::class)
    override fun isMatchFilePatterVersion(): Boolean {
        VLog.d("SmartMedic", "----------------------------------------isMatchFilePatterVersion ----------------------------------")
        // Uses the same empty-map handling as isMatchPatterVersion and also relies on init()
        // having filled serverUpdateInfo.
        if(serverUpdateInfo.isEmpty() && Util.networkResponseCode == "404")
        {
            handler?.sendEmptyMessage(UPDATE_SITE_INVALID)
            return true
        }
        if(serverUpdateInfo.isEmpty()) {
            handler?.sendEmptyMessage(UPDATE_SITE_NETWORK)
            return true
        }

        VLog.d("SmartMedic", "localUpdateInfo : $localUpdateInfo")
        VLog.d("SmartMedic", "serverUpdateInfo : $serverUpdateInfo")

        try {
            // Both getters return "0" for absent or all-zero versions, which the checks below rely
            // on.
            val serverPatternVersion = this.serverFilePatternVersion
            val localPatternVersion = this.localFilePatternVersion
            VLog.d("SmartMedic", "serverFilePatternVersion : $serverPatternVersion")
            VLog.d("SmartMedic", "localFilePatternVersion : $localPatternVersion")


            if (serverPatternVersion == localPatternVersion) {
                VLog.d("SmartMedic", "FilePatternVersion same")
                return true
            }
            else {
                // A version appearing on one side only needs an update in either direction. A
                // local "0" with a server version means a first download; a server "0" with a
                // local version makes updateFilePattern take its removal branch.
                if(localPatternVersion == "0")
                {
                    if(serverPatternVersion != "0")
                    {
                        return false
                    }
                }
                if(serverPatternVersion == "0")
                {
                    if(localPatternVersion != "0")
                    {
                        return false
                    }
                }
                VLog.d("SmartMedic", "FilePatternVersion not same")
                if (serverPatternVersion.equals(".")) return true

                try{
                    val serverReplace = Regex("\\.").replace(serverPatternVersion, "")

                    val localReplace = Regex("\\.").replace(localPatternVersion, "")

                    VLog.d("SmartMedic", "serverFilePatternVersion :$serverReplace")
                    VLog.d("SmartMedic", "localFilePatternVersion :$localReplace")

                    return if (serverReplace.toInt() > localReplace.toInt()) {
                        false
                    }else{
                        true
                    }
                }
                catch (e : NullPointerException)
                {
                    return true;
                }
            }

        } catch (e: NetworkNotAvailableException) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            throw NetworkNotAvailableException("")
        }
    }

    /**
     * Pattern Update 작업 진행.
     * Log가 무진장 많음
     * @return boolean - 업데이트 성공 유무
     */
     @Throws(NetworkNotAvailableException::class)
     override fun updatePattern(): Boolean {
        // The flag lives in the companion and is shared with updateEngine and updateFilePattern. A
        // call made while any of them is running returns true at once without doing any work.
        if (updating)
        {
            return true
        }
        updating = true
        try {
         VLog.d("SmartMedic", "--------------------------------------Start updatePattern------------------------------------")
            val currentTime = Util.currentTime
            VLog.d("SmartMedic", "currentTime: $currentTime")

        val filePath: String
        val rsLiObj: RSLicenseChecker
        var rsLiFile: File
        var ef = -999
        var isRslPass = false
        // When SmartMedic.uesRSLicense is set, the RSL file checked is filesDir/<site_id>.rsl. ef
        // stays -999 when no checker result exists, that is when the file is missing or reading it
        // threw, so the routing below can tell a checker-reported negative code apart from "no
        // result".
        if(SmartMedic.uesRSLicense)
        {
            filePath = mContext.filesDir.absolutePath + "/" + Constants.site_id + ".rsl"
            rsLiFile = File(filePath)
            rsLiObj = RSLicenseChecker.getInstance(mContext)
            VLog.d("SmartMedic", "Check RSL exist : " + rsLiFile.exists())
            if(rsLiFile.exists()) {
                try {
                    //Check RSL
                    ef = rsLiObj.checkLicenseData(Util.convertStreamToString(rsLiFile))
                    isRslPass = ef >= 0
                    try {
                        VLog.d("SmartMedic", "Check RSL valid : $ef")
                        // A non-negative checker result passes only if doubleCheckLicense also
                        // agrees. An exception in that second check leaves isRslPass at the first
                        // result.
                        if(ef >= 0)
                        {
                            isRslPass = rsLiObj.doubleCheckLicense()
                        }
                    } catch (e: Exception) {
                        VLog.e(LOG_TAG, "error : ${e.message}")
                    }

                } catch (e: Exception) {
                    ef = -999
                    VLog.e(LOG_TAG, "error : ${e.message}")
                }
            }
            else
            {
                ef = -999
            }
            VLog.d("SmartMedic", "DCheck RSL valid : " +isRslPass )
        }

        val patternVersion = serverUpdateInfo["PATTERN_VERSION"]
        val licenseKey = serverUpdateInfo["LICENSE_KEY"]
        val licenseStartDate = serverUpdateInfo["LICENSE_START_DATE"]
        val licenseEndDate = serverUpdateInfo["LICENSE_END_DATE"]

        VLog.d("SmartMedic", "pattern_version :$patternVersion")
        VLog.d("SmartMedic", "License_key :" + if (licenseKey.isNullOrEmpty()) "" else "****")
        VLog.d("SmartMedic", "License_start_Date :$licenseStartDate")
        VLog.d("SmartMedic", "License_end_Date :$licenseEndDate")

        // This second path compares the server's LICENSE_KEY with the configured key and checks
        // that the current time lies inclusively between the start and end values. Unparsable
        // numbers count as 0, so with a positive start an unreadable current time counts as
        // expired. For example, start 100, end 200 and now 150 passes, while now 201 is expired.
        var isDatPass = licenseKey.equals(Constants.license_key)
        var licenseExpired = false
        VLog.d("SmartMedic", "Check DAT License Key : $isDatPass")
        if (isDatPass)
        {
            isDatPass = if ((licenseStartDate?.toIntOrNull() ?: 0) <= (currentTime.toIntOrNull() ?: 0)) {
                if ((licenseEndDate?.toIntOrNull() ?: 0) >= (currentTime.toIntOrNull() ?: 0)) {
                    true
                } else {
                    VLog.d("SmartMedic", "DAT license Expired ")
                    licenseExpired = true
                    false
                }
            } else {
                VLog.d("SmartMedic", "DAT license Expired ")
                licenseExpired = true
                false
            }
        }
        VLog.d("SmartMedic", "Check DAT License Valid : $isDatPass")

        // Either license path is enough to continue. On failure the message is picked in this
        // order: a checker-reported negative code (with -308 routed to LICENSE_EXPIRED and other
        // codes sent with NULL_LICENSE carrying the code), then an expired date range, then
        // LICENSE_INVALID.
        if (!isRslPass && !isDatPass) {
            if(ef != -999 && ef < 0)
            {
                if(ef == -308)
                {
                    handler?.sendEmptyMessage(LICENSE_EXPIRED)
                    return false
                }
                handler?.sendMessage(Message.obtain(handler,NULL_LICENSE ,ef))
                return false
            }
            if(licenseExpired)
            {
                handler?.sendEmptyMessage(LICENSE_EXPIRED)
                return false
            }
            handler?.sendEmptyMessage(LICENSE_INVALID)
            return false
        }
        var isFistUpdate = SmartMedicPreferences.getIsFirstUpdate(mContext)
            VLog.d("SmartMedic", "isFirstUpdate : $isFistUpdate")
            // The ".NEW" suffix selects the incremental archive. After the first successful
            // update, the names become, for example, "V.NEW.EP2.zip" instead of "V.EP2.zip", where
            // V is the server's PATTERN_VERSION.
            var vacChunkName = patternVersion + if (isFistUpdate) "" else ".NEW"
        VLog.d("SmartMedic", "--------------------------------------Download Pattern Files------------------------------------")

        var patternFile: File? = null
        var patternMacFile: File? = null
        var isPhishingDownload = false
        if (SmartMedic.encDB) {
            isPhishingDownload = true
            VLog.d("SmartMedic", "Download try 1 : $vacChunkName.EP2.zip")
            // When encDB is set, the order is: the EP2 archive under the current name, then the
            // EP2 archive under the bare version (this also forces first-update mode), then the EP
            // archive. Reaching the EP archive clears isPhishingDownload, which changes the MAC
            // file choice and the copy step below.
            patternFile = Util.zipDownload(mContext, Constants.CDN_SERVER_PATTREN_URL_SECURE, vacChunkName + ".EP2.zip", vacChunkName + ".EP2.zip")
            //retry without the .NEW suffix
            if (patternFile == null) {
                isFistUpdate = true
                SmartMedicPreferences.setIsFirstUpdate(mContext, isFistUpdate)
                vacChunkName = patternVersion?:""
                VLog.d("SmartMedic", "Download try 2 : $vacChunkName.EP2.zip")
                patternFile = Util.zipDownload(mContext, Constants.CDN_SERVER_PATTREN_URL_SECURE, vacChunkName + ".EP2.zip", vacChunkName + ".EP2.zip")
            }

            if (patternFile == null) {
                // Removes any leftover EP2 file with this name before falling back to the EP
                // archive.
                var phishingDbFile = File(mContext.filesDir.absolutePath + "/" + vacChunkName + ".EP2.zip")
                Util.safeDeleteFile(phishingDbFile)

                VLog.d("SmartMedic", "Download try 3 : $vacChunkName.EP.zip")
                patternFile = Util.zipDownload(mContext, Constants.CDN_SERVER_PATTREN_URL_SECURE, vacChunkName + ".EP.zip", vacChunkName + ".EP.zip")
                isPhishingDownload = false
            }

            if (isPhishingDownload) {
                patternMacFile = Util.zipDownload(mContext, Constants.CDN_SERVER_PATTREN_URL_SECURE, vacChunkName + ".EP2.mac.zip", vacChunkName + ".EP2.mac.zip")
            }

            // The EP MAC archive is used when the EP2 MAC download failed or was never tried.
            if (patternMacFile == null) {
                patternMacFile = Util.zipDownload(mContext, Constants.CDN_SERVER_PATTREN_URL_SECURE, vacChunkName + ".EP.mac.zip", vacChunkName + ".EP.mac.zip")
            }
        } else {
            //Download : Patten, Patten Mac File
            patternFile = Util.zipDownload(mContext, Constants.CDN_SERVER_PATTREN_URL_SECURE, vacChunkName + ".P.zip", vacChunkName + ".P.zip")
            // When encDB is not set, only the plain P archive and its MAC are tried, with no
            // fallback names.
            patternMacFile = Util.zipDownload(mContext, Constants.CDN_SERVER_PATTREN_URL_SECURE, vacChunkName + ".P.mac.zip", vacChunkName + ".P.mac.zip")
        }

        // When either file is missing, first-update mode is forced so that the next attempt asks
        // for full archives instead of ".NEW" ones.
        if (patternFile == null || patternMacFile == null) {
            handler?.sendEmptyMessage(UPDATE_FAILED)
            SmartMedicPreferences.setIsFirstUpdate(mContext, true)
            return false
        }

        VLog.d("SmartMedic", "--------------------------------------Unzip Pattern Files------------------------------------")
        // Both locks are taken in the same order as in updateEngine, JNI lock first, so neither
        // method can hold one while waiting for the other. The finally block below releases only
        // what this thread holds and clears dbLoaded whether the unzip succeeds or fails.
        SmartMedicJni.jniLock.lock()
        SmartMedic.lockVaccineInit.lock()

            try
        {
        //Unzip : Pattern File
        VLog.d("SmartMedic", "unzip db :" + patternFile.absolutePath)
        // isFistUpdate may have been switched to true by the download fallback, so full or
        // incremental extraction follows the archive that was actually fetched. The incremental
        // path names smartmedic3.db.pz, the same file isMatchPatterVersion deletes on a group
        // change.
        if (isFistUpdate) {
            val pathDirectory = patternFile.parentFile
            pathDirectory?.let { CompressionUtil.mvcUnzip(patternFile.absolutePath, it.absolutePath) }
        } else {
            val pathDirectory = patternFile.parentFile
            pathDirectory?.let { CompressionUtil.mvcUnzip(patternFile.absolutePath, it.absolutePath, "smartmedic3.db.pz") }
        }
        Util.safeDeleteFile(patternFile)

        if (!isPhishingDownload) {
            val normalFilePath = mContext.filesDir.absolutePath + "/smartmedic.db.z"
            // For non-EP2 archives, the unpacked smartmedic.db.z is copied to smartmedic.db.pz on
            // a first update, or to smartmedic3.db.pz otherwise. A copy failure is recorded in
            // SmartMedic.recentMvcException rather than stopping the update.
            val encryptedFilePath = mContext.filesDir.absolutePath + if (isFistUpdate) "/smartmedic.db.pz" else "/smartmedic3.db.pz"
            try {

                Util.copyFile(normalFilePath, encryptedFilePath)

            } catch (e: MvcFileException) {
                SmartMedic.recentMvcException = e

            }

        }


        VLog.d("SmartMedic", "unzip mac :" + patternMacFile.absolutePath)
        //Unzip : Pattern Mac File
        if (isFistUpdate) {
            val pathDirectory = patternMacFile.parentFile
            pathDirectory?.let { CompressionUtil.mvcUnzip(patternMacFile.absolutePath, it.absolutePath) }
        } else {
            val pathDirectory = patternMacFile.parentFile
            // The MAC file follows the same full or incremental split as the database, using the
            // ".pmac" companion name.
            pathDirectory?.let { CompressionUtil.mvcUnzip(patternMacFile.absolutePath, it.absolutePath, "smartmedic3.db.pz.pmac") }
        }
        Util.safeDeleteFile(patternMacFile)
        if (!isPhishingDownload) {
            val normalFilePathMac = mContext.filesDir.absolutePath + "/smartmedic.db.z.mac"
            val encryptedFilePathMac = mContext.filesDir.absolutePath + if (isFistUpdate) "/smartmedic.db.pz.pmac" else "/smartmedic3.db.pz.pmac"

            try {

                Util.copyFile(normalFilePathMac, encryptedFilePathMac)
            } catch (e: MvcFileException) {
                SmartMedic.recentMvcException = e
            }

        }

        //ini파일 Write : Server Update Info
        localUpdateInfo["PATTERN_VERSION"] = patternVersion?:""
        // Only the pattern version and license dates are replaced; all other keys in the loaded
        // local map are written back unchanged.
        localUpdateInfo["LICENSE_START_DATE"] = licenseStartDate?:""
        localUpdateInfo["LICENSE_END_DATE"] = licenseEndDate?:""

        VLog.d("SmartMedic", "UPDATED PATTERN_VERSION : " + localUpdateInfo["PATTERN_VERSION"])
        VLog.d("SmartMedic", "UPDATED LICENSE_START_DATE : " + localUpdateInfo["LICENSE_START_DATE"])
        VLog.d("SmartMedic", "UPDATED LICENSE_END_DATE : " + localUpdateInfo["LICENSE_END_DATE"])
        Util.localMapWritetoINI(mContext, "License_Local", localUpdateInfo)
        // Reloads from storage so the cached map matches what was just written. Clearing
        // first-update afterwards makes the next run request ".NEW" archives.
        loadLocalVersionInfo()
        SmartMedicPreferences.setIsFirstUpdate(mContext, false)
        return true
    } catch (e: Exception) {
        // Any exception during unzip or the INI write returns false without resetting first-update
        // mode, unlike the download-failure path above.
        VLog.e(LOG_TAG, "error : ${e.message}")
        return false
    } finally {

        if (SmartMedic.lockVaccineInit.isHeldByCurrentThread) {
            SmartMedic.lockVaccineInit.unlock()
        }
        if (SmartMedicJni.jniLock.isHeldByCurrentThread) {
            SmartMedicJni.jniLock.unlock()
        }
        SmartMedicJni.dbLoaded = false
    }
    }
        finally {
            VLog.d("SmartMedic", "--------------------------------------End updatePattern------------------------------------")
            // Runs on every exit, including the license-failure returns, so the shared flag cannot
            // stay set after this method leaves.
            updating = false
        }
}

    /**
     * Engine Update 작업 진행.
     * Log가 무진장 많음
     * @return boolean - 업데이트 성공 유무
     */
    @Throws(NetworkNotAvailableException::class)
    override fun updateEngine(): Boolean {
        if (updating)
        {
            return true
        }
        updating = true
        try {
        VLog.d("SmartMedic", "--------------------------------------Start updateEngine------------------------------------")
        val filePath = mContext.filesDir.absolutePath + "/"
        var fileVersion: String? = ""
        var suffix: String? = ""
        // suffix selects the native file name expected inside the archive, while abiSuffix only
        // selects which archive is downloaded; both are derived from the device.
        val isX86 = Util.isX86(mContext)

        if (isX86) suffix = "_x86"

        val abiSuffix = Util.getAbiSuffix(mContext)


        val rsLiObj: RSLicenseChecker
        var rsLiFile: File
        var ef = -999
        var isRslPass = false
        // This RSL check mirrors updatePattern, except that an exception while reading or checking
        // also clears isRslPass explicitly.
        if(SmartMedic.uesRSLicense)
        {
        val filePath = mContext.filesDir.absolutePath + "/" + Constants.site_id + ".rsl"
        rsLiFile = File(filePath)
        rsLiObj = RSLicenseChecker.getInstance(mContext)
        VLog.d("SmartMedic", "Check RSL exist : " + rsLiFile.exists())
        if(rsLiFile.exists()) {
            try {
                //Check RSL
                ef = rsLiObj.checkLicenseData(Util.convertStreamToString(rsLiFile))
                isRslPass = ef >= 0
                try {
                    VLog.d("SmartMedic", "Check RSL valid : $ef")
                    if(ef >= 0)
                    {
                        isRslPass = rsLiObj.doubleCheckLicense()
                    }
                } catch (e: Exception) {
                    VLog.e(LOG_TAG, "error : ${e.message}")
                }
            } catch (e: Exception) {
                ef = -999
                isRslPass = false
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        }
        else
        {
            ef = -999
        }
            VLog.d("SmartMedic", "DCheck RSL valid : " +isRslPass )
        }
        // Captured from the cached map before any reload, so after a successful load it names the
        // file libsmartmedic-jni-<old>.so to delete or to fall back to.
        val oldEngineVersion = localUpdateInfo["ENGINE_VERSION"]
        fileVersion = serverUpdateInfo["ENGINE_VERSION"]
        val licenseKey = serverUpdateInfo["LICENSE_KEY"]
        val licenseStartDate = serverUpdateInfo["LICENSE_START_DATE"]
        val licenseEndDate = serverUpdateInfo["LICENSE_END_DATE"]
        val currentTime = Util.currentTime

        VLog.d("SmartMedic", "oldEngineVersion: $oldEngineVersion")
        VLog.d("SmartMedic", "engine_version: $fileVersion")
        VLog.d("SmartMedic", "License_key: " + if (licenseKey.isNullOrEmpty()) "" else "****")
        VLog.d("SmartMedic", "License_start_Date: $licenseStartDate")
        VLog.d("SmartMedic", "License_end_Date: $licenseEndDate")
        VLog.d("SmartMedic", "currentTime: $currentTime")

        var isLiPass = licenseKey.equals(Constants.license_key)
        var licenseExpired = false
        VLog.d("SmartMedic", "Check DAT License Key : $isLiPass")
        if(isLiPass)
        {
            // Unlike the pattern check, currentTime is parsed with toInt, while the start and end
            // dates still fall back to 0 when unparsable.
            val tmpFlag = (licenseStartDate?.toIntOrNull() ?: 0) <= currentTime.toInt() && (licenseEndDate?.toIntOrNull() ?: 0) >= currentTime.toInt()
            if(!tmpFlag){
                VLog.d("SmartMedic", "DAT license Expired ")
                licenseExpired = true
                isLiPass = false
            }
        }
        VLog.d("SmartMedic", "Check DAT License Valid : $isLiPass")

        // Failure routing is the same as in updatePattern: a checker code first (-308 goes to
        // LICENSE_EXPIRED), then an expired range, then an invalid key.
        if(!isRslPass && !isLiPass ) {
            if(ef != -999 && ef < 0)
            {
                if(ef == -308)
                {
                    handler?.sendEmptyMessage(LICENSE_EXPIRED)
                    return false
                }
                handler?.sendMessage(Message.obtain(handler,NULL_LICENSE ,ef))
                return false
            }
            if(licenseExpired)
            {
                handler?.sendEmptyMessage(LICENSE_EXPIRED)
                return false
            }
            handler?.sendEmptyMessage(LICENSE_INVALID)
            return false
        }

        VLog.d("SmartMedic", "--------------------------------------Download Engine Files------------------------------------")
                // The remote name carries the ABI suffix, while the local name stored by
                // zipDownload does not; the names below rely on the local form.
                val libFile = Util.zipDownload(mContext, Constants.CDN_SERVER_ENGINE_URL_SECURE, fileVersion + ".E" + abiSuffix + ".zip", fileVersion + ".E.zip")
                val libMacFile = Util.zipDownload(mContext, Constants.CDN_SERVER_ENGINE_URL_SECURE, fileVersion + ".E" + abiSuffix + ".mac.zip", fileVersion + ".E.mac.zip")
                var currentEngineFile: File
                var currentEngineMacFile: File

                if (libFile == null || libMacFile == null) {
                    if (libFile == null) VLog.d("SmartMedic", "Download " + fileVersion + ".E" + abiSuffix + ".zip == Null")
                    if (libMacFile == null) VLog.d("SmartMedic", "Download " + fileVersion + ".E" + abiSuffix + ".mac.zip == Null")
                    handler?.sendEmptyMessage(UPDATE_NETWORK_INVALID)
                    return false
                } else {
                    VLog.d("SmartMedic", "Downloaded Engine File Path : " + libFile.absolutePath)
                    VLog.d("SmartMedic", "Downloaded Engine Mac File Path : " + libMacFile.absolutePath)
                }


                // Extraction happens in a separate folder under filesDir, so a bad archive never
                // overwrites the engine currently in use until it has been verified and loaded.
                val tempDecDirPath = filePath + "MvcEngTempDir"
                val tempDecDirFile = File(tempDecDirPath)
                if (!tempDecDirFile.exists()) tempDecDirFile.mkdir()

                val libFile2 = File(tempDecDirPath + File.separator + fileVersion + ".E.zip")
                val libMacFile2 = File(tempDecDirPath + File.separator + fileVersion + ".E.mac.zip")

                libFile.renameTo(libFile2)
                libMacFile.renameTo(libMacFile2)

                VLog.d("SmartMedic", "--------------------------------------Unzip Engine Files------------------------------------")
                // Both locks are held only for extraction. The finally block deletes the
                // downloaded files and releases the locks even when extraction throws.
                SmartMedicJni.jniLock.lock()
                SmartMedic.lockVaccineInit.lock()

                    try {
                    var pathDirectory = libFile2.parentFile
                    pathDirectory?.let { CompressionUtil.mvcUnzip(libFile2.absolutePath, it.absolutePath) }
                    pathDirectory = libMacFile2.parentFile
                    pathDirectory?.let { CompressionUtil.mvcUnzip(libMacFile2.absolutePath, it.absolutePath) }
                } catch (e: Exception) {
                    VLog.e(LOG_TAG, "error : ${e.message}")
                    return false
                } finally {
                    Util.safeDeleteFile(libFile)
                    Util.safeDeleteFile(libMacFile)
                    if (SmartMedic.lockVaccineInit.isHeldByCurrentThread) {
                        SmartMedic.lockVaccineInit.unlock()
                    }
                    if (SmartMedicJni.jniLock.isHeldByCurrentThread) {
                        SmartMedicJni.jniLock.unlock()
                    }
                    SmartMedicJni.dbLoaded = false
                }

                currentEngineFile = File(tempDecDirPath + File.separator + "libsmartmedic-jni" + suffix + ".so")
                currentEngineMacFile = File(tempDecDirPath + File.separator + "libsmartmedic-jni" + suffix + ".so" + ".pmac")

                val currentEngineFilePath = currentEngineFile.absolutePath
                val currentEngineMacPath = currentEngineMacFile.absolutePath

                // The new library is checked against its ".pmac" file before loading. When the
                // check fails the temp folder is removed and the installed engine stays in place.
                val result = SmartMedic.verifyEnginefile(mContext, currentEngineFilePath, currentEngineMacPath, SmartMedic.encDB)
                VLog.d("SmartMedic", "Verify New Engine Result : $result")
                if (!result) {
                    Util.deleteFiles(tempDecDirPath)
                    return false
                }

                val smartMedicJni = SmartMedicJni.getInstance(mContext)
                // When loading fails, the previous library is loaded again from its versioned path
                // before returning false.
                var isLoaded = smartMedicJni.loadModule(currentEngineFile.absolutePath)
                VLog.d("SmartMedic", "Load New Engine Result : $isLoaded")
                if (!isLoaded) {
                    val oldEngineJni = SmartMedicJni.getInstance(mContext)
                    oldEngineJni.loadModule(filePath + "libsmartmedic-jni-" + oldEngineVersion + ".so")
                    Util.deleteFiles(tempDecDirPath)
                    return false
                }

                //엔진 Rename
                try {

                    //file 이 리네임 되면 hashMap 값 업데이트
                    val currentEngineVersion = this.localEngineVersion
                    // Reading localEngineVersion reloads localUpdateInfo from storage, so the map
                    // edited below is the freshly loaded one and not the copy the old version was
                    // read from.
                    VLog.d("SmartMedic", "Current Engine Version : $currentEngineVersion")
                    // The installed engine is named after the server version, for example
                    // libsmartmedic-jni-V.so; the next update uses this name to find and delete it
                    // as the old engine.
                    val renamedEngineFile = File(filePath + "libsmartmedic-jni-" + fileVersion + ".so")
                    VLog.d("SmartMedic", "Rename Engine")
                    VLog.d("SmartMedic", "Download Engine Path : " + currentEngineFile.absolutePath)
                    VLog.d("SmartMedic", "Rename Engine Path : " + renamedEngineFile.absolutePath)
                    currentEngineFile.renameTo(renamedEngineFile)


                    //ini파일 Write : Server Update Info
                    localUpdateInfo["ENGINE_VERSION"] = fileVersion ?: ""
                    localUpdateInfo["LICENSE_START_DATE"] =licenseStartDate?:""
                    localUpdateInfo["LICENSE_END_DATE"] =licenseEndDate?:""
                    Util.localMapWritetoINI(this.mContext, "License_Local", (localUpdateInfo))


                    currentEngineFile = renamedEngineFile
                    VLog.d("SmartMedic", "New Engine : " + currentEngineFile.absolutePath)
                    VLog.d("SmartMedic", "Old Engine Version : $oldEngineVersion")
                    VLog.d("SmartMedic", "New Engine Version : $fileVersion")


                    val oldEngine = File(filePath + "libsmartmedic-jni-" + oldEngineVersion + ".so")

                    Util.safeDeleteFile(oldEngine)
                    // The old engine and the temp folder are removed only after the new version
                    // has been written to the INI.
                    Util.deleteFiles(tempDecDirPath)

                } catch (e: Exception) {
                    // Errors during rename or cleanup are only logged, and the method still
                    // returns true because the new engine has already been loaded.
                    VLog.e(LOG_TAG, "error : ${e.message}")
                }

                return true
    }
        finally {
        VLog.d("SmartMedic", "--------------------------------------End updateEngine------------------------------------")
        updating = false
    }

    }


    /**
     * Engine Update 작업 진행.
     * Log가 무진장 많음
     * @return boolean - 업데이트 성공 유무
     */
    override fun updateDualEngine(): Boolean {
        // This method does not check or set the shared updating flag. It first looks for the
        // marker file that the OutOfMemoryError handler below writes, and returns false when that
        // file holds the string "x".
        try {
            val fileDir = this.mContext.filesDir.absolutePath + "/"
            File(fileDir).mkdirs() //make dir.
            val path = fileDir + "bdupdate.txt"

            if(File(path).exists())
            {
                FileInputStream(path).use { fileIn ->
                    BufferedInputStream(fileIn).use { buffer ->
                        ObjectInputStream(buffer).use { `in` ->
                            val isUpdateAvailable = `in`.readObject().toString()
                            if ("x" == isUpdateAvailable) return false
                        }
                    }
                }
            }
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        }


        //UPDATE
        val path = this.mContext.applicationContext.filesDir.path + "/avdb"
        val cacheDir = this.mContext.applicationContext.cacheDir.absolutePath
        // path already ends in "avdb", so this folder resolves to filesDir/avdblic/, the same
        // folder getLocalBDLic reads below.
        Util.downloadBDLic(path + "lic/")
        // The architecture folder is appended to the companion's updateURL. For example, the base
        // "U" becomes "U/x86-apk" on x86 devices and "U/av32bit-arm" otherwise.
        var updateAdd = updateURL
        if (Util.isX86(this.mContext)) updateAdd += "/x86-apk"
        else updateAdd += "/av32bit-arm"

        VLog.d("SmartMedic", "update_url : $updateAdd")

        updater = BDOfflineUpdater() //create

        if (Constants.DUALdebug) {
            updater?.setDebugLevel(3)
            updater?.setDebugListener { text: String? -> VLog.d("BDUpdater", text!!) }
        }

        updater?.setPath(path) //set path

        // The percentage is computed in Long so that large byte counts cannot overflow before the
        // division. For example, 512 of 2048 bytes gives 25, and 30,000,000 bytes times 100 would
        // exceed the Int range without it. Messages go to the caller's handler from setHandler
        // with what 0 and the value under "update_percent".
        updater?.setProgressListener { _: String?, bytes: Int, bytesTotal: Int -> //ProgressListener
            val percent = (bytes.toLong() * 100 / bytesTotal).toInt()
            val msg = Message()
            val percentBundle = Bundle()
            percentBundle.putInt("update_percent", percent)
            msg.obj = percentBundle
            m_handler?.sendMessage(msg)
        }


        try {
            updater?.setURL(updateAdd, null)
            updater?.setTempPath(cacheDir)
            // The updater writes its database under path and uses the app cache folder for
            // temporary files.
            updater?.execute()
        } catch (e: BDOfflineUpdateException) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            return false
        } catch (e: OutOfMemoryError) {
            // Running out of memory during the update writes the serialized "x" marker, which
            // makes later calls return false at their first step. Only a failure to write the
            // marker returns early from the inner block; both routes end in false.
            try {
                // make update file
                val fileDir = this.mContext.filesDir.absolutePath + "/"
                File(fileDir).mkdirs() //make dir.
                val path = fileDir + "bdupdate.txt"
                val f = File(path)
                if (!f.exists()) f.createNewFile()
                FileOutputStream(path).use { fileOut ->
                    BufferedOutputStream(fileOut).use { buffer ->
                        ObjectOutputStream(buffer).use { out ->
                            val isUpdateAvailable = "x"
                            out.writeObject(isUpdateAvailable) //flag
                            out.flush()
                        }
                    }
                }
            } catch (e2: IOException) {
                VLog.e(LOG_TAG, "error : ${e2.message}")
                return false
            }
            return false
        }


        //INITIALIZE
        try {
            // After a successful update, the SDK is started with the downloaded license key only
            // to read the engine version and update time, then destroyed before the INI write.
            BDOfflineAVSDK() ///create
            val key = Util.getLocalBDLic(path + "lic/")

            BDOfflineAVSDK.init(this.mContext, path, cacheDir, key) ///set

            val engineVersion = BDOfflineAVSDK.getEngineVersion()
            localUpdateInfo["DUAL_ENGINE_VERSION"] = engineVersion

            // "hh" is the 12-hour field, so times in the morning and afternoon format alike. For
            // example, 14:00 and 02:00 on the same day both give the same string ending in ".02".
            val simpleDateFormat = SimpleDateFormat("yyyy.MM.dd.hh", Locale.getDefault())
            val engineDate = BDOfflineAVSDK.getEngineUpdateTimeGMT()

            val dateString = simpleDateFormat.format(engineDate)
            localUpdateInfo["DUAL_ENGINE_DATE"] = dateString
            VLog.d("SmartMedic", "Set Dual Engine version :" + localUpdateInfo["DUAL_ENGINE_VERSION"])
            VLog.d("SmartMedic", "Set Dual Engine date :$dateString")


            BDOfflineAVSDK.destroy()
            // Only the two dual-engine keys were changed; the rest of localUpdateInfo is written
            // back as loaded.
            Util.localMapWritetoINI(this.mContext, "License_Local", localUpdateInfo)
        } catch (e: BDOfflineAVException) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            return false
        } catch (e: UnsatisfiedLinkError) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            return false
        }
        return true
    }

    /**
     * Pattern Update와 Engine Update 작업 진행.
     * Log가 무진장 많음
     */
    @Throws(NetworkNotAvailableException::class)
    override fun updateAll() {
        VLog.d("SmartMedic", "--------------------------------------updateAll------------------------------------")
        if (uploadListener != null)
        {
            uploadListener!!.OnUpdateStart("UA", 1)
        }
        // The three updates run in this fixed order and their results are not checked. OnUpdateEnd
        // receives Util.currentDate() whether or not any of them succeeded.
        updatePattern()
        updateEngine()
        updateDualEngine()
         if (uploadListener != null)
         {
             uploadListener!!.OnUpdateEnd(Util.currentDate())
         }
    }

    @Throws(NetworkNotAvailableException::class)
    override fun updateFilePattern(): Boolean {
        if(updating)
        {
            return true
        }
        updating = true
        try {
            // Unlike updatePattern, this reloads the local record before starting, so the map it
            // writes back is current.
            loadLocalVersionInfo()
            VLog.d("SmartMedic", "--------------------------------------Start updatePattern------------------------------------")
            val currentTime = Util.currentTime

            VLog.d("SmartMedic", "currentTime: $currentTime")

            val patternVersion = serverUpdateInfo["FILE_PATTERN_VERSION"]
            val licenseKey = serverUpdateInfo["LICENSE_KEY"]
            val licenseStartDate = serverUpdateInfo["LICENSE_START_DATE"]
            val licenseEndDate = serverUpdateInfo["LICENSE_END_DATE"]


            VLog.d("SmartMedic", "File_pattern_version :$patternVersion")
            VLog.d("SmartMedic", "License_key :" + if (licenseKey.isNullOrEmpty()) "" else "****")
            VLog.d("SmartMedic", "License_start_Date :$licenseStartDate")
            VLog.d("SmartMedic", "License_end_Date :$licenseEndDate")

            // Only the server-side key and date check applies here; the RSL file is not consulted.
            // The date rules are the same as in updatePattern.
            var isDatPass = licenseKey.equals(Constants.license_key)
            var licenseExpired = false
            VLog.d("SmartMedic", "Check DAT License Key : $isDatPass")
            if(isDatPass)
            {
                isDatPass = if ((licenseStartDate?.toIntOrNull() ?: 0) <= (currentTime.toIntOrNull() ?: 0)) {
                    if ((licenseEndDate?.toIntOrNull() ?: 0) >= (currentTime.toIntOrNull() ?: 0)) {
                        true
                    } else {
                        VLog.d("SmartMedic", "DAT license Expired ")
                        licenseExpired = true
                        false
                    }
                } else {
                    VLog.d("SmartMedic", "DAT license Expired ")
                    licenseExpired = true
                    false
                }
            }
            VLog.d("SmartMedic", "Check DAT License Valid : $isDatPass")

            if(!isDatPass) {
                if(licenseExpired)
                {
                    handler?.sendEmptyMessage(LICENSE_EXPIRED)
                    return false
                }
                handler?.sendEmptyMessage(LICENSE_INVALID)
                return false
            }

            // When the server publishes no file-pattern version, an installed database is removed:
            // both database files are deleted and the local version is set to "0000.00.00.00",
            // which the getters report as "0". This branch returns true.
            if(patternVersion.isNullOrEmpty() || patternVersion.equals("0000.00.00.00") ){
                val lockVaccine = SmartMedic.lockVaccineInit
                lockVaccine.lock()

                try {
                    localUpdateInfo["FILE_PATTERN_VERSION"] = "0000.00.00.00"
                    localUpdateInfo["LICENSE_START_DATE"] = licenseStartDate ?:""
                    localUpdateInfo["LICENSE_END_DATE"] =licenseEndDate ?:""


                    VLog.d("SmartMedic", "DELETE FILE_PATTERN_VERSION")
                    VLog.d("SmartMedic", "UPDATED LICENSE_START_DATE : " + localUpdateInfo["LICENSE_START_DATE"])
                    VLog.d("SmartMedic", "UPDATED LICENSE_END_DATE : " + localUpdateInfo["LICENSE_END_DATE"])

                    Util.deleteDBandLicense(mContext , "smartmedicf.db" , localUpdateInfo)
                    Util.deleteDBandLicense(mContext , "smartmedicf2.db" , localUpdateInfo)
                    SmartMedicPreferences.setIsFirstFileUpdate(mContext, true)
                } catch (e: Exception) {
                    VLog.e(LOG_TAG, "error : ${e.message}")
                    return false
                } finally {
                    if (lockVaccine.isHeldByCurrentThread) {
                        lockVaccine.unlock()
                    }
                }
                return true
            }

            var isFistUpdate = SmartMedicPreferences.getIsFirstFileUpdate(mContext)
            VLog.d("SmartMedic", "isFirstUpdate : $isFistUpdate")
            // Uses its own first-update preference, kept separately from the one used by
            // updatePattern. The incremental archive is "V.NEW.FP.zip" and the full one is
            // "V.FP.zip".
            var vacChunkName = patternVersion + if (isFistUpdate) "" else ".NEW"
            VLog.d("SmartMedic", "--------------------------------------Download File Pattern Files------------------------------------")

            var filePatternFile : File?

            //Download : File Pattern File
            filePatternFile = Util.zipDownload(mContext, Constants.CDN_SERVER_PATTREN_URL_SECURE, "$vacChunkName.FP.zip", "$vacChunkName.FP.zip")
            if(filePatternFile == null)
            {
                // When the incremental download fails, first-update mode is stored and the full
                // archive is tried; if that also fails, the mode stays on for the next run.
                isFistUpdate = true
                SmartMedicPreferences.setIsFirstFileUpdate(mContext, isFistUpdate)
                vacChunkName = patternVersion
                VLog.d("SmartMedic", "Download try 2 : $vacChunkName.EP2.zip")
                filePatternFile = Util.zipDownload(mContext, Constants.CDN_SERVER_PATTREN_URL_SECURE, "$vacChunkName.FP.zip", "$vacChunkName.FP.zip")
            }

            if(filePatternFile == null)
            {
                handler?.sendEmptyMessage(UPDATE_FAILED)
                SmartMedicPreferences.setIsFirstFileUpdate(mContext, true)
                return false
            }

            VLog.d("SmartMedic", "--------------------------------------Unzip File Pattern Files------------------------------------")
            // Only the vaccine lock is taken here; the JNI lock and dbLoaded are left alone.
            SmartMedic.lockVaccineInit.lock()

            try {
                //Unzip : Pattern File
                VLog.d("SmartMedic", "unzip db :" + filePatternFile.absolutePath)
                if (isFistUpdate) {
                    val pathDirectory = filePatternFile.parentFile
                    pathDirectory?.let { CompressionUtil.mvcUnzip(filePatternFile.absolutePath, it.absolutePath) }
                } else {
                    val pathDirectory = filePatternFile.parentFile
                    // The incremental archive names smartmedicf2.db, one of the two files the
                    // removal branch above deletes.
                    pathDirectory?.let { CompressionUtil.mvcUnzip(filePatternFile.absolutePath, it.absolutePath, "smartmedicf2.db") }
                }
                Util.safeDeleteFile(filePatternFile)

                localUpdateInfo["FILE_PATTERN_VERSION"] = patternVersion
                localUpdateInfo["LICENSE_START_DATE"] =licenseStartDate ?:""
                localUpdateInfo["LICENSE_END_DATE"] =licenseEndDate ?:""
                VLog.d("SmartMedic", "UPDATED FILE PATTERN_VERSION : " + localUpdateInfo["FILE_PATTERN_VERSION"])
                VLog.d("SmartMedic", "UPDATED LICENSE_START_DATE : " + localUpdateInfo["LICENSE_START_DATE"])
                VLog.d("SmartMedic", "UPDATED LICENSE_END_DATE : " + localUpdateInfo["LICENSE_END_DATE"])

                //ini파일 Write : Server Update Info
                Util.localMapWritetoINI(mContext, "License_Local", localUpdateInfo)
                loadLocalVersionInfo()
                // Cleared only after the INI write succeeds, so the next run requests the ".NEW"
                // archive.
                SmartMedicPreferences.setIsFirstFileUpdate(mContext, false)
                return true
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
                return false
            } finally {
                if (SmartMedic.lockVaccineInit.isHeldByCurrentThread) {
                    SmartMedic.lockVaccineInit.unlock()
                }
            }
        }
        finally {
            VLog.d("SmartMedic", "--------------------------------------End File updatePattern------------------------------------")
            updating = false
        }
    }

    override fun isAvailableNetwork(): Boolean {
        VLog.d("SmartMedic", "--------------------------------------isAvailableNetwork------------------------------------")
        // With network checking turned off through setCheckNetwork, this reports the network as
        // available without asking AutoConnections.
        return if (mCheckNetwork) auto.isAvailableConnect
        else {
            true
        }

    }
    override fun isConnectNetwork(): Boolean {
        VLog.d("SmartMedic", "--------------------------------------isConnectNetwork------------------------------------")
        return if (mCheckNetwork) auto.isWifiConnectOrMobileConnect
        else {
            true
        }

    }

    override fun setHandler(handler: Handler) {
        // Stored in the companion, so the handler is shared by all instances. It receives progress
        // from updateDualEngine and sendDownloadProgress, and nothing is sent while it is null.
        m_handler = handler
    }

    override fun setCheckNetwork(checkNetwork: Boolean) {
        mCheckNetwork = checkNetwork
    }

    companion object {

        /**
         * Holds the instance created by getInstance, together with the Context passed on the first
         * call.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: SmartMedicUpdater? = null
        const val PATTERN_TYPE_ALL = "PA"
        const val PATTERN_TYPE_VIRUS = "PV"
        const val PATTERN_TYPE_ROOTING = "PR"
        const val PATTERN_TYPE_WHITE_APP = "PW"
        const val PATTERN_TYPE_BLACK_APP = "PB"
        const val PATTERN_TYPE_CAUTION_APP = "PC"

        const val UPDATE_TYPE_PATTERN = "UP"
        const val UPDATE_TYPE_ALL = "UA"
        const val UPDATE_TYPE_ENGINE = "UE"

        const val FILEPATH = "/"

        private const val updateURLBD = "http://upgrade.bitdefender.com"
        private const val updateURLRaon = "https://download.vendor.example/VACCINE/BD3_PAT_REL"
        private const val updateURLRaonDev = "https://download.vendor.example/VACCINE/BD3_PAT_DEV"
        /**
         * Null until the first constructor run or a setter assigns it; the init block fills in the
         * default.
         */
        private var updateURL: String? = null
        /**
         * Shared by updatePattern, updateEngine and updateFilePattern; each one sets it on entry
         * and clears it in its outer finally.
         */
        private var updating: Boolean = false

        private const val LOG_TAG = "SmartMedicUpdaterImpl"

        private var licExpiredMsg = ""
        private var mCheckNetwork = true
        private var m_handler: Handler? = null

        /**
         * These are the what-codes UpdateHandler dispatches on. The download progress messages use
         * what 0 and go to m_handler instead.
         */
        private const val UPDATE_VERSION_NO = 7
        private const val LICENSE_EXPIRED = 8
        private const val LICENSE_INVALID = 9
        private const val UPDATE_FAILED = 10
        private const val UPDATE_NETWORK_INVALID = 11
        private const val UPDATE_SITE_NETWORK = 12
        private const val UPDATE_SITE_INVALID = 13
        private const val NULL_LICENSE = 14

        /**
         * Synchronized so that concurrent first calls create a single instance; later calls ignore
         * their Context argument.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(mContext: Context): SmartMedicUpdater {
            if (instance == null) {
                instance = SmartMedicUpdaterImpl(mContext)
            }
            return instance!!
        }

        /**
         * Adds the raw byte counts to the bundle along with the percentage. Like the listener in
         * updateDualEngine, it works in Long; for example, 1,000 of 4,000 bytes gives 25.
         */
        fun sendDownloadProgress(bytesDownloaded: Int, bytesTotal: Int) {
                val percent = (bytesDownloaded.toLong() * 100 / bytesTotal).toInt()
                val msg = Message()
                val percentBundle = Bundle()
                percentBundle.putInt("update_percent", percent)
                percentBundle.putInt("bytesdownloaded", bytesDownloaded)
                percentBundle.putInt("bytesTotal", bytesTotal)
                msg.obj = percentBundle
                m_handler?.sendMessage(msg)
        }
    }
}
