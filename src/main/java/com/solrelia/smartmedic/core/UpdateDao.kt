/*
 * Fetches license and version data from a CDN for the current site and reads local version data.
 * downloadRSL replaces the site's .rsl file in the app's files directory, keeps the previous copy
 * under an _old name during the download, and puts it back if no file arrives. loadServerVersion
 * downloads the site's .dat archive, unzips it beside the download, parses the site's INI into a
 * map and then deletes both temporary files. loadLocalVersion parses a local INI. Both version
 * loaders return an empty map when they catch an exception.
 */
package com.solrelia.smartmedic.core

import android.content.Context
import com.solrelia.smartmedic.CompressionUtil
import com.solrelia.smartmedic.SmartMedic
import com.solrelia.smartmedic.VLog
import java.io.File
import java.util.LinkedHashMap

/**
 * The getter has no backing field, so each use of siteID calls getSiteID() again.
 */
private val Util.siteID: String get() = getSiteID()

/**
 * CDN서버에서 RSL 파일과 버전 정보를 가져온다.
 */

class UpdateDao {

    /**
     * CDN서버에서 RSL 파일을 내려받는다. 실패하면 이전 파일을 복원한다.
     */
    fun downloadRSL(ctx: Context): Boolean {
        if (!SmartMedic.uesRSLicense) {
            VLog.d(
                LOG_TAG,
                " :: useRSLicense = false"
            )
            return false
        }

        VLog.d(
            LOG_TAG,
            " :: download " + Constants.CDN_SERVER_COMMON_URL_SECURE + Util.siteID + ".rsl Start"
        )

        // Stays false unless a downloaded file exists; any exception is logged and also yields
        // false.
        var ret = false
        try {
            val rslFileName = Util.siteID + ".rsl"
            val rslFilePath: String = ctx.filesDir.absolutePath + "/" + rslFileName
            val rslOldFilePath: String = ctx.filesDir.absolutePath + "/" + Util.siteID + "_old.rsl"
            val rslFile = File(rslFilePath)
            val rslOldFile = File(rslOldFilePath)
            VLog.d(
                LOG_TAG,
                " :: delete rename file"
            )
            // Clears a backup left from an earlier run before the current file is moved to that
            // name.
            Util.safeDeleteFile(rslOldFile)
            if (rslFile.exists()) {
                VLog.d(
                    LOG_TAG,
                    " :: rename old file"
                )
                rslFile.renameTo(rslOldFile)
            }
            val rslZipFile =
                Util.zipDownload(ctx, Constants.CDN_SERVER_COMMON_URL_SECURE, rslFileName, rslFileName)
            // Success needs both a non-null result and an existing file.
            if (rslZipFile != null && rslZipFile.exists()) {
                VLog.d(
                    LOG_TAG,
                    " :: download " + Constants.CDN_SERVER_COMMON_URL_SECURE + Util.siteID + ".rsl Success"
                )
                // The new file is in place, so the backup is dropped.
                Util.safeDeleteFile(rslOldFile)
                ret = true
            } else {
                // Removes any partial file and moves the backup back, so an earlier license
                // survives a failed download; with no earlier file, none exists afterwards.
                Util.safeDeleteFile(rslFile)
                if (rslOldFile.exists()) {
                    rslOldFile.renameTo(rslFile)
                }
                VLog.d(
                    LOG_TAG,
                    " :: download " + Constants.CDN_SERVER_COMMON_URL_SECURE + Util.siteID + ".rsl Failed"
                )
            }
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        }
        return ret
    }

    // Returns the parsed server version entries, or an empty map when the DNS test fails, the
    // download yields null, or a caught exception occurs.
    fun loadServerVersion(ctx: Context): MutableMap<String, String> {
        var parseMap1: MutableMap<String, String> = LinkedHashMap()
        try {
            // Only for URLs on that host, a failed DNS test returns the empty map before any
            // download starts.
            if (Constants.CDN_SERVER_COMMON_URL_SECURE.contains("download.cdn-vendor.example")) {
                if (!Util.testDNS("download.cdn-vendor.example")) {
                    VLog.d(LOG_TAG,"dns chec fail")
                    return parseMap1
                }
            }
            var datFile: File? = null
            VLog.d(
                LOG_TAG,
                "download " + Constants.CDN_SERVER_COMMON_URL_SECURE + Util.siteID + ".dat"
            )
            val zipfile = Util.zipDownload(
                ctx,
                Constants.CDN_SERVER_COMMON_URL_SECURE,
                Util.siteID + ".dat",
                Util.siteID + ".dat"
            )
            if (zipfile != null) {
                datFile = File(zipfile.absolutePath)
            }
            if (datFile != null) {
                // Extracts into the downloaded file's own directory, where the INI named by site
                // ID is then read and removed.
                CompressionUtil.mvcUnzip(datFile.absolutePath,
                    datFile.parentFile.absolutePath
                )
                Util.safeDeleteFile(datFile)
                val iniFileName = Util.siteID + ".ini"
                parseMap1 = Util.parsingINI(ctx, Util.siteID)
                val iniFile =
                    File(datFile.parentFile.absolutePath + File.separator + iniFileName)
                Util.safeDeleteFile(iniFile)
            }
        } catch (e: IllegalStateException) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: NullPointerException) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        }
        return parseMap1
    }

    // Returns the entries parsed from "License_Local", or an empty map if a NullPointerException
    // is caught.
    fun loadLocalVersion(ctx: Context): MutableMap<String, String> {
        var parseMap2: MutableMap<String, String> = LinkedHashMap()
        try {
            parseMap2 = Util.parsingINI(ctx, "License_Local")
            for (key in parseMap2.keys) {
                val temp = parseMap2[key]
            }
        } catch (e: NullPointerException) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        }
        return parseMap2
    }

    companion object {
        private const val LOG_TAG = "UpdateDao"
    }
}
