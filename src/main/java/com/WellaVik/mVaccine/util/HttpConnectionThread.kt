/*
 * Sends one HTTP POST on a background thread and keeps the parsed reply for the caller to read
 * afterwards. At run time the thread picks one of two requests: with no PackageManager it posts
 * the data string as JSON, otherwise it sends a multipart body holding the data string and the
 * installed package's APK file. Both paths use the same timeouts, read a 200 reply into a JSON
 * object and store its "RESULT" or "result" member in result. The caller must wait for the thread
 * to finish, for example with join, before reading result or the response code, because only run
 * writes them.
 */
package com.WellaVik.mVaccine.util

import android.content.pm.PackageManager
import com.solrelia.smartmedic.VLog
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class HttpConnectionThread : Thread {

    private val url:String
    private val data:String
    private var pkgName:String? = null
    private var pm:PackageManager? = null

    /**
     * Stays null if the request fails, the reply is not 200, or parsing throws, since every
     * exception is logged and swallowed.
     */
    var result: JSONObject? = null
        private set
    /**
     * Only the JSON path sets this, so after an APK upload the getter still returns 0.
     */
    private var sendJsonResCode = 0

    private var sendJsonOk = false

    /**
     * A non-null pm here makes run choose the APK upload over the JSON post.
     */
    constructor(url:String, data:String, pkgName:String?, pm:PackageManager?): super() {
        this.url = url
        this.data = data
        this.pkgName = pkgName
        this.pm = pm
    }

    constructor(url:String, data:String): super() {
        this.url = url
        this.data = data
    }

    fun getsendJsonResCode(): Int {
        return sendJsonResCode
    }

    override fun run() {
        // The choice depends only on pm, so a null pkgName with a non-null pm still takes the APK
        // path.
        if(pm == null) {
            sendJson()
        } else sendApk()
    }

    private fun sendApk() {

        val end = "\r\n"
        var conn:HttpURLConnection? = null
        try {
            VLog.d(LOG_TAG, "HttpConnectionThread : $url")

            val url = URL(url)
            conn = url.openConnection() as HttpURLConnection

            conn.connectTimeout = 7 * 1000
            conn.readTimeout = 7 * 1000

            conn.requestMethod = "POST"
            conn.setRequestProperty("Connection", "Keep-Alive")
            conn.setRequestProperty("Cache-Control", "no-cache")

            // The same boundary constant must open each part and close the body below, or the
            // server cannot split the parts.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=$boundary")
            conn.doOutput = true
            conn.doInput = true

            // A null pkgName becomes an empty name, and an unknown package makes
            // getApplicationInfo throw, which the catch below logs, so nothing is sent.
            val ai = pm?.getApplicationInfo(pkgName ?: "", 0)
            val sourceDir = ai?.publicSourceDir
            val fileName = if(ai != null) pm?.getApplicationLabel(ai) as String else ""

            val sha256 = MVaccineUtil.getAPKHash(sourceDir)
            // The body is a data part, then an apk part whose filename is the package name, then a
            // closing boundary with a trailing "--". The use block closes the stream before
            // responseCode is read.
            DataOutputStream(conn.outputStream).use {
                it.writeBytes("--$boundary$end")
                it.writeBytes("Content-Disposition: form-data; name=\"data\"${end}$end")
                // toByteArray encodes the whole string as UTF-8, while writeBytes keeps only the
                // low byte of each char.
                it.write((data+end).toByteArray())
                it.writeBytes("--$boundary$end")
                it.writeBytes("Content-Disposition: form-data; name=\"apk\";filename=\"$pkgName\"$end")
                it.writeBytes(end)
                VLog.d(LOG_TAG, "data : $data")
                VLog.d(LOG_TAG, "apk : $pkgName")
                FileInputStream(sourceDir).use { fis ->
                    val buffer = ByteArray(1024)
                    // Reads up to 1024 bytes at a time, and the last read may return fewer, so
                    // only size bytes are written.
                    var size = fis.read(buffer)
                    while (size != -1) {
                        it.write(buffer, 0, size)
                        size = fis.read(buffer)
                    }
                }
                it.writeBytes(end)
                it.writeBytes("--$boundary--$end")
            }

            val responseCode = conn.responseCode
            VLog.d(LOG_TAG, "responseCode : $responseCode")

            if (responseCode == 200) {

                conn.inputStream.use { its ->
                    val baos = ByteArrayOutputStream()
                    var len = 0
                    val buffer = ByteArray(1024)
                    while (its.read(buffer, 0, 1024).also { len = it } != -1) {
                        baos.write(buffer, 0, len)
                    }
                    val response = String(baos.toByteArray())
                    val json = JSONObject(response)
                    // An explicit null or a missing "RESULT" falls back to "result". If neither
                    // holds an object, getJSONObject throws and result stays null.
                    result = if(json.isNull("RESULT")) json.getJSONObject("result") else json.getJSONObject("RESULT")
                }
            }

        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } finally {
            // Runs on every path, including after exceptions, so the connection is always
            // released.
            if(conn != null) conn.disconnect()
        }
    }

    private fun sendJson() {

        var conn: HttpURLConnection? = null

        try {
            VLog.d(LOG_TAG, "HttpConnectionThread : $url")

            val url = URL(url)
            conn = url.openConnection() as HttpURLConnection
            conn!!.connectTimeout = 7 * 1000
            conn.readTimeout = 7 * 1000

            conn.requestMethod = "POST"
            conn.setRequestProperty("Cache-Control", "no-cache")
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8")
            conn.setRequestProperty("Accept", "application/json")
            conn.doOutput = true
            conn.doInput = true

            conn.outputStream.use { it.write(data.toByteArray()) }
            sendJsonOk = true

            VLog.d(LOG_TAG, "responseCode : ${conn.responseCode}")
            // HttpURLConnection keeps the first response code, so reading it again here and below
            // does not send the request a second time.
            sendJsonResCode = conn.responseCode
            if (conn.responseCode == 200) {
                conn.inputStream.use { its ->
                    val baos = ByteArrayOutputStream()
                    var len:Int
                    val buffer = ByteArray(1024)
                    while (its.read(buffer, 0, 1024).also { len = it } != -1) {
                        baos.write(buffer, 0, len)
                    }
                    val response = String(baos.toByteArray())
                    VLog.d(LOG_TAG, "response : $response")
                    val json = JSONObject(response)
                    result = if(json.isNull("RESULT")) json.getJSONObject("result") else json.getJSONObject("RESULT")
                    VLog.d(LOG_TAG, "result : $result")
                }
            }
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } finally {
            if(conn != null) conn.disconnect()
        }
    }


    companion object {
        /**
         * The body also writes this boundary with two leading dashes on each separator line.
         */
        private const val boundary = "*****++++++************++++++++++++"
        private const val LOG_TAG = "HttpConnectionThread"
    }
}
