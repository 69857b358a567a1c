/*
 * Shared helpers for the library: date and string formatting, Properties-format .ini files in the
 * app's files directory, HTTP downloads with progress reporting, license strings stored as xor-ed
 * hex, file copy and delete, and CPU ABI checks. zipDownload is the only writer of
 * currentTimeValue and networkResponseValue, which callers read through currentTime and
 * networkResponseCode; both read "0" until a download has reached the response-header stage.
 * downloadBDLic first checks DNS through testDNS and DNSResolver, then fetches duallic.ini and
 * hands its values to localMapWritetoBDLic. getLocalBDLic and getLocalBDLicCloud later read that
 * file back and xor-decode it with xorKey. Most methods log I/O errors and carry on, while the
 * getProperty* and copyFile methods turn failures into exceptions.
 */
package com.solrelia.smartmedic.core

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.view.WindowManager
import com.solrelia.smartmedic.MvcFileException
import com.solrelia.smartmedic.SmartMedic
import com.solrelia.smartmedic.VLog
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Properties
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

/**
 * Utility class.
 */
object Util {

    private const val LOG_TAG = "Util"
    private const val xorKey = "RSmvc\$3*n#y&ljhlv"

    /**
     * The server Date header of the last zipDownload that got past the status check, as yyyyMMdd;
     * stays null until then and keeps its old value if a later header parse fails.
     */
    private var currentTimeValue: String? = null
    /**
     * Status code of the last zipDownload as text. It is stored even for 4xx and 5xx responses,
     * before the body is read.
     */
    private var networkResponseValue: String? = null

    val currentTime: String
        get() = currentTimeValue ?: "0"

    @JvmStatic
    val networkResponseCode: String
        get() = networkResponseValue ?: "0"

    /**
     * Goes through getBoolean, so a missing "check" entry or any value other than a
     * case-insensitive "true" gives false.
     */
    fun getCheckBoolean(map: Map<String, String>): Boolean {
        return getBoolean(map, "check")
    }

    fun setCheckBoolean(map: MutableMap<String, String>, value: Boolean) {
        map["check"] = value.toString()
    }

    /**
     * equals on a null map value returns false, so an absent key reads as false rather than
     * throwing.
     */
    fun getBoolean(map: Map<String, String>, name: String): Boolean {
        return "true".equals(map[name], ignoreCase = true)
    }

    /**
     * Expects yyyyMMddHHmm followed by seconds from position 12 on. Shorter input throws
     * StringIndexOutOfBoundsException and a non-numeric hour throws NumberFormatException.
     * Example: if characters 8-13 are "153045", the time part becomes the second prefix, then
     * "3:30:45".
     */
    fun formatDate(dateStr: String): String {
        return StringBuffer()
            .append(dateStr.substring(0, 4)).append("-")
            .append(dateStr.substring(4, 6)).append("-")
            .append(dateStr.substring(6, 8)).append(" ")
            .also { buffer ->
                val hour = dateStr.substring(8, 10).toInt()
                // Hours 12 to 23 get the second prefix and 0 to 11 the first, giving a 12-hour
                // clock.
                val prefix = if (hour > 11) "오후 " else "오전 "
                buffer.append(prefix)
                val displayHour = if (hour > 11) hour - 12 else hour
                // Both hour 0 and hour 12 display as 12. For example, "00" becomes first prefix +
                // 12 and "12" becomes second prefix + 12.
                buffer.append(if (displayHour == 0) 12 else displayHour).append(":")
            }
            .append(dateStr.substring(10, 12)).append(":")
            .append(dateStr.substring(12))
            .toString()
    }

    /**
     * Only the exact empty string is returned as is. Any other input shorter than 8 characters
     * throws StringIndexOutOfBoundsException.
     */
    fun formatDateOnly(dateStr: String): String {
        return if ("" == dateStr) "" else {
            StringBuffer()
                .append(dateStr.substring(0, 4)).append("-")
                .append(dateStr.substring(4, 6)).append("-")
                .append(dateStr.substring(6, 8))
                .toString()
        }
    }

    /**
     * Linear search that returns the value at the first index where codeArray matches, or "" when
     * nothing matches. valueArray must be at least as long as the matching index, or the lookup
     * throws.
     */
    fun getValueArray(valueArray: Array<String>, codeArray: Array<String>, code: String): String {
        for (i in codeArray.indices) {
            if (codeArray[i] == code) {
                return valueArray[i]
            }
        }
        return ""
    }

    fun currentDate(): String {
        return SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
    }

    fun currentDate(pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date())
    }

    /**
     * Removes every '+' and '-' and keeps everything else, so "+1-555" becomes "1555". Spaces and
     * parentheses are left in place.
     */
    fun stripPhoneNumber(number: String): String {
        return number
            .replace("\\+".toRegex(), "")
            .replace("\\-".toRegex(), "")
    }

    fun getLicense(): String {
        return Constants.license_key
    }

    fun getMasterKey(context: Context): ByteArray {
        return SmartMedicJni.getInstance(context).getMasterKey()
    }

    @JvmStatic
    fun getSiteID(): String {
        return Constants.site_id
    }

    /**
     * Resolves on a separate thread so the caller can limit the wait. The result is true only if
     * an address was stored before join returned. A testDNS_join_time below 1 waits without limit;
     * otherwise it waits that many milliseconds, and on timeout the thread keeps running while
     * this method reports false.
     */
    fun testDNS(hostname: String): Boolean {
        var ret = false
        try {
            val d = DNSResolver(hostname)
            val t = Thread(d)
            t.start()
            if (Constants.testDNS_join_time < 1) {
                t.join()
            } else {
                t.join(Constants.testDNS_join_time)
            }
            // get and set are both synchronized on the resolver, so this read sees an address
            // written by the other thread.
            if (d.get() != null) {
                ret = true
            }
        } catch (e: Exception) {
            ret = false
        } catch (e: OutOfMemoryError) {
            ret = false
        }

        return ret
    }

    /**
     * Downloads Url + dwFileName into filesDir/reFileName and overwrites any existing file there.
     * It returns the file only when the bytes written equal Content-Length and the status is not
     * 404. Otherwise, or on any exception (logged), it returns null. A status of 400 or above is
     * only logged here; reading the body then normally throws from getInputStream, and the outer
     * catch returns null.
     */
    fun zipDownload(ctx: Context, Url: String, dwFileName: String, reFileName: String): File? {
        try {
            var pathName: String = ctx.filesDir.absolutePath + "/"
            File(pathName).mkdirs()
            pathName = pathName + reFileName

            val url = URL(Url + dwFileName)
            val httpURLConnection = url.openConnection() as HttpURLConnection
            httpURLConnection.requestMethod = "GET"
            httpURLConnection.doInput = true
            httpURLConnection.connectTimeout = 3000
            // readTimeoutSec is in seconds and is converted to milliseconds. Zero or a negative
            // value uses 60 seconds instead. The connect timeout is fixed at 3 seconds.
            if (Constants.readTimeoutSec > 0) {
                httpURLConnection.readTimeout = (Constants.readTimeoutSec * 1000L).toInt()
            } else {
                httpURLConnection.readTimeout = 60000
            }

            // Only HTTPS connections whose URL contains the named download host get a socket
            // factory from a new TLS context. TLSv1.2 is tried first, then TLSv1. init with nulls
            // uses the platform's default key managers, trust managers and random source.
            if (httpURLConnection is HttpsURLConnection && Url.contains("download.vendor.example")) {
                val context = try {
                    SSLContext.getInstance("TLSv1.2")
                } catch (e: Exception) {
                    SSLContext.getInstance("TLSv1")
                }
                context.init(null, null, null)
                (httpURLConnection as HttpsURLConnection).sslSocketFactory = context.socketFactory
            }

            // Reading responseCode opens the connection and sends the request if that has not
            // happened yet.
            if (httpURLConnection.responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                VLog.d(LOG_TAG, "HttpURLConnection get Problem | RequestCode : " + httpURLConnection.responseCode)
                if (httpURLConnection.errorStream != null) {
                    InputStreamReader(httpURLConnection.errorStream, "UTF-8").use { isr ->
                        val reader = BufferedReader(isr)
                        while (true) {
                            val line = reader.readLine() ?: break
                            VLog.d(LOG_TAG, "HttpURLConnection ERROR MESSAGE(getError) : " + line)
                        }
                    }
                } else {
                    VLog.d(LOG_TAG, "HttpURLConnection ERROR MESSAGE IS NULL.")
                }
            }

            // The status is stored before the Date header is parsed, so networkResponseCode still
            // updates when the later steps throw.
            networkResponseValue = httpURLConnection.responseCode.toString()

            val date = httpURLConnection.getHeaderField("Date")
            // Date(String) parses the header text. A missing or unparsable header throws, the
            // outer catch returns null, and currentTimeValue keeps its previous value.
            val cal = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date(date))
            currentTimeValue = cal

            val output = File(pathName)
            val data = ByteArray(1024)
            var total = 0
            var count = 0
            val currentTimeStart = System.currentTimeMillis()
            FileOutputStream(output).use { outputStream ->
                BufferedInputStream(httpURLConnection.inputStream).use { bufferInputStream ->
                    try {
                        // Copies in 1 KiB chunks until read returns -1. The running total is what
                        // is later compared with Content-Length.
                        while (bufferInputStream.read(data).also { count = it } > 0) {
                            outputStream.write(data, 0, count)
                            outputStream.flush()
                            total += count
                            // Progress is sent only for URLs containing "PAT" or "ENG".
                            // contentLength is -1 when the server sends no length.
                            if (Url.contains("PAT") || Url.contains("ENG")) {
                                SmartMedicUpdaterImpl.sendDownloadProgress(total, httpURLConnection.contentLength)
                            }
                        }
                    } catch (ste: SocketTimeoutException) {
                        VLog.d(LOG_TAG, "Failed to finish 'Pattern Update' successfully. (SocketTimeout), elapsed time : " +
                                (System.currentTimeMillis() - currentTimeStart))
                        // Returning inside use closes both streams. The partly written file stays
                        // on disk, and null tells the caller the download is incomplete.
                        return null
                    } catch (prote: ProtocolException) {
                        VLog.d(LOG_TAG, "Failed to finish 'Pattern Update' successfully. (ProtocolException)")
                        return null
                    }
                }
            }
            VLog.d(LOG_TAG, "response.getStatusLine().getStatusCode() : " + httpURLConnection.responseCode)
            // With an unknown length (-1), total can never match, so such downloads return null
            // even when complete.
            return if (total == httpURLConnection.contentLength && httpURLConnection.responseCode != 404) output else null
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : " + e.message)
        }
        return null
    }

    @Suppress("UNCHECKED_CAST")
    fun parsingINI(ctx: Context, inifileName: String): MutableMap<String, String> {
        val props = Properties()
        try {
            var inifile = ctx.filesDir.absolutePath + "/"
            File(inifile).mkdirs()
            inifile = inifile + inifileName + ".ini"
            val checkFile = File(inifile)
            if (!checkFile.exists()) {
                VLog.d(LOG_TAG, inifile + " is not exist !!")
            } else {
                FileInputStream(inifile).use { fis ->
                    props.load(fis)
                }
            }
        } catch (ise: IllegalStateException) {
            VLog.e(LOG_TAG, "error : " + ise.message)
        } catch (fnf: FileNotFoundException) {
            VLog.e(LOG_TAG, "error : " + fnf.message)
        } catch (ioe: IOException) {
            VLog.e(LOG_TAG, "error : " + ioe.message)
        }
        return props as MutableMap<String, String>
    }

    /**
     * Read-modify-write of filesDir/<inifileName>.ini. A missing file is created with just this
     * key. The whole file is rewritten with a header comment naming the key, and I/O failures are
     * only logged.
     */
    fun updateINIProperty(ctx: Context, inifileName: String, key: String, value: String) {
        val props = Properties()
        val inifile = ctx.filesDir.absolutePath + "/" + inifileName + ".ini"
        val file = File(inifile)
        try {
            if (file.exists()) {
                FileInputStream(inifile).use { fis ->
                    props.load(fis)
                }
            }
            props.setProperty(key, value)
            FileOutputStream(inifile).use { fos ->
                props.store(fos, "Updated property: $key")
            }
        } catch (ioe: IOException) {
            VLog.e(LOG_TAG, "error : " + ioe.message)
        }
    }

    /**
     * fileName is opened as given, not under filesDir. A missing property returns "". Any load
     * failure is logged and rethrown as a RuntimeException with no cause or message.
     */
    fun getProperty(ctx: Context, fileName: String, propertyName: String): String {
        try {
            val inifile = ctx.filesDir.absolutePath + "/"
            File(inifile).mkdirs()
            val props = Properties()
            FileInputStream(fileName).use { fis ->
                props.load(fis)
            }
            return props.getProperty(propertyName) ?: ""
        } catch (iae: IllegalArgumentException) {
            VLog.e(LOG_TAG, "error : " + iae.message)
            throw RuntimeException()
        } catch (ise: IllegalStateException) {
            VLog.e(LOG_TAG, "error : " + ise.message)
            throw RuntimeException()
        } catch (fne: FileNotFoundException) {
            VLog.e(LOG_TAG, "error : " + fne.message)
            throw RuntimeException()
        } catch (ioe: IOException) {
            VLog.e(LOG_TAG, "error : " + ioe.message)
            throw RuntimeException()
        }
    }

    /**
     * The name is resolved by Class.getResourceAsStream relative to Util's package unless it
     * starts with "/". IllegalArgumentException and IOException are logged and rethrown as a bare
     * RuntimeException.
     */
    fun getPropertyFromResource(fileName: String, propertyName: String): String {
        try {
            val props = Properties()
            Util::class.java.getResourceAsStream(fileName).use { fis ->
                props.load(fis)
            }
            return props.getProperty(propertyName)
        } catch (iae: IllegalArgumentException) {
            VLog.e(LOG_TAG, "error : " + iae.message)
            throw RuntimeException()
        } catch (ioe: IOException) {
            VLog.e(LOG_TAG, "error : " + ioe.message)
            throw RuntimeException()
        }
    }

    /**
     * Reads from the APK's assets; a missing asset raises an IOException, which is rethrown as a
     * RuntimeException after logging.
     */
    fun getPropertyFromAssets(ctx: Context, fileName: String, propertyName: String): String {
        try {
            val props = Properties()
            ctx.assets.open(fileName).use { fis ->
                props.load(fis)
            }
            return props.getProperty(propertyName)
        } catch (iae: IllegalArgumentException) {
            VLog.e(LOG_TAG, "error : " + iae.message)
            throw RuntimeException()
        } catch (ioe: IOException) {
            VLog.e(LOG_TAG, "error : " + ioe.message)
            throw RuntimeException()
        }
    }

    @JvmStatic
    fun localMapWritetoBDLic(path: String, encLic: String, encLicCloud: String) {
        File(path).mkdirs()
        val iniPath = path + "duallic.ini"

        VLog.d(LOG_TAG, "iniPath : $iniPath")

        val licFile = File(iniPath)
        val props = Properties()

        try {
            // LinkedHashMap keeps LIC before LIC_CLOUD, so the keys are set in that order.
            val map = LinkedHashMap<String, String>()
            map["LIC"] = encLic
            map["LIC_CLOUD"] = encLicCloud
            val key = map.keys.toTypedArray()
            for (s in key) {
                val keyName = s.toString()
                props.setProperty(keyName, map[keyName])
                try {
                    FileOutputStream(iniPath).use { fos ->
                        props.store(fos, "")
                    }
                } catch (e: IOException) {
                    VLog.e(LOG_TAG, "error : " + e.message)
                }
            }
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : " + e.message)
        }

        VLog.d(LOG_TAG, "localMapWritetoBDLic licFile.exists() = " + licFile.exists())
    }

    @JvmStatic
    fun localMapWritetoINI(ctx: Context, unZipINIFileName: String, localMap: Map<String, String>) {
        try {
            var inifile = ctx.filesDir.absolutePath + "/"
            File(inifile).mkdirs()
            inifile = inifile + unZipINIFileName + ".ini"
            val siteID = File(inifile)
            val props = Properties()
            val key = localMap.keys.toTypedArray()
            FileInputStream(inifile).use { fis ->
                props.load(fis)
                // Walks the key snapshot taken above in the map's own iteration order.
                for (i in 0 until localMap.size) {
                    val keyName = key[i].toString()
                    // an empty pattern version removes the entry instead of storing it
                    if (localMap[keyName].isNullOrEmpty() && keyName == "FILE_PATTERN_VERSION") {
                        props.remove(keyName)
                    } else {
                        props.setProperty(keyName, localMap[keyName])
                    }
                    FileOutputStream(inifile).use { fos ->
                        props.store(fos, "")
                    }
                }
                val filepath = ctx.filesDir.absolutePath + "/"
                val siteID1 = getSiteID()
                val mediscpath = "$filepath$siteID1.ini"
                // Runs only after every entry has been stored, and only if the target file
                // existed. A missing site file just makes delete return false.
                safeDeleteFile(File(mediscpath))
            }
        } catch (fnfe: FileNotFoundException) {
            VLog.e(LOG_TAG, "error : " + fnfe.message)
        } catch (ioe: IOException) {
            VLog.e(LOG_TAG, "error : " + ioe.message)
        }
    }

    @JvmStatic
    fun getLibraryDir(ctx: Context): String {
        val sb = StringBuffer()
        return sb.append(ctx.applicationContext.applicationInfo.nativeLibraryDir)
            .append("/").toString()
    }

    /**
     * path must end with a separator. If the file exists, LIC is read and the built-in hex is used
     * when the key is absent; if the file is missing, the built-in hex is used. The hex goes
     * through BigInteger.toByteArray, which drops leading zero bytes and adds a 0x00 sign byte
     * when the top bit is set, so the byte count can differ from half the hex length. Read errors
     * return "". Non-hex text throws NumberFormatException, which is not caught here.
     */
    fun getLocalBDLic(path: String): String {
        val iniPath = path + "duallic.ini"
        val licFile = File(iniPath)

        VLog.d(LOG_TAG, "getLocalBDLic licFile.exists() = " + licFile.exists())

        if (licFile.exists()) {
            try {
                val props = Properties()
                FileInputStream(iniPath).use { fis ->
                    props.load(fis)
                }
                val encLic = props.getProperty("LIC")
                VLog.d(LOG_TAG, "getLocalBDLic bdInit encLic = $encLic")
                // stored licences are hex strings xor-ed with the built-in key
                val reStr = (encLic ?: "6a655e4e5765001e2f1a3f672d582b59346a5e40").toBigInteger(16).toByteArray()
                val xorStr = xorKey.toByteArray()
                val xorV = xor(reStr, xorStr)
                // Bytes are decoded with the platform default charset, and trim then strips
                // leading and trailing characters at or below U+0020.
                val xorS = String(xorV)
                return xorS.trim()
            } catch (fnfe: FileNotFoundException) {
                VLog.e(LOG_TAG, "error : " + fnfe.message)
            } catch (ioe: IOException) {
                VLog.e(LOG_TAG, "error : " + ioe.message)
            }
        } else {
            val reStr = "6a655e4e5765001e2f1a3f672d582b59346a5e40".toBigInteger(16).toByteArray()
            val xorStr = xorKey.toByteArray()
            val xorV = xor(reStr, xorStr)
            val xorS = String(xorV)
            return xorS.trim()
        }
        return ""
    }

    @JvmStatic
    fun getLocalBDLicCloud(path: String): String {
        val iniPath = path + "duallic.ini"
        val licFile = File(iniPath)

        VLog.d(LOG_TAG, "getLocalBDLic licFile.exists() = " + licFile.exists())

        if (licFile.exists()) {
            try {
                val props = Properties()
                FileInputStream(iniPath).use { fis ->
                    props.load(fis)
                    val encLicCloud = props.getProperty("LIC_CLOUD")
                    VLog.d(LOG_TAG, "getLocalBDLic bdInit encLic = $encLicCloud")
                    val reStr = (encLicCloud
                        ?: "03153e2c537d7a185d1418405b0e5b41413708474e10001f5b0e1b170f5b450f12625b100514554f5c1740")
                        .toBigInteger(16).toByteArray()
                    val xorStr = xorKey.toByteArray()
                    val xorV = xor(reStr, xorStr)
                    val xorS = String(xorV)
                    return xorS.trim()
                }
            } catch (fnfe: FileNotFoundException) {
                VLog.e(LOG_TAG, "error : " + fnfe.message)
            } catch (ioe: IOException) {
                VLog.e(LOG_TAG, "error : " + ioe.message)
            }
        } else {
            val reStr = "03153e2c537d7a185d1418405b0e5b41413708474e10001f5b0e1b170f5b450f12625b100514554f5c1740"
                .toBigInteger(16).toByteArray()
            val xorStr = xorKey.toByteArray()
            val xorV = xor(reStr, xorStr)
            val xorS = String(xorV)
            return xorS.trim()
        }
        return ""
    }

    @JvmStatic
    fun downloadBDLic(path: String) {
        if (Constants.CDN_SERVER_COMMON_URL_SECURE.contains("download.vendor.example")) {
            if (!testDNS("download.vendor.example")) {
                return
            }
        }
        val connectionUrl = Constants.CDN_SERVER_COMMON_URL_SECURE + "duallic.ini"
        val props = Properties()
        try {
            val uri = URL(connectionUrl)
            val httpConn = uri.openConnection() as HttpURLConnection
            httpConn.requestMethod = "GET"
            httpConn.doOutput = true
            httpConn.doInput = true
            httpConn.connectTimeout = 3000
            if (httpConn is HttpsURLConnection && connectionUrl.contains("download.vendor.example")) {
                val context = try {
                    SSLContext.getInstance("TLSv1.2")
                } catch (e: Exception) {
                    SSLContext.getInstance("TLSv1")
                }
                context.init(null, null, null)
                (httpConn as HttpsURLConnection).sslSocketFactory = context.socketFactory
            }
            BufferedInputStream(httpConn.inputStream).use { bif ->
                props.load(bif)
                val encLic = props.getProperty("LIC")
                VLog.d(LOG_TAG, "bdInit pros.getProperty(LIC) = $encLic")
                val encLicCloud = props.getProperty("LIC_CLOUD")
                VLog.d(LOG_TAG, "bdInit pros.getProperty(LIC_CLOUD) = $encLicCloud")
                val lic = encLic ?: "6a655e4e5765001e2f1a3f672d582b59346a5e40"
                val licCloud = encLicCloud
                    ?: "03153e2c537d7a185d1418405b0e5b41413708474e10001f5b0e1b170f5b450f12625b100514554f5c1740"
                VLog.d(LOG_TAG, "bdInit encLic = $lic")
                VLog.d(LOG_TAG, "bdInit encLicCloud = $licCloud")
                localMapWritetoBDLic(path, lic, licCloud)
            }
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : " + e.message)
        }
    }

    @JvmStatic
    fun xor(data: ByteArray, key: ByteArray): ByteArray {
        val len = data.size
        val lenKey = key.size
        val protectArray = ByteArray(len)
        var keyIndex = 0
        for (index in 0 until len) {
            protectArray[index] = (data[index].toInt() xor key[keyIndex].toInt()).toByte()
            // after the last key byte the index wraps to 1, not 0
            if (keyIndex >= lenKey - 1) keyIndex = 0
            keyIndex++
        }
        return protectArray
    }

    /**
     * Deletes a fixed list of files plus every plain file in filesDir whose name contains
     * "libsmartmedic". A file that cannot be deleted is passed to deleteOnExit. Finally the
     * SmartMedic.loaded flag is cleared and both first-update preferences are set to true.
     */
    fun deleteMVCfiles(context: Context) {
        val dir = File(context.filesDir.absolutePath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val deleteFileNames = arrayOf(
            "License_Local.ini",
            "smartmedic.db.pz",
            "smartmedic.db.pz.pmac",
            "smartmedic3.db.pz",
            "smartmedic3.db.pz.pmac",
            "smartmedicf.db",
            "smartmedicf2.db",
            "smartmedicy.db",
            "mvaccine_cert"
        )
        for (fileName in deleteFileNames) {
            val file = File(context.filesDir.absolutePath + File.separator + fileName)
            VLog.d(LOG_TAG, "delete file : $fileName")
            if (!safeDeleteFile(file)) {
                file.deleteOnExit()
            }
        }
        val files = dir.listFiles()
        for (file in files) {
            if (!file.isDirectory && file.name.contains("libsmartmedic")) {
                VLog.d(LOG_TAG, "delete file : " + file.name)
                if (!safeDeleteFile(file)) {
                    file.deleteOnExit()
                }
            }
        }
        SmartMedic.loaded = false
        SmartMedicPreferences.setIsFirstUpdate(context, true)
        SmartMedicPreferences.setIsFirstFileUpdate(context, true)
    }

    @JvmStatic
    fun deleteDBandLicense(context: Context, dbName: String, updateInfo: Map<String, String>?) {
        VLog.d("SmartMedic", "delete db & license => (database  : $dbName )")
        val sb = StringBuffer()
        sb.append(context.filesDir.absolutePath).append(File.separator).append(dbName)
        val db = File(sb.toString())
        val dbBackup = File("$sb.corrupt")
        safeDeleteFile(db)
        safeDeleteFile(dbBackup)
        if (updateInfo != null) {
            localMapWritetoINI(context, "License_Local", updateInfo)
        }
    }

    @Throws(MvcFileException::class, IOException::class)
    fun copyFile(inputStream: InputStream, outputStream: OutputStream) {
        inputStream.use { input ->
            outputStream.use { output ->
                try {
                    val buffer = ByteArray(40 * 1024)
                    var read: Int
                    while (true) {
                        read = input.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                    }
                } catch (e: Exception) {
                    throw MvcFileException("1")
                } finally {
                    output.flush()
                }
            }
        }
    }

    @Throws(MvcFileException::class)
    fun copyFile(srcPath: String, dstPath: String) {
        val srcFile = File(srcPath)
        val dstFile = File(dstPath)
        safeDeleteFile(dstFile)
        copyFile(srcFile, dstFile)
    }

    @Throws(MvcFileException::class)
    fun copyFile(srcFile: File, dstFile: File) {
        if (!srcFile.exists()) {
            throw MvcFileException("1")
                .setTypeCode("00")
                .setExceptedFile(srcFile.absolutePath)
        }
        if (srcFile.exists() && !srcFile.canRead()) {
            throw MvcFileException("1")
                .setTypeCode("01")
                .setExceptedFile(srcFile.absolutePath)
        }
        if (dstFile.exists() && !dstFile.canWrite()) {
            throw MvcFileException("1")
                .setTypeCode("02")
                .setExceptedFile(dstFile.absolutePath)
        }
        try {
            FileInputStream(srcFile).use { inputStream ->
                FileOutputStream(dstFile).use { outputStream ->
                    copyFile(inputStream, outputStream)
                }
            }
        } catch (e: IOException) {
            throw MvcFileException("1")
                .setTypeCode("05")
                .setExceptedFile(dstFile.absolutePath)
        } catch (e: MvcFileException) {
            throw e.setTypeCode("05")
                .setExceptedFile(dstFile.absolutePath)
        }
    }

    /**
     * Deletes plain files directly inside dirPath and then the directory itself. Subdirectories
     * are not entered, and File.delete returns false for a directory that is not empty. A missing
     * directory returns at once.
     */
    fun deleteFiles(dirPath: String) {
        val dir = File(dirPath)
        if (!dir.exists()) return
        try {
            val files = dir.listFiles()
            for (file in files) {
                if (!file.isDirectory) {
                    safeDeleteFile(file)
                }
            }
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : " + e.message)
        }
        safeDeleteFile(dir)
    }

    fun setDisplaySecure(activity: Activity) {
        // FLAG_SECURE makes the system treat the window content as secure, which blocks
        // screenshots and display on non-secure outputs.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Order matters: "x86_64" is tested before "x86" because it also contains "x86". Any ABI
     * matching none of the checks, such as "armeabi-v7a" or "", gives ".a32".
     */
    fun getAbiSuffix(ctx: Context): String {
        var suffix = ".a32"
        val cpuAbi = SmartMedicPreferences.getCpuAbi(ctx)
        if (cpuAbi.lowercase(Locale.getDefault()).contains("arm64"))
            suffix = ".a64"
        else if (cpuAbi.lowercase(Locale.getDefault()).contains("x86_64"))
            suffix = ".x86_64"
        else if (cpuAbi.lowercase(Locale.getDefault()).contains("x86"))
            suffix = ".x86"
        return suffix
    }

    @Throws(Exception::class)
    fun convertStreamToString(file: File): String {
        val lines = StringBuilder()
        FileInputStream(file).use { fis ->
            val reader = BufferedReader(InputStreamReader(fis))
            reader.use {
                while (true) {
                    val line = reader.readLine() ?: break
                    lines.append(line)
                }
            }
        }
        return lines.toString()
    }

    @JvmStatic
    fun checkExtractNatvieLibsOption(ctx: Context): Boolean {
        VLog.d("mvaccine", "Check ExtNativeLibs Option")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            VLog.d("mvaccine", "under sdk 23, checkExtractNatvieLibsOption return true")
            return true
        }
        var ret = true
        try {
            val ainfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0).applicationInfo
            if (ainfo != null) {
                if ((ainfo.flags and ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) != 0) {
                    VLog.d("mvaccine", "ExtractNatvieLibs true")
                } else {
                    VLog.d("mvaccine", "ExtractNatvieLibs false")
                    ret = false
                }
            }
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : " + e.message)
        }
        return ret
    }

    @JvmStatic
    fun is64bit(ctx: Context): Boolean {
        val cpuAbi = SmartMedicPreferences.getCpuAbi(ctx).lowercase(Locale.getDefault())
        return cpuAbi.contains("64")
    }

    /**
     * "x86_64" also returns true, because the check is a substring match.
     */
    fun isX86(ctx: Context): Boolean {
        val cpuAbi = SmartMedicPreferences.getCpuAbi(ctx).lowercase(Locale.getDefault())
        return cpuAbi.contains("x86")
    }

    @Synchronized
    fun safeDeleteFile(file: File): Boolean {
        return file.delete()
    }

    /**
     * Worker for testDNS. run resolves the name and stores the address. UnknownHostException
     * leaves the address null, which testDNS reads as failure.
     */
    class DNSResolver(private val domain: String) : Runnable {
        /**
         * Written on the resolver thread and read on the caller's thread; both accessors lock the
         * instance.
         */
        private var inetAddr: InetAddress? = null

        override fun run() {
            try {
                val addr = InetAddress.getByName(domain)
                set(addr)
            } catch (e: UnknownHostException) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }
        }

        @Synchronized
        fun set(inetAddr: InetAddress) {
            this.inetAddr = inetAddr
        }

        @Synchronized
        fun get(): InetAddress? = inetAddr
    }
}
