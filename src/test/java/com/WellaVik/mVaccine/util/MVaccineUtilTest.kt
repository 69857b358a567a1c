/*
 * Checks two kinds of upload to a local server. The first is a malware report built from the
 * stored detection list, followed by the APK upload the server asks for. The second is the device
 * registration. The installed package's source dir points at a generated file, so the test can
 * recompute the SHA-256 here and compare it with both the report and the upload.
 */
package com.WellaVik.mVaccine.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.WellaVik.mVaccine.standin.StandInServer
import com.solrelia.smartmedic.core.Constants
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class MVaccineUtilTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val server = StandInServer(Files.createTempDirectory("server").toFile(), 0).start()

    @After
    fun tearDown() {
        server.stop()
        Constants.site_id = ""
    }

    @Test
    fun detectedMalwareReportCarriesPackageAndHashAndTheAskedApkIsUploaded() {
        val pkg = "com.example.testmalware.a"
        // 40000 bytes whose values repeat every 256 because each index is truncated to a byte,
        // giving known, non-empty content to hash.
        val apk = File(ctx.cacheDir, "bad.apk").apply { writeBytes(ByteArray(40000) { it.toByte() }) }
        val info = PackageInfo()
        info.packageName = pkg
        info.versionName = "1.0"
        info.applicationInfo = ApplicationInfo().also {
            it.packageName = pkg
            it.sourceDir = apk.path
            it.publicSourceDir = apk.path
        }
        shadowOf(ctx.packageManager).installPackage(info)
        val db = DBManager.getInstance(ctx)
        db.deleteVList()
        db.insertVList("PA", pkg, "Test.Malware.A", "N")
        // Makes the server ask for this package's APK after receiving its report.
        server.setApkPolicy(pkg)

        // start then join runs the sender to completion, so the server holds both requests before
        // the asserts run.
        MVaccineUtil.SendMalwareThread(ctx, server.url(), db.vList).apply { start(); join() }

        // Lower-case two-digit hex per byte, the form the report and the upload are compared in.
        val hash = MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) }
        val app = JSONObject(server.reports().single()).getJSONObject("data").getJSONArray("malware_apps").getJSONObject(0)
        assertEquals(pkg, app.getString("package_name"))
        assertEquals(hash, app.getString("hash"))
        assertEquals("Test.Malware.A", app.getString("malware_name"))
        val upload = server.uploads().single()
        assertEquals(hash, JSONObject(upload.data).getJSONObject("data").getString("apk_hash"))
        // The uploaded bytes must match the file byte for byte.
        assertArrayEquals(apk.readBytes(), upload.apk)
    }

    @Test
    fun deviceRegistrationReachesTheServer() {
        Constants.site_id = "testsite"
        MVaccineUtil.sendDeviceInfo(ctx, server.url())

        val data = JSONObject(server.registrations().single()).getJSONObject("data")
        assertEquals("testsite", data.getString("site_id"))
        // The key must equal MVaccineUtil's sha256 of the device UUID, computed here with the same
        // helpers.
        assertEquals(MVaccineUtil.sha256(ctx, MVaccineUtil.getDeviceUUId(ctx)), data.getString("device_key"))
    }
}
