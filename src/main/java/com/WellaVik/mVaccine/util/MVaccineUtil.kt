/*
 * Gathers static helpers for device identity and salted hashing, malware and APK reporting to a
 * server, emulator and rooting checks, and per-package scan results kept on disk. Each network
 * report builds a JSON body, hands it to HttpConnectionThread and joins that thread, so the caller
 * waits for the response. SendMalwareThread runs the malware report off the caller's thread.
 * Device identifiers always pass through getDeviceUUId and then sha256, whose salt is created once
 * and stored in MVaccinePreferences. checkRootingIsolService depends on
 * bindCheckRootingIsolService having connected first, and readScanResult verifies records that
 * writeScanResult produced.
 */
package com.WellaVik.mVaccine.util

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log

import com.WellaVik.mVaccine.IMvcIsolService
import com.WellaVik.mVaccine.option.MVaccineUpdateOption
import com.WellaVik.mVaccine.scan.MVaccineScanner
import com.WellaVik.mVaccine.service.MvcIsolService
import com.WellaVik.mVaccine.update.MVaccineUpdater
import com.dalleria.mvaccine.crypto.KSBase64
import com.solrelia.smartmedic.NetworkNotAvailableException
import com.solrelia.smartmedic.VLog
import com.solrelia.smartmedic.core.Constants
import com.solrelia.smartmedic.core.SmartMedicJni
import com.solrelia.smartmedic.core.Util

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Calendar
import java.util.Properties
import java.util.StringTokenizer
import java.util.UUID
import java.util.zip.CRC32

import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MVaccineUtil {
    
    
    /**
     * The shared mutable state is here: the isolated-service binder and its bound flag. The
     * ServiceConnection callbacks write them on the main thread, and checkRootingIsolService reads
     * them.
     */
    companion object {

        internal val LOG_TAG = "MVaccineUtil"
        /**
         * Remote interface to the isolated service. onServiceConnected sets it and
         * onServiceDisconnected clears it, so it stays null until the asynchronous bind completes.
         */
        internal var isolServiceBinder: IMvcIsolService? = null
        /**
         * True only between onServiceConnected and onServiceDisconnected. While it is false,
         * checkRootingIsolService returns false even if a binder is set.
         */
        internal var isolServiceBound = false

        /**
         * Maps the malware type code to a detection label: "0" gives "PAT", "1" gives "VOICE" and
         * "2" gives "BITDEF". Any other input, including an empty string, gives an empty string.
         */
        fun getDetectTypeByNaming(malwareType: String): String {
            return when(malwareType){
                "0" -> "PAT"
                "1" -> "VOICE"
                "2" -> "BITDEF"
                else -> ""
            }
        }
        
        /**
         * True while some thread holds the scanner's lock, so callers can tell a scan is running
         * without taking the lock themselves.
         */
        @JvmStatic
        val isRun: Boolean
            get() = MVaccineScanner.scanLock.isLocked

        /**
         * Reads the file line by line and joins the lines with no separator, so a file holding
         * "a", a newline and "b" yields "ab". The use blocks close both readers even when reading
         * throws.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun convertStreamToString(file: File): String {
            val builder = StringBuilder()
            FileInputStream(file).use { fin ->
                BufferedReader(InputStreamReader(fin)).use { reader ->
                    var line: String?
                    while (reader.readLine().also { line = it } != null) {
                        builder.append(line)
                    }
                }
            }
            return builder.toString()
        }

        /**
         * Looks the resource up by name and type in the calling app's own package. It yields 0
         * when no such resource exists or when the lookup throws, so callers must treat 0 as not
         * found.
         */
        @JvmStatic
        fun getResourceId(context: Context, type: String, name: String): Int {
            var resID = 0
            try {
                resID = context.resources.getIdentifier(name, type, context.packageName)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
            return resID
        }

        /**
         * True only when the package is installed and its ApplicationInfo carries the FLAG_SYSTEM
         * bit. A missing package or any lookup error is logged and reported as false.
         */
        @JvmStatic
        fun isSystemApp(pm: PackageManager, packageName: String): Boolean {
            val isSystemApp: Boolean
            return try {
                val info = pm.getPackageInfo(packageName, 0)
                val appInfo = info.applicationInfo
                isSystemApp =
                    appInfo != null && appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
                isSystemApp
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : " + e.message)
                false
            }
        }

        /**
         * Registers this device by posting {"data": {device_key, site_id, license_key}} to url
         * plus /mvc_license/registerDevice. It blocks until the HTTP thread finishes. The returned
         * res_code is only logged and never returned to the caller.
         */
        @JvmStatic
        fun sendDeviceInfo(ctx: Context, url: String) {
            val reqUrl = "$url/mvc_license/registerDevice"
            VLog.d(LOG_TAG, "sendDeviceInfo() - url : $reqUrl")
            val jsonObjeWrap = JSONObject()
            val jsonObjData = JSONObject()
            var deviceUUID: String
            try {
                // The device key is the salted SHA-256 of the persisted device UUID. If the digest
                // algorithm is unavailable, the raw UUID is sent instead.
                deviceUUID = sha256(ctx, getDeviceUUId(ctx))
            } catch (e: NoSuchAlgorithmException) {
                VLog.e(LOG_TAG, "error : " + e.message)
                deviceUUID = getDeviceUUId(ctx)
            }
            try {
                jsonObjData.put("device_key", deviceUUID)
                jsonObjData.put("site_id", Constants.site_id)
                jsonObjData.put("license_key", Constants.license_key)
                jsonObjeWrap.put("data", jsonObjData)
            } catch (e: JSONException) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
            val sendData = jsonObjeWrap.toString()
            val hct = HttpConnectionThread(reqUrl, sendData)
            hct.start()
            try {
                // join makes the whole request synchronous for the caller. hct.result is read only
                // after the worker thread has ended or the wait was interrupted.
                hct.join()
            } catch (e: InterruptedException) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
            val jsnobject = hct.result
            try {
                var code: Int? = null
                // A null response skips parsing and leaves code null. A res_code that is not
                // numeric throws, and the exception is only logged.
                jsnobject?.getString("res_code")?.apply {
                    code = toInt()
                }
                VLog.d(LOG_TAG, "result code : $code")
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
        }

        /**
         * Posts the package name, the salted device hash and the SHA-256 of the installed APK to
         * url plus /info/apk_upload. The package name and PackageManager are also handed to
         * HttpConnectionThread. The call blocks until that thread ends and only logs res_code.
         */
        @JvmStatic
        fun uploadAPK(ctx: Context, pkgName: String, url: String) {
            VLog.d(LOG_TAG, " ****** postAPK() ****** ")
            var appName: String
            var md5hash: String
            var deviceID: String
            val json = JSONObject()
            val jObject = JSONObject()
            val requestURL = "$url/info/apk_upload"
            val pm = ctx.packageManager
            // All lookups and puts share one try block. If any step throws, for example because
            // the package has been uninstalled, the "data" object is never attached and an empty
            // JSON object is posted.
            try {
                val ai = pm.getApplicationInfo(pkgName, 0)
                val srcPath = ai.publicSourceDir
                deviceID = sha256(ctx, getDeviceUUId(ctx))
                appName = pm.getApplicationLabel(ai) as String
                md5hash = getAPKHash(srcPath)
                json.put("device_id", deviceID)
                json.put("package_name", pkgName)
                json.put("apk_hash", md5hash)
                jObject.put("data", json)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
            val hct = HttpConnectionThread(requestURL, jObject.toString(), pkgName, pm)
            hct.start()
            try {
                hct.join()
            } catch (e: InterruptedException) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
            val result: JSONObject? = hct.result
            try {
                var res = 0
                // res stays 0 when there is no response or when res_code does not parse as an
                // integer.
                result?.getString("res_code")?.toIntOrNull()?.let {
                    res = it
                }
                VLog.d(LOG_TAG, "UPLOAD MALWARE res_code : $res")
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
        }

        @JvmStatic
        fun sendDetectedMalware(ctx: Context, url: String, vlist: ArrayList<Map<String, String>>) {
            VLog.d(LOG_TAG, "sendDetectedMalware()")
            var deviceID: String
            var siteID: String
            var packageName: String
            var jsonMalwareElements: JSONObject
            val jsonObjData = JSONObject()
            val jObject = JSONObject()
            val jsonMalwareList = JSONArray()
            var name: String
            var version: String?
            var vendor: String
            var hash: String
            val pm = ctx.packageManager
            val requestURL = "$url/info/detected_malware"
            var resultCode: Int? = 0
            var jsnobject: JSONObject? = null
            // An empty list sends nothing, not even the device and site identifiers.
            if (vlist.isEmpty()) {
                return
            }
            // The "data" object is attached after every item is processed. A failing item, such as
            // a package uninstalled meanwhile, is logged and skipped, and the rest are still sent.
            try {
                val iterator = vlist.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    try {
                    var packageName = item["packageName"] ?: ""
                    VLog.d(LOG_TAG, "packageName : $packageName")
                    var virusName = item["virusName"] ?: ""
                    // Raw engine names are cut to their short form before sending;
                    // convertVirusName shows the shapes it accepts.
                    virusName = convertVirusName(virusName)
                    VLog.d(LOG_TAG, "virusName : $virusName")
                    val applicationInfo = pm.getApplicationInfo(packageName, 0)
                    hash = getAPKHash(applicationInfo.publicSourceDir)
                    name = pm.getApplicationLabel(applicationInfo) as String
                    val pkginfo = ctx.packageManager.getPackageInfo(applicationInfo.packageName, 0)
                    version = pkginfo.versionName
                    // A null installer, as for sideloaded apps, is sent as an empty vendor string.
                    vendor = pm.getInstallerPackageName(packageName) ?: ""
                    jsonMalwareElements = JSONObject()
                    jsonMalwareElements.put("malware_name", virusName)
                    jsonMalwareElements.put("hash", hash)
                    jsonMalwareElements.put("package_name", packageName)
                    jsonMalwareElements.put("name", name)
                    jsonMalwareElements.put("version", version)
                    jsonMalwareElements.put("vendor", vendor)
                    jsonMalwareList.put(jsonMalwareElements)
                    } catch (e: Exception) {
                        VLog.e(LOG_TAG, "error : " + e.message)
                    }
                }
                // Device, site and origin are added once for the whole batch. origin is the
                // package name of the app running this code.
                deviceID = sha256(ctx, getDeviceUUId(ctx))
                siteID = Constants.site_id
                packageName = ctx.packageName
                jsonObjData.put("device_id", deviceID)
                jsonObjData.put("site_id", siteID)
                jsonObjData.put("origin", packageName)
                jsonObjData.put("malware_apps", jsonMalwareList) // 멀웨어 검출된 리스트
                jObject.put("data", jsonObjData)
            } catch (e: Exception) {
                VLog.d(LOG_TAG, "sendDetectedMalware Exception ")
                VLog.e(LOG_TAG, "error : " + e.message)
            }
            val sendData = jObject.toString()
            val hct = HttpConnectionThread(requestURL, sendData)
            hct.start()
            try {
                hct.join()
            } catch (e: InterruptedException) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
            jsnobject = hct.result
            try {

               // A missing response or a code that does not parse becomes 0, which skips the
               // policy step.
               resultCode = jsnobject?.getString("res_code")?.toIntOrNull() ?: 0


                VLog.d(LOG_TAG, "res_code : $resultCode")
                if (resultCode == 200) {
                    // polices 정책 서버 수신
                    var array = jsnobject?.getJSONArray("apk_policy") ?: JSONArray()

                    for (i in 0 until array.length()) {

                        val obj: JSONObject = array.getJSONObject(i)
                        val pkg = obj.getString("package_name")
                        // Each upload is itself a blocking HTTP round trip, so n listed packages
                        // cost n more sequential requests after the report.
                        uploadAPK(ctx, pkg, url)
                    }
                }
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
        }

        /**
         * Returns a random UUID that is created on the first call and stored in
         * MVaccinePreferences, so later calls return that same value.
         */
        @JvmStatic
        fun getDeviceUUId(context: Context): String {
            val mpref = MVaccinePreferences
            if (mpref.getDeviceUUId(context) == "") {
                val strUuid = UUID.randomUUID().toString()
                mpref.setDeviceUUId(context, strUuid)
            }
            return mpref.getDeviceUUId(context)
        }

        /**
         * Renders each byte as exactly two lowercase hex digits. The byte is turned into hex,
         * parsed back, offset by 256 and stripped of its leading digit: 0x0A gives "a", then 266,
         * then "10a", then "0a".
         */
        @JvmStatic
        @Throws(Exception::class)
        fun getHexString(input: ByteArray): String {
            var newVal: String
            var temp_rno = ""
            var i = 0
            while (i < input.size) {
                newVal = Integer.toHexString(input[i].toInt() and 0xFF).toString()
                newVal = Integer.toHexString(256 + Integer.valueOf(newVal, 16))
                    .substring(1) // always two hex digits
                temp_rno = temp_rno + newVal
                i++
            }
            return temp_rno
        }

        /**
         * Builds a hex string from the first 32 bytes of the file at src followed by the UTF-8
         * bytes of packageName. For example, a 3-byte package name gives a 35-byte buffer and 70
         * hex digits. If the file is missing, shorter than 32 bytes or unreadable, the unread
         * prefix bytes stay zero and still appear in the output. "null" is returned only if hex
         * conversion throws.
         */
        @JvmStatic
        fun getCrcHash(src: String, packageName: String): String {
            val inputFile = File(src)
            val prefixSTR = ByteArray(32)
            val pkg = packageName.toByteArray()
            try {
                FileInputStream(inputFile).use { fis -> fis.read(prefixSTR) }
            } catch (e: FileNotFoundException) {
                VLog.e(LOG_TAG, "error : " + e.message)
            } catch (e: IOException) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
            val crctarget = ByteArray(32 + pkg.size)
            System.arraycopy(prefixSTR, 0, crctarget, 0, 32)
            System.arraycopy(pkg, 0, crctarget, 32, pkg.size)
            val result = try {
                getHexString(crctarget)
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : " + e.message)
                "null"
            }
            return result
        }

        /**
         * Thin wrapper over KSBase64.encode; decodeKSBase64 below is its counterpart, and the
         * encoding scheme is defined in KSBase64.
         */
        @JvmStatic
        fun encodeKSBase64(decValue: ByteArray): ByteArray {
            return KSBase64.encode(decValue)
        }

        @JvmStatic
        fun decodeKSBase64(encValue: ByteArray): ByteArray {
            return KSBase64.decode(encValue)
        }

        /**
         * Hashes input with a per-install salt. The salt bytes are fed to the digest before input,
         * so the result is the hash of salt followed by input, written as lowercase hex with two
         * digits per byte.
         */
        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun sha256(mContext: Context, input: String): String {
            val md = MessageDigest.getInstance("SHA256")
            // The salt is generated once and stored, and every later call reuses it. The same
            // input therefore hashes to the same value on one install but to different values on
            // different installs.
            var st = MVaccinePreferences.getSha256St(mContext)
            if (st == "") {
                st = generateSt()
                MVaccinePreferences.setSha256St(mContext, st)
            }
            md.update(st.toByteArray())
            val byteData = md.digest(input.toByteArray())
            val sb = StringBuffer()
            for (i in byteData.indices) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps exactly two: byte
                // 0x05 gives 261, then "105", then "05".
                sb.append(Integer.toString((byteData[i].toInt() and 0xff) + 0x100, 16).substring(1))
            }
            return sb.toString()
        }

        /**
         * Produces the salt as 16 random bytes, which become 32 hex digits. It uses the strong
         * SecureRandom instance on API 26 and later and a SHA1PRNG instance before that.
         * NoSuchAlgorithmException from either path propagates to sha256.
         */
        @Throws(NoSuchAlgorithmException::class)
        fun generateSt(): String {
            val st: String
            var random: SecureRandom
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                random = SecureRandom.getInstanceStrong()
            } else {
                random = SecureRandom.getInstance("SHA1PRNG")
            }
            val values = ByteArray(16)
            random.nextBytes(values)
            st = getHexString(values)
            return st
        }


        /**
         * Computes the SHA-256 of the file at src in 16384-byte chunks and returns 64 lowercase
         * hex digits. It returns an empty string when the file cannot be opened. For example, a
         * 40000-byte file is hashed as chunks of 16384, 16384 and 7232 bytes.
         */
        @JvmStatic
        @Throws(NoSuchAlgorithmException::class, IOException::class)
        fun getAPKHash(src: String?): String {
            val fis: RandomAccessFile
            try {
                fis = RandomAccessFile(src, "r")
            } catch (e: FileNotFoundException) {
                VLog.e(LOG_TAG, "error : " + e.message)
                return ""
            }
            val md = MessageDigest.getInstance("SHA-256")
            val chunk_size = 16384
            val chunk = ByteArray(chunk_size)
            var read_next_chunk: Long = 0
            var remain_bytes: Long
            var current_read: Int
            fis.use {
                remain_bytes = fis.length()
                while (read_next_chunk < remain_bytes) {
                    // The final chunk is limited to the remaining byte count, so bytes left in the
                    // buffer from the previous chunk are never hashed.
                    current_read = if (remain_bytes - read_next_chunk >= chunk_size) {
                        chunk_size
                    } else {
                        (remain_bytes - read_next_chunk).toInt()
                    }
                    fis.read(chunk, 0, current_read)
                    md.update(chunk, 0, current_read)
                    read_next_chunk += current_read.toLong()
                }
            }
            var val_bytes = ByteArray(md.digestLength)
            val_bytes = md.digest()

            val sb = StringBuffer()
            for (i in val_bytes.indices) {
                sb.append(Integer.toString((val_bytes[i].toInt() and 0xff) + 0x100, 16).substring(1))
            }
            return sb.toString()
        }

        /**
         * Counts a package as installed only if it has a launcher activity and is not a system
         * app; the name comparison ignores case. An installed package that is not launchable, or
         * is a system app, returns false.
         */
        @JvmStatic
        fun isPkgInstalled(context: Context, pkgName: String?): Boolean {
            val intent = Intent(Intent.ACTION_MAIN, null)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            val pkgAppsList = context.packageManager.queryIntentActivities(intent, 0)
            var found = false
            for (info in pkgAppsList) {
                val aInfo = info.activityInfo
                if (!isSystemPackage(info) &&
                    aInfo.applicationInfo.packageName.equals(
                        pkgName, ignoreCase = true
                    )
                ) {
                    found = true
                    break
                }
            }
            return found
        }

        @JvmStatic
        fun isSystemPackage(resolveInfo: ResolveInfo): Boolean {
            return resolveInfo.activityInfo.applicationInfo
                .flags and ApplicationInfo.FLAG_SYSTEM != 0
        }

        /**
         * Only URLs containing "market:" are checked. Any other banner URL is reported as not
         * installed without consulting the PackageManager.
         */
        @JvmStatic
        fun isBannerUrlPkgInstalled(context: Context, bannerurl: String): Boolean {
            return if (!bannerurl.contains("market:")) {
                false
            } else isPkgInstalled(context, getPkgnameFromMarketUrl(bannerurl))
        }

        /**
         * Does nothing for a null or empty URL. Otherwise it opens the URL with ACTION_VIEW in a
         * new task, which lets a non-activity context start it. If nothing can handle the URL,
         * startActivity throws ActivityNotFoundException, which is not caught here.
         */
        @JvmStatic
        fun launchMarket(context: Context, marketUrl: String?) {
            if (marketUrl == null || marketUrl.equals("", ignoreCase = true)) {
                return
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse(marketUrl)
            context.startActivity(intent)
        }

        @JvmStatic
        fun launchWebpage(context: Context, url: String) {
            if (url.equals("", ignoreCase = true)) {
                return
            }
            var url = url
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                url = "http://$url"
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        /**
         * Returns this app's own label, or "Unknown" when its ApplicationInfo cannot be found.
         */
        @JvmStatic
        fun getAppLable(context: Context): String? {
            var _contex = context
            val packmgr = _contex.packageManager
            var appInfo: ApplicationInfo? = null
            try {
                appInfo = packmgr.getApplicationInfo(_contex.applicationInfo.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                VLog.e(LOG_TAG, "error : " + e.message)
                appInfo = null
            }
            val applicationName =
                if (appInfo != null) packmgr.getApplicationLabel(appInfo) else "Unknown"
            return applicationName as String?
        }

        /**
         * True only when the active network is Wi-Fi or mobile. Any other transport type, or no
         * active network, returns false.
         */
        @JvmStatic
        fun getConnectivityStatus(context: Context): Boolean {
            var _contex = context
            val cm = _contex?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm!!.activeNetworkInfo
            if (null != activeNetwork) {
                // 와이파이 사용가능.
                if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) return true
                // 모바일 네트워크 사용가능.
                if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) return true
            }
            // 네트워크 사용가능하지 않을 때.
            VLog.d(LOG_TAG, "getConnectivityStatus  : false")
            return false
        }

        /**
         * Takes the text after "id=" and cuts it at the first "&": "details?id=com.a.b&hl=en"
         * gives "com.a.b", and "details?id=com.a.b" gives "com.a.b".
         */
        @JvmStatic
        fun getPkgnameFromMarketUrl(marketUrl: String): String {
            val firstIndex = marketUrl.indexOf("id=")
            var pkgName = marketUrl.substring(firstIndex + 3)
            if (pkgName.contains("&")) {
                val lastIndex = pkgName.indexOf("&")
                pkgName = pkgName.substring(0, lastIndex)
            }
            return pkgName
        }

        /**
         * Splits on the literal ":::", which has no regex metacharacters: "a.png:::b.png" gives
         * ["a.png", "b.png"]. Null or empty input gives null.
         */
        @JvmStatic
        fun getSlideBannerArray(str: String?): Array<String>? {
            return if (str == null || str.equals("", ignoreCase = true)) {
                null
            } else str.split(":::".toRegex()).toTypedArray()
        }

        /**
         * True only if every name exists in the cache directory. The loop does not stop at the
         * first miss, and an empty array returns true.
         */
        @JvmStatic
        fun isAllExsitInCache(context: Context, imgList: Array<String>): Boolean {
            var b = true
            for (imgUrl in imgList) {
                b = b and isExistInCacheDir(context, imgUrl)
            }
            return b
        }

        /**
         * Checks for a file at cacheDir plus "/" plus fileName, using the name exactly as given.
         */
        @JvmStatic
        fun isExistInCacheDir(context: Context, fileName: String): Boolean {
            var filePath =context.cacheDir.absolutePath
            filePath = "$filePath/$fileName"
            val f = File(filePath)
            return f.exists()
        }

        /**
         * Loads the virus list properties file from the app files directory, creating that
         * directory first. If the file is absent or unreadable, the error is logged and an empty
         * Properties is returned.
         */
        @JvmStatic
        fun parsingINI(ctx: Context): Properties {
            val virusINI = Properties()
            var virusListDir = ctx.filesDir.absolutePath
            virusListDir += "/"
            try {
                val f = File(virusListDir)
                f.mkdirs()
                virusListDir += "virusList " + ".ini"
                FileInputStream(virusListDir).use { fis -> virusINI.load(fis) }
            } catch (e: IllegalStateException) {
                VLog.e(LOG_TAG, "error : " + e.message)
            } catch (e: FileNotFoundException) {
                VLog.e(LOG_TAG, "error : " + e.message)
            } catch (e: IOException) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
            return virusINI
        }

        /**
         * Binds MvcIsolService with BIND_AUTO_CREATE, so the service is created if it is not
         * running. The return value of bindService is ignored, and connection is reported only
         * through the given callbacks.
         */
        @JvmStatic
        fun bindIsolService(context: Context, mIsolatedServiceConnection: ServiceConnection) {
            context.bindService(
                Intent(
                    context,
                    MvcIsolService::class.java
                ), mIsolatedServiceConnection, Context.BIND_AUTO_CREATE
            )
        }

        /**
         * Asks the bound isolated service whether Magisk is present.
         */
        @JvmStatic
        fun checkRootingIsolService(): Boolean {
            // Returns false when the service is not yet bound, when the binder is null or when the
            // remote call throws RemoteException. A false result therefore does not tell an absent
            // indicator apart from an unavailable service.
            var isRoot = false
            if (isolServiceBound) {
                try {
                    if (isolServiceBinder != null) {
                        isRoot = isolServiceBinder!!.isMagiskPresent()
                    }
                } catch (e: RemoteException) {
                    VLog.e(LOG_TAG, "error : " + e.message)
                }
            }
            VLog.d(LOG_TAG, "Isol Detect Result : $isRoot")
            return isRoot
        }

        /**
         * Binds only from a normal app process and only when bit value 2 is set in
         * rtInternalCheck: 3 or 2 bind, while 1 or 0 do not. Binding completes asynchronously, so
         * checkRootingIsolService returns false until onServiceConnected has run.
         */
        @JvmStatic
        fun bindCheckRootingIsolService(
            context: Context,
            rtInternalCheck: Int
        ) { // Start IsolService
            if (!isIsolateProcess(context) && rtInternalCheck and 2 == 2) {
                bindIsolService(context, object : ServiceConnection {
                    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                        isolServiceBinder = IMvcIsolService.Stub.asInterface(service)
                        isolServiceBound = true
                    }

                    override fun onServiceDisconnected(name: ComponentName?) {
                        isolServiceBinder = null
                        isolServiceBound = false
                    }
                })
            }
        }

        /**
         * Treats the process as isolated when reading runningAppProcesses throws
         * SecurityException. Any process where that call succeeds counts as not isolated.
         */
        @JvmStatic
        fun isIsolateProcess(context: Context): Boolean {
            return try {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                am.runningAppProcesses
                false
            } catch (se: SecurityException) {
                true
            }
        }

        /**
         * True only in an isolated process whose name contains "mvcIsolService". On API 28 and
         * later the name comes from Application.getProcessName. Earlier releases call
         * ActivityThread.currentProcessName by reflection; if that fails, the name stays empty and
         * the result is false.
         */
        @JvmStatic
        fun isMvcIsolService(context: Context): Boolean {
            var res = false
            if (isIsolateProcess(context)) {
                var processName = ""
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    processName = Application.getProcessName()
                } else {
                    try {
                        val cls = Class.forName("android.app.ActivityThread")
                        val declaredMethod = cls.getDeclaredMethod("currentProcessName")
                        processName = declaredMethod.invoke(null) as String
                    } catch (e: Exception) {
                        VLog.e(LOG_TAG, "error : " + e.message)
                    }
                }
                if (processName.contains("mvcIsolService")) {
                    res = true
                }
            }
            return res
        }

        /**
         * True when the text before the first "=" in ckemRetString's result is "true". An empty
         * result splits to a single empty element and gives false.
         */
        @JvmStatic
        fun ckem(mContext: Context):Boolean { // 통합 에뮬 탐지
            val msg = ckemRetString(mContext)
            return msg.split("=".toRegex()).toTypedArray()[0] == "true"
        }

        /**
         * Returns the emulator detection result as "true=<reason>", or an empty string.
         * @param context
         * @return String
         */
        @JvmStatic
        fun ckemRetString(context: Context): String {
            // The checks run in a fixed order, and each hit overwrites ret, so the reported reason
            // is that of the last match. The first two checks set ret but not detected, so later
            // checks still run. From the third check on, a hit sets detected and skips the
            // remaining groups. The final package group still sets ret without setting detected.
            var baseband: String? = null
            var ret = ""
            var detected = false
            if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")) { // 1. Android Emulator
                ret = "true=FINGERPRINT@" + Build.FINGERPRINT
                VLog.d(LOG_TAG, "ckem check1 : " + Build.FINGERPRINT)
            }
            if (Build.MODEL.contains("google_sdk") || Build.MODEL.contains("sdk_google") || Build.MODEL.contains("Emulator") || Build.MODEL.contains(
                    "Android SDK built for x86"
                )
            ) { // 2. Android Emulator
                ret = "true=MODEL@" + Build.MODEL
                VLog.d(LOG_TAG, "ckem check2 : " + Build.MODEL)
            }
            if (Build.MANUFACTURER.contains("Genymotion") || Build.MANUFACTURER.contains("unknown") || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith(
                    "generic"
                ) || "google_sdk" == Build.PRODUCT
            ) { // 3. Android Emulator || 10. Genymotion
                ret =
                    "true=MANUFACTURER@" + Build.MANUFACTURER + "#" + Build.BRAND + "#" + Build.DEVICE + "#" + Build.PRODUCT
                VLog.d(
                    LOG_TAG,
                    "ckem check3 : " + Build.MANUFACTURER + " " + Build.BRAND + " " + Build.DEVICE + " " + Build.PRODUCT
                )
                detected = true
            }
            if (!detected) {
                // Installed store or helper packages from this list flag the device. This group
                // runs only when the manufacturer check did not set detected.
                val pkgNames = arrayOf( // 4. Android Emulator || 11. BlueStacks
                    "com.android.ld.mmstore",
                    "com.bluestacks.appmart", "com.android.ld.appstore",
                    "com.kpzs.helpercenter", "com.vphone.helper", "com.android.Calendar"
                )
                val resultApps = isEmulatorByStoreApp(pkgNames, context)
                // installed is either empty or holds at least one "#name#" pair, so any non-empty
                // value means some listed package is present.
                if ((resultApps != "") && !resultApps.equals("", ignoreCase = true)) {
                    ret = "true=PKG_NAMES@$resultApps"
                    VLog.d(LOG_TAG, "ckem check4 : $resultApps")
                    detected = true
                }
            }
            if (!detected) {
                try {
                    // SystemProperties is hidden from the SDK, so its get method is reached by
                    // reflection. If reflection fails, the exception is logged and every baseband
                    // check in this block is skipped.
                    val cl = context.classLoader
                    val SystemProperties = cl.loadClass("android.os.SystemProperties")
                    val get = SystemProperties.getMethod("get", String::class.java)
                    val value = get.invoke(SystemProperties, "gsm.version.baseband")
                    if (value is String) {
                        baseband = value
                    }

                    // 12. LDPlayer: empty baseband, or "\n" baseband without cpu governor,
                    // with /system/lib/libldutils.so and without /sys/devices/virtual/switch
                    if ((!detected && TextUtils.isEmpty(baseband)) ||
                        ((baseband == "\n") && getCpuGovernor() == "NOT_AVAILABLE"
                                && (File("/system/lib/libldutils.so").exists()) && !File("/sys/devices/virtual/switch").exists())
                    ) {
                        // detected is always false on entry to this block, so the first
                        // alternative fires for any null or empty baseband, whatever the governor
                        // or files show.
                        ret = "true=File@/system/lib/libldutils.so"
                        VLog.d(LOG_TAG, "ckem check6 : detect LDPlayer")
                        detected = true
                    }

                    // 13. MEMU3 THAMJE
                    if (!detected && (baseband == "G9300ZCU2API3") && (Build.MODEL.equals(
                            "SM-G973N",
                            ignoreCase = true
                        ) || Build.MODEL.equals("SM-G975N", ignoreCase = true)) && !File(
                            "/sys/devices/virtual/switch"
                        ).exists() && !File("/sys/devices/virtual/ppp").exists()
                    ) {
                        ret = "true=BASEBAND_VERSION@$baseband"
                        VLog.d(LOG_TAG, "ckem check7 : detect memu")
                        detected = true
                    }

                    // This rule comes after the other two baseband rules, so it applies only when
                    // neither of them matched.
                    if (!detected && baseband == "1.0.0.0") { // 5. Generel  Emulator
                        ret = "true=BASEBAND_VERSION@$baseband"
                        VLog.d(LOG_TAG, "ckem check5 : $baseband")
                        detected = true
                    }
                } catch (e: Exception) {
                    VLog.e(LOG_TAG, "error : " + e.message)
                }
            }
            if (!detected) { // 14. MEMU3
                try {
                    // getApplicationInfo throws NameNotFoundException for an absent package, so
                    // reaching the next line means the package is installed. If both packages
                    // exist, the second overwrites ret.
                    var package_Name = "com.microvirt.memuime"
                    context.packageManager.getApplicationInfo(package_Name, 0)
                    ret = "true=PKG_NAMES@$package_Name"
                    VLog.d(LOG_TAG, "Memu Emulator System App : $package_Name")
                } catch (e: Exception) {
                }
                try {
                    var package_Name = "com.microvirt.tools"
                    context.packageManager.getApplicationInfo(package_Name, 0)
                    ret = "true=PKG_NAMES@$package_Name"
                    VLog.d(LOG_TAG, "Memu Emulator System App : $package_Name")
                } catch (e: Exception) {
                }
            }

            return ret
        }

  
  /**
   * Returns the cpu0 scaling governor as read by readFile, with its last character removed. An
   * empty read makes substring throw and leaves "NOT_AVAILABLE".
   */
  private fun getCpuGovernor(): String {
            var res = "NOT_AVAILABLE"
            val governorPath = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor"
            val governorVal = readFile(governorPath)
            try {
                res = governorVal.substring(0, governorVal.length - 1)
            } catch (e: java.lang.Exception) {

            }
            return res
        }

        /**
         * 파일을 읽는다.
         *
         * @param file
         * @return
         */
        private fun readFile(file: String): String {
            // Joins every line of the file, passing the running text through trimIndent after each
            // append. Any open or read error yields an empty string, which callers cannot tell
            // apart from an empty file.
            try {
                RandomAccessFile(file, "r").use { reader ->
                    var `val` = ""
                    while (true) {
                        val line = reader.readLine() ?: break
                        `val` = (`val` + line).trimIndent()
                    }
                    return `val`
                }
            } catch (e: Exception) {
            }
            return ""
        }

        /**
         * Returns "#pkgName#" for each of the given packages that is installed.
         * @param pkgNames
         * @param context
         * @return String
         */
        private fun isEmulatorByStoreApp(pkgNames: Array<String>, context: Context): String {
            // Each installed package adds "#name#", so two hits give "#a##b#". A package that is
            // not found is logged and skipped.
            var installed = ""
            for (pkgName in pkgNames) {
                try {
                    context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES)
                    installed = installed + "#" + pkgName + "#"
                } catch (e: PackageManager.NameNotFoundException) {
                    VLog.e(LOG_TAG, "error : " + e.message)
                }
            }
            return installed
        }

        /**
         * Pattern 업데이트를 요청한다.
         * @param context
         * @param updateUrl 업데이트 요청을 위한 url
         */
        @JvmStatic
        @Throws(NetworkNotAvailableException::class)
        fun updatePattern(context: Context, updateUrl: String?) {
            // Builds the update option from updateUrl, which may be null, and runs
            // MVaccineUpdater.updatePattern on the calling thread. NetworkNotAvailableException is
            // declared so that callers handle it.
            VLog.d(LOG_TAG, "updatePattern() ")
            VLog.d(LOG_TAG, "updateUrl : $updateUrl")

            val updateOption = MVaccineUpdateOption(updateUrl)
            val updateManager = MVaccineUpdater(context, updateOption, null)
            updateManager.updatePattern()

        }

        /**
         * 화이트리스트 앱인지 확인
         */
        @JvmStatic
        fun isWhiteApp(context: Context, pkgName: String): Boolean {
            // The decision is made entirely by the SmartMedicJni instance for this context; no
            // check is done on the Kotlin side.
            return SmartMedicJni.getInstance(context).isWhiteApp(pkgName)
        }

        /**
         * Returns "" for a null or empty package name, and null when the package is not installed
         * or has no ApplicationInfo. Otherwise it returns the label in single quotes, such as
         * 'Foo', or the bare package name when the label is empty.
         */
        @JvmStatic
        fun findRootingAppName(c: Context, pkgName: String?): String? {
            var rootingAppName: String?
            rootingAppName = ""
            if (pkgName != null && pkgName != "") {
                rootingAppName = null
                try {
                    val pInfo = c.packageManager.getPackageInfo(pkgName, 0)
                    val pAppInfo = pInfo.applicationInfo
                    if (pAppInfo != null) {
                        val sAppName = pAppInfo.loadLabel(c.packageManager).toString()
                        VLog.d(LOG_TAG, "rootingAppName : $sAppName")
                        rootingAppName =
                            if (!TextUtils.isEmpty(sAppName)) "'$sAppName'" else pkgName
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    VLog.e(LOG_TAG, "error : " + e.message)
                }
            }
            return rootingAppName
        }

        /**
         * Cuts an engine result down to a bare malware name. "x Android/Foo.A,y" becomes "Foo.A",
         * the text after the 8-character "Android/" up to the next comma. "name:Bar,1" becomes
         * "Bar", and "a,b,c,d" becomes "c". A comma list of three or fewer parts, like any other
         * input, is returned unchanged.
         */
        @JvmStatic
        fun convertVirusName(vname: String): String {
            var virusName: String = vname
            if (virusName == "") {
                return virusName
            }
            if (virusName.contains("Android/")) {
                virusName = virusName.substring(virusName.indexOf("Android/"))
                val startIdx = 8
                val endIdx = virusName.indexOf(",").let { if (it < 0) virusName.length else it }
                virusName = virusName.substring(startIdx, endIdx)
            } else if (virusName.contains("name:")) {
                virusName = virusName.substring(virusName.indexOf("name:"))
                val startIdx = 5
                val endIdx = virusName.indexOf(",").let { if (it < 0) virusName.length else it }
                virusName = virusName.substring(startIdx, endIdx)
            } else if (virusName.contains(",")) {
                val vnameTokens = virusName.split(",".toRegex()).toTypedArray()
                if (vnameTokens.size > 3) {
                    virusName = vnameTokens[2]
                }
            }
            return virusName
        }

        /**
         * 포그라운드 상태에서 실행 중인 앱인지 확인
         */
        @JvmStatic
        fun isAppOnForeground(context: Context, appPackageName: String): Boolean {
            // True only for a running process whose name equals the package name and whose
            // importance is foreground. Processes with other names, such as ones with a ":"
            // suffix, do not count, and a null process list gives false.
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val appProcesses = activityManager.runningAppProcesses ?: return false
            for (appProcess in appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (appProcess.processName == appPackageName) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Deletes the entries directly inside filesDir/rs/, the directory writeScanResult uses,
         * but keeps the directory itself. A missing directory is logged and ignored.
         */
        @JvmStatic
        fun deleteScanResult(ctx: Context) {
            var nativeLibraryDir = ctx.filesDir.absolutePath
            nativeLibraryDir += "/rs/"
            VLog.d(LOG_TAG, "try delete ScanResult path : $nativeLibraryDir")
            val dir = File(nativeLibraryDir)
            if (!dir.exists() || !dir.isDirectory()) {
                VLog.d(LOG_TAG, "ScanResult not exist")
                return
            }
            val listfile: Array<File>? = dir.listFiles()

            if (listfile != null) {
                var i = 0
                while (i < listfile.size) {
                    listfile[i].delete()
                    i++
                }
            }
            VLog.d(LOG_TAG, "delete ScanResult path : $nativeLibraryDir")
        }

        /**
         * Stores one scan result at filesDir/rs/<fileName>. The eight fields are joined with ";"
         * in the order readScanResult expects and prefixed with their CRC32 as 8 uppercase hex
         * digits. The whole string goes through Util.xor with the bytes of cmResult and then
         * replaces any earlier file content.
         */
        @JvmStatic
        fun writeScanResult(
            ctx: Context, scanResult: Map<String, String>
        ) {
            var nativeLibraryDir = ctx.filesDir.absolutePath
            nativeLibraryDir += "/rs/"
            val results = StringBuffer()
            val crcResults = StringBuffer()
            val cmResult: String
            cmResult = "RSmvcN$*&"

            val pkgName = scanResult["fileName"]

            val dir = File(nativeLibraryDir)
            val file = File(nativeLibraryDir + pkgName)
            if (!dir.exists()) {
                dir.mkdir()
            }

            if (!file.exists()) {
                try {
                    file.createNewFile()
                } catch (e: IOException) {
                    VLog.e(LOG_TAG, "error : " + e.message)
                }
            }
            // A missing key is written as the text "null", because concatenating a null map value
            // renders it that way.
            results.append(scanResult["packageName"] + ";")
            results.append(scanResult["isMalware"] + ";")
            results.append(scanResult["malwareName"] + ";")
            results.append(scanResult["engineVersion"] + ";")
            results.append(scanResult["dualEngineVersion"] + ";")
            results.append(scanResult["patternVersion"] + ";")
            results.append(scanResult["dualEngineDate"] + ";")
            results.append(scanResult["dexHash"])

            VLog.d(LOG_TAG, "writeScanResult : $results : length- " + results.length)

            val crc = CRC32()
            crc.reset()
            crc.update(results.toString().toByteArray())
            // %n appends a line separator, so this value is for logging only. The stored prefix
            // below uses plain %08X, giving text such as 1A2B3C4D.
            val strChecksum = String.format("%08X%n", crc.value)
            VLog.d(LOG_TAG, "checksum: $strChecksum")

            crcResults.append(String.format("%08X", crc.value)).append(results)
            VLog.d(LOG_TAG, "crcResults : $crcResults")

            val byteArray = crcResults.toString().toByteArray()
            val byteKey =
                cmResult.toByteArray()
            val xorResult: ByteArray? = Util.xor(byteArray, byteKey)
            try {
                FileOutputStream(file).use { fos ->
                    fos.write(xorResult)
                    fos.flush()
                }
            } catch (e: FileNotFoundException) {
                VLog.e(LOG_TAG, "error : " + e.message)
            } catch (e: IOException) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
        }

        /**
         * Reverses writeScanResult. It returns null when the file is missing, shorter than 8
         * bytes, fails the CRC check or does not hold exactly 8 fields, and an empty map when
         * reading throws. Otherwise it returns the eight fields under their writeScanResult keys.
         */
        @JvmStatic
        fun readScanResult(
            ctx: Context, fileName: String, pkgName: String
        ): Map<String, String>? {
            val from = LinkedHashMap<String, String>()

            // The keys are in the order writeScanResult appends the fields, and the LinkedHashMap
            // keeps that order for callers.
            val strKey = arrayOf(
                "packageName",
                "isMalware",
                "malwareName",
                "engineVersion",
                "dualEngineVersion",
                "patternVersion",
                "dualEngineDate",
                "dexHash"
            )
            var nativeLibraryDir = ctx.filesDir.absolutePath
            nativeLibraryDir += "/rs/"
            val file = File(nativeLibraryDir + fileName)
            VLog.d(LOG_TAG, "file.exists(): " + file.exists())
            if (!file.exists()) {
                return null
            }
            val lSize = file.length().toInt()
            val data = ByteArray(lSize)
            try {
                FileInputStream(file).use { fis -> fis.read(data) }
            } catch (e: FileNotFoundException) {
                VLog.e(LOG_TAG, "error : " + e.message)
                return from
            } catch (e: IOException) {
                VLog.e(LOG_TAG, "error : " + e.message)
                return from
            }
            if (lSize < 8) {
                return null
            }
            val cmResult: String
            cmResult = "RSmvcN$*&"
            val byteKey =
                cmResult.toByteArray()
            // Uses the same key bytes as writeScanResult so that the stored text can be recovered.
            val xorResult: ByteArray? = Util.xor(data, byteKey)
            var results = String(xorResult!!)
            results = results.trim { it <= ' ' }
            VLog.d(LOG_TAG, "1. results: $results")

            // The checksum text is everything before the first occurrence of pkgName, which the
            // record holds right after its 8-digit CRC.
            val packageNameIdx = results.indexOf(pkgName)
            var crcStr = results.substring(0, packageNameIdx)
            crcStr = crcStr.trim { it <= ' ' }
            VLog.d(LOG_TAG, "crcStr: $crcStr")

            results = results.substring(8) // crc 8자리 제거 substring
            results = results.trim { it <= ' ' }
            VLog.d(LOG_TAG, "2. results: $results : length- " + results.length)

            // The CRC is recomputed over the text after the first 8 characters and must match the
            // stored hex exactly, so any altered field rejects the whole record.
            val crc = CRC32()
            crc.reset()
            crc.update(results.toByteArray())
            val strChecksum = String.format("%08X", crc.value)
            VLog.d(LOG_TAG, "checksum: $strChecksum" + "crc.getValue()" + crc.value)

            if (crcStr != strChecksum) {
                return null
            }

            // StringTokenizer drops empty tokens, so a record with an empty field has fewer than 8
            // tokens and is rejected.
            val st = StringTokenizer(results, ";")
            if (st.countTokens() != 8) {
                return null
            }
            var i = 0
            while (st.hasMoreTokens()) {
                val value = st.nextToken()
                from[strKey[i]] = value
                i++
            }

            return from
        }

        /**
         * Returns package names of non-system apps installed without a known installer
         * and not signed by a known vendor.
         *
         * @param context
         * @return
         */
        @JvmStatic
        fun getAppsInstalledByUncheckedPath(context: Context): ArrayList<String> {
            // Returns the package names of non-system apps that meet three conditions. The
            // installer is null or the platform package installer. The first-install month differs
            // from every month in which a /system app was first installed. The first signing
            // certificate's issuer has no O= value in system_app_creator. Packages whose lookups
            // throw are logged and left out.
            var cnt = 1
            val sourceDirs: ArrayList<String> = ArrayList<String>()
            val pm = context.packageManager
            val last_system_app_installed_time = getLastSystemAppInstalledTime(context)
            var installedApps: List<ApplicationInfo>
            // Uses the overload that takes a flags object when both the device and this app's
            // target SDK are API 33 or higher, and the int-flags overload otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                installedApps =
                    pm.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0))
            } else {
                installedApps = pm.getInstalledApplications(0)
            }

            for (app in installedApps) {
                val packageName = app.packageName
                if (isSystemApp(pm, packageName)) {
                    continue
                }
                // Apps from any other installer are not examined further and never enter the
                // result.
                val pkgInstaller = pm.getInstallerPackageName(packageName)
                if (pkgInstaller == null || (pkgInstaller == "com.google.android.packageinstaller")) {
                    try {
                        val installed_time = pm.getPackageInfo(packageName, 0).firstInstallTime
                        val c = Calendar.getInstance()
                        c.timeInMillis = installed_time
                        // Calendar.MONTH is zero-based, as in getLastSystemAppInstalledTime: March
                        // 2021 gives 2021 and 2, which that method stores as "2021###2".
                        val installed_year = c[Calendar.YEAR]
                        val installed_month = c[Calendar.MONTH]
                        var systemapp_exist = false
                        // skip apps installed in the same year and month as a preinstalled system app
                        for (time in last_system_app_installed_time) {
                            val yearMonth = time.split("###".toRegex()).toTypedArray()
                            if (installed_year == yearMonth[0].toInt() && installed_month == yearMonth[1].toInt()) {
                                systemapp_exist = true
                                break
                            }
                        }
                        if (systemapp_exist) {
                            continue
                        }

                        var O = ""
                        // Only the first signature is examined. A null signature array skips the
                        // issuer check, and the app is kept.
                        val packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                        val signatures = packageInfo.signatures
                        if (signatures != null) {
                            val cert = signatures[0]
                            val certFactory = CertificateFactory.getInstance("X509")
                            val stream: InputStream = ByteArrayInputStream(cert.toByteArray())
                            stream.use {
                                val x509Cert = certFactory.generateCertificate(stream) as X509Certificate

                                val formatname = x509Cert.issuerDN.name

                                // The issuer DN is split on commas. For "CN=Foo, OU=Bar, O=Baz",
                                // only " O=Baz" passes the test below, because "OU=" does not
                                // contain "O=". Trimming it and dropping two characters gives
                                // "Baz".
                                val tokenizer = StringTokenizer(formatname, ",")

                                var token: String

                                val system_app_creator = arrayListOf(
                                    "KT",
                                    "LGEMC", "LGE",
                                    "LG",
                                    "Google Inc.",
                                    "lge",
                                    "LG Electronics",
                                    "Google\\",
                                    "uplus",
                                    "LG Uplus",
                                    "Google",
                                    "A2 lab",
                                    "Samsung Corporation",
                                    "SKT Signed Root CA",
                                    "Microsoft Corporation",
                                    "SamsungApps",
                                    "Samsung Electronics",
                                    "MSC",
                                    "KTShow",
                                    "LGUPLUS",
                                    "lguplus"
                                )
                                // Every O= token is checked, so a match in any one of them marks
                                // the app as known and excludes it.
                                while (tokenizer.hasMoreTokens()) {
                                    token = tokenizer.nextToken()
                                    if (!token.contains("CN=") && token.contains("O=")) {
                                        O = token.trim { it <= ' ' }.substring(2) // Vendor
                                        if (O in system_app_creator) {
                                            systemapp_exist = true
                                        }
                                    }
                                }
                            }
                        }

                        if (systemapp_exist == true) {
                            continue
                        }
                        VLog.d(LOG_TAG, "############ $cnt ############ ")
                        VLog.d(LOG_TAG, "packageNmae : $packageName")
                        VLog.d(LOG_TAG, "pkgInstaller : $pkgInstaller")
                        VLog.d(LOG_TAG, "app.sourceDir : " + app.sourceDir)
                        VLog.d(
                            LOG_TAG,
                            "versionName : " + pm.getPackageInfo(packageName, 0).versionName
                        )
                        VLog.d(
                            LOG_TAG,
                            "versionCode : " + pm.getPackageInfo(packageName, 0).versionCode
                        )
                        VLog.d(LOG_TAG, "O : $O")
                        VLog.d(LOG_TAG, "Install Time : $installed_time")
                        cnt++
                        sourceDirs.add(packageName)
                    } catch (e: Exception) {
                        VLog.e(LOG_TAG, "error : " + e.message)
                    }
                }
            }
            return sourceDirs
        }

        /**
         * Returns each distinct "year###month" of first install time among system apps whose
         * sourceDir starts with /system. getAppsInstalledByUncheckedPath skips user apps first
         * installed in any of these months.
         */
        private fun getLastSystemAppInstalledTime(context: Context): HashSet<String> {
            val sPattern = HashSet<String>()
            val pm = context.packageManager
            var installedApps: List<ApplicationInfo>
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                installedApps =
                    pm.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0))
            } else {
                installedApps = pm.getInstalledApplications(0)
            }

            for (app in installedApps) {
                val packageName = app.packageName
                try {
                    if (isSystemApp(pm, packageName) == true) {
                        val sourceDir = app.sourceDir
                        if (sourceDir.startsWith("/system")) {
                            val installed_time =
                                context.packageManager.getPackageInfo(packageName, 0).firstInstallTime
                            val c = Calendar.getInstance()
                            c.setTimeInMillis(installed_time)
                            val installed_year: Int = c.get(Calendar.YEAR)
                            val installed_month: Int = c.get(Calendar.MONTH)
                            val timePattern = installed_year.toString() + "###" + installed_month
                            sPattern.add(timePattern)
                        }
                    }
                } catch (e: Exception) {
                    VLog.e(LOG_TAG, "error : " + e.message)
                }
            }
            for (pattern in sPattern) {
                VLog.d(LOG_TAG, "time : $pattern")
            }
            return sPattern
        }

        /**
         * Logs the issuer organization of installed apps not signed by a known vendor.
         *
         * @param context
         */
        @JvmStatic
        fun getInstalledAppCertificateInfo(context: Context) {
            // For every installed app, system apps included, logs each issuer O= value that is not
            // in its own system_app_creator list. It only writes to the log. Its list differs from
            // the one in getAppsInstalledByUncheckedPath, for example it also accepts "Android".
            var installedApps: List<ApplicationInfo>
            var cnt = 1
            val pm = context.packageManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                installedApps =
                    pm.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0))
            } else {
                installedApps = pm.getInstalledApplications(0)
            }

            for (app in installedApps) {
                val packageName = app.packageName
                try {
                    val packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                    // Apps without signatures are skipped by a continue inside the try; lookup
                    // errors are logged and the loop moves on.
                    val signatures = packageInfo.signatures ?: continue
                    val cert = signatures[0]
                    val stream: InputStream = ByteArrayInputStream(cert.toByteArray())
                    val certFactory = CertificateFactory.getInstance("X509")
                    val x509Cert = certFactory.generateCertificate(stream) as X509Certificate

                    val formatname = x509Cert.issuerDN.name

                    val tokenizer = StringTokenizer(formatname, ",")

                    var O = ""
                    val system_app_creator = arrayListOf(
                        "KTShow",
                        "SamsungApps",
                        "SKT Signed Root CA",
                        "LG Uplus",
                        "LG Electronics",
                        "Samsung Corporation",
                        "KT",
                        "LG",
                        "LGE",
                        "MSC",
                        "lge",
                        "LGEMC",
                        "uplus",
                        "lguplus",
                        "Android",
                        "LGUPLUS",
                        "Microsoft Corporation",
                        "Google Inc.",
                        "Google\\",
                        "A2 lab",
                        "Samsung Electronics",
                        "Google"
                    )
                    while (tokenizer.hasMoreTokens()) {
                        val token = tokenizer.nextToken()
                        if (!token.contains("CN=") && token.contains("O=")) {
                            O = token.trim { it <= ' ' }.substring(2) // Vendor
                            if (O !in system_app_creator) {
                                VLog.d(LOG_TAG, "#$cnt")
                                VLog.d(LOG_TAG, "packageName : $packageName")
                                VLog.d(LOG_TAG, "O : $O")
                                cnt++
                            }
                        }
                    }
                } catch (e: Exception) {
                    VLog.e(LOG_TAG, "error : " + e.message)
                }
            }
        }

        /**
         * Returns the absolute path of the directory in which shared libraries are stored.
         *
         * @param ctx Application context.
         * @return Absolute path to the directory.
         */
        @JvmStatic
        fun getLibraryDir(ctx: Context): String {
            return Util.getLibraryDir(ctx)
        }

        /**
         * xor
         *
         * @param data xor data
         * @param key xor key
         * @return xor result
         */
        fun xor(data: ByteArray, key: ByteArray): ByteArray {
            // Forwards to Util.xor; writeScanResult and readScanResult call Util.xor directly with
            // their key.
            return Util.xor(data, key)
        }

        @JvmStatic
        fun getPkgHahses(context: Context, pkgName: String): Map<String, String> {
            // Sets a callback that fills hashes on the SmartMedicJni instance before calling the
            // native hash routine, so the callback is in place when that routine runs. The
            // returned map holds whatever the callback has added when callNativeGetPkgHash
            // returns. The logged keys are APK_HASH, MD5_HASH, SHA256_HASH, SHA256EX_HASH and
            // SIZE.
            Log.d(LOG_TAG, "getPkgHahses()")
            val hashes = java.util.LinkedHashMap<String, String>()
            SmartMedicJni.getInstance(context).setCallback(PkgHashMapCallback(hashes))
            SmartMedicJni.getInstance(context).callNativeGetPkgHash(pkgName)
            Log.d(LOG_TAG, "[pkgHashMap]APK_HASH : " + hashes["APK_HASH"])
            Log.d(LOG_TAG, "[pkgHashMap]MD5_HASH :  + " + hashes["MD5_HASH"])
            Log.d(LOG_TAG, "[pkgHashMap]SHA256_HASH :  + " + hashes["SHA256_HASH"])
            Log.d(LOG_TAG, "[pkgHashMap]SHA256EX_HASH :  + " + hashes["SHA256EX_HASH"])
            Log.d(LOG_TAG, "[pkgHashMap]SIZE :  + " + hashes["SIZE"])
            return hashes
        }

        /**
         * Returns the installed app's label, or an empty string when the package is missing or the
         * lookup throws.
         */
        fun getAppName(context: Context, pkgName: String): String {
            val pm: PackageManager = context.getPackageManager()
            var appName: String = ""
            try {
                val ai: ApplicationInfo = pm.getApplicationInfo(pkgName, 0)
                appName = pm.getApplicationLabel(ai).toString()
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
            return appName
        }

        /**
         * Returns the installer package name, or an empty string when none is recorded. For a
         * package that is not installed, getInstallerPackageName throws IllegalArgumentException,
         * which is not caught here.
         */
        fun getAppVendor(context: Context, pkgName: String): String {
            val vendor: String? = context.getPackageManager().getInstallerPackageName(pkgName)
            return vendor ?: ""
        }

        /**
         * Returns versionName, or an empty string when the package is missing or declares no
         * version name.
         */
        fun getAppVersion(context: Context, pkgName: String): String {
            var versionName = ""
            try {
                val ai = context.packageManager.getApplicationInfo(pkgName, 0)
                val name: String? = context.packageManager.getPackageInfo(ai.packageName, 0).versionName
                if (name != null) {
                    versionName = name
                }
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
            return versionName
        }

        /**
         * Walks parentDir recursively and returns only files that are not directories, descending
         * into each subdirectory as listFiles returns it. A path that is not a directory, or
         * cannot be listed, contributes nothing.
         */
        fun  getListFiles(parentDir: File): List<File> {
            val inFiles: MutableList<File> = ArrayList()
            val files: Array<File>? = parentDir.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isDirectory) {
                        inFiles.addAll(getListFiles(file))
                    } else {
                        inFiles.add(file)
                    }
                }
            }
            return inFiles
        }

        /**
         * Returns the text after the last dot: "a.tar.gz" gives "gz", and a name without a dot is
         * returned whole.
         */
        fun getExtension(filename: String): String {
            val tmp =
                filename.split("\\.".toRegex()).toTypedArray()
            return tmp[tmp.size - 1]
        }
        
        /**
         * Marks the activity as cancelled and finishes it together with the activities below it in
         * the task that share its affinity. It then kills the process, so the caller should not
         * expect code after this call to run.
         */
        fun finishApp(activity: Activity) {
            activity.setResult(Activity.RESULT_CANCELED)

            // finish all activities
            activity.finishAffinity()
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    /**
     * Runs sendDetectedMalware on its own thread, so the caller is not held while the report and
     * any follow-up APK uploads wait on their HTTP threads. The constructor only stores the
     * arguments; start() must be called to send.
     */
    class SendMalwareThread : Thread {
        var context: Context
        var url: String
        var vlist: ArrayList<Map<String, String>>

        constructor(context: Context, url: String, vlist: ArrayList<Map<String, String>>) {
            this.context = context
            this.url = url
            this.vlist = vlist
        }

        override fun run() {
            sendDetectedMalware(context, url, vlist)
        }
    }

    /**
     * Unlike the companion helpers, this is an instance method and needs an MVaccineUtil object.
     * Unlike getConnectivityStatus, it returns true for any active network, whatever its type.
     */
    fun isNetworkConnected(context: Context): Boolean {
        val cm: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo != null
    }
}
