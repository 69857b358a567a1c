/*
 * Runs full, quick, package and storage scans end to end and checks two outputs: the detection
 * rows stored by DBManager and the message codes posted to a client Handler. The handler runs on
 * its own HandlerThread, records each message's code with a copy of its data, and answers code 92
 * by setting the scanner's root flag, so the scanner field must be set before any scan starts.
 * Before each test the listed and clean packages are installed and the detection list is emptied.
 * Every scanner points its update step at a closed local port.
 */
package com.WellaVik.mVaccine.scan

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import com.WellaVik.mVaccine.TestPackages
import com.WellaVik.mVaccine.option.MVaccineScanOption
import com.WellaVik.mVaccine.util.DBManager
import com.solrelia.smartmedic.SmartMedic
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.ServerSocket
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class MVaccineScannerTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val thread = HandlerThread("scan-client").apply { start() }
    /**
     * Synchronized because the client thread appends while the test thread reads, and every read
     * iterates inside synchronized(messages).
     */
    private val messages = Collections.synchronizedList(ArrayList<Pair<Int, Bundle>>())
    /**
     * Set by scanner() and read by the handler when it answers 92; a 92 arriving while it is still
     * null would throw on the client thread.
     */
    private var scanner: MVaccineScanner? = null

    /** The client's handler: records every message and answers the DB-verification prompt (92) with "keep scanning". */
    private val handler = Handler(thread.looper) { msg ->
        messages.add(msg.what to Bundle(msg.data))
        if (msg.what == 92) scanner!!.setRootFlag(MVaccineScanner.ROOT_FLAG_KEEP_SCANNING)
        true
    }

    @Before
    fun setUp() {
        SmartMedic.vSo = false
        TestPackages.install(ctx, MALWARE)
        TestPackages.install(ctx, CLEAN)
        // Empties the detection list so the counts and contents checked below come only from this
        // test's scan.
        DBManager.getInstance(ctx).deleteVList()
    }

    @After
    fun tearDown() {
        thread.quitSafely()
    }

    /** No update server listens here: the update step fails fast and the scan goes on. */
    private fun scanner(): MVaccineScanner {
        // ServerSocket(0) takes a free port and use closes it at once, so a connection to it is
        // refused and the update step fails quickly instead of waiting.
        val deadUrl = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        val option = MVaccineScanOption(scanRooting = false, vSo = false, updateUrl = deadUrl)
        return MVaccineScanner(ctx, option, handler).also { scanner = it }
    }

    private fun whats(): List<Int> {
        Thread.sleep(200) // let the client thread take the last messages
        return synchronized(messages) { messages.map { it.first } }
    }

    /**
     * Maps each stored row's packageName, which is a file path for storage rows, to its virusName;
     * if two rows share a key, associate keeps the last one.
     */
    private fun listed(): Map<String, String> =
        DBManager.getInstance(ctx).vList.associate { it["packageName"]!! to it["virusName"]!! }

    @Test
    fun fullScanStoresTheListedPackageOnly() {
        assertTrue(scanner().scanAll())

        assertEquals("Test.Malware.A", listed()[MALWARE])
        assertFalse(listed().containsKey(CLEAN))
        val whats = whats()
        // containsAll checks only that each code appears, so extra, repeated or reordered codes
        // don't fail it.
        assertTrue(whats.toString(), whats.containsAll(listOf(12, 11, 92, 0, 97)))
        // The last code-0 message carries the final totals: exactly one detection and progress
        // 100.
        val last = synchronized(messages) { messages.last { it.first == 0 }.second }
        assertEquals(1, last.getInt("virusCount"))
        assertEquals(100, last.getInt("progress"))
    }

    @Test
    fun quickScanStoresANewDetectionAndReportsItThoughTheLastOneWasListedBefore() {
        TestPackages.install(ctx, MALWARE_B)
        // B is stored beforehand as a package detection, so afterwards the list holds two rows,
        // B's old one and A's new one.
        DBManager.getInstance(ctx).insertVList("PA", MALWARE_B, "Test.Malware.B", "N")

        assertTrue(scanner().startQuickScan(false))

        assertEquals("Test.Malware.A", listed()[MALWARE])
        assertFalse(listed().containsKey(CLEAN))
        assertEquals(2, DBManager.getInstance(ctx).vList.size)
        // the replay of the (empty) cache ends with 97; the rescan after the handshake reports the new detection with 97
        val whats = whats()
        // Filtering keeps only codes 97, 12 and 92, so progress messages in between don't matter,
        // while the order of these four is checked exactly.
        assertEquals(whats.toString(), listOf(97, 12, 92, 97), whats.filter { it == 97 || it == 12 || it == 92 })
    }

    @Test
    fun packageScanReportsOnlyAListedPackage() {
        val scanner = scanner()
        scanner.scanPackage(CLEAN)
        // A clean package posts no message at all.
        assertTrue(whats().isEmpty())

        scanner.scanPackage(MALWARE)
        assertEquals(listOf(97), whats())
        assertEquals("Test.Malware.A", listed()[MALWARE])
    }

    @Test
    fun storageScanStoresAListedApkOnce() {
        val apk = File(Environment.getExternalStorageDirectory(), "Download/app.apk")
        apk.parentFile!!.mkdirs()
        val manifest = File(ctx.cacheDir, "AndroidManifest.xml")
        manifest.writeText("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"$MALWARE_B\"/>")
        // Builds a real APK for package B from a one-line manifest with the aapt tool; the test
        // needs aapt on the PATH and the framework resource APK at FRAMEWORK_RES.
        val aapt = ProcessBuilder("aapt", "package", "-f", "-M", manifest.path, "-I", FRAMEWORK_RES, "-F", apk.path).inheritIO().start()
        assertEquals(0, aapt.waitFor())

        val scanner = scanner()
        scanner.scanExternalStorage()
        // The second scan of the same file still reports 97, but only one row is stored, of type
        // ST and keyed by the file path.
        scanner.scanExternalStorage()

        assertEquals(listOf(97, 97), whats().filter { it != 0 })
        val rows = DBManager.getInstance(ctx).vList
        assertEquals(1, rows.size)
        assertEquals(listOf("ST", apk.path, "Test.Malware.B"), listOf(rows[0]["scanType"], rows[0]["packageName"], rows[0]["virusName"]))
    }

    companion object {
        const val MALWARE = "com.example.testmalware.a"
        const val MALWARE_B = "com.example.testmalware.b"
        const val CLEAN = "com.example.clean"
        const val FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
    }
}
