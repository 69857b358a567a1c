/*
 * Tests the rooting check at two levels. Through RootingScanner, the engine integrity check
 * refuses the unsigned engine with "6". Directly on the engine's scanner, scanRooting gives "0" on
 * a clean device and "4" once a listed rooting app is installed. The scanAll test hooks
 * OnScanListener to record which scan types start. The last test holds the listener inside a
 * package callback to check that stopScan returns promptly and that no further package is scanned.
 */
package com.WellaVik.mVaccine.scan

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.WellaVik.mVaccine.TestPackages
import com.WellaVik.mVaccine.option.RootingScanOption
import com.WellaVik.mVaccine.util.MVaccineUtil
import com.solrelia.smartmedic.OnScanListener
import com.solrelia.smartmedic.SmartMedic
import com.solrelia.smartmedic.core.SmartMedicScannerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RootingScannerTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        SmartMedic.vSo = false
    }

    @Test
    fun theEngineIntegrityCheckRefusesTheUnsignedEngine() {
        assertEquals("6", RootingScanner(ctx, RootingScanOption()).checkRooting().result)
    }

    @Test
    fun cleanDeviceGivesZeroAndAListedRootingAppGivesFourWithItsName() {
        // Initialises the engine and takes its scanner instance directly, so the results below
        // come from the device scan rather than through RootingScanner.
        SmartMedic.initInternal(ctx)
        val scanner = SmartMedicScannerImpl.getInstance(ctx)
        // The two-slot array receives the scan's messages; slot 0 is read further down to name the
        // app that was found.
        assertEquals("0", scanner.scanRooting(true, Array(2) { "" }))

        val info = PackageInfo()
        info.packageName = "com.topjohnwu.magisk"
        info.applicationInfo = ApplicationInfo().also { it.packageName = info.packageName; it.nonLocalizedLabel = "Magisk" }
        shadowOf(ctx.packageManager).installPackage(info)

        val msg = Array(2) { "" }
        assertEquals("4", scanner.scanRooting(true, msg))
        // findRootingAppName turns the slot-0 message into the app's label, wrapped in single
        // quotes.
        assertEquals("'Magisk'", MVaccineUtil.findRootingAppName(ctx, msg[0]))
    }

    @Test
    fun bothScanAllFormsGoOnToThePackageScanOnACleanDevice() {
        SmartMedic.initInternal(ctx)
        val scanner = SmartMedicScannerImpl.getInstance(ctx)
        val started = mutableListOf<String>()
        scanner.listener = object : OnScanListener {
            override fun OnScanStart(scanType: String, count: Int) { started.add(scanType) }
            override fun OnScanPackage(packageName: String, virusName: String) {}
            override fun OnScanEnd(datetime: String) {}
            override fun OnScanRooting(isRooting: Boolean) {}
        }
        scanner.scanAll(true)
        scanner.scanAll()
        // Both forms, with and without the argument, start a rooting scan (RT) and then a package
        // scan (PA).
        assertEquals(listOf("RT", "PA", "RT", "PA"), started)
    }

    @Test
    fun stopCancelsThePackageScanWhileTheEngineIsOnAPackage() {
        SmartMedic.initInternal(ctx)
        listOf("com.example.a", "com.example.b").forEach { TestPackages.install(ctx, it) }
        val scanner = SmartMedicScannerImpl.getInstance(ctx)
        // onPackage tells the test the engine is inside a package callback; release keeps it there
        // until the stop has been tried.
        val onPackage = CountDownLatch(1)
        val release = CountDownLatch(1)
        val scanned = Collections.synchronizedList(mutableListOf<String>())
        scanner.listener = object : OnScanListener {
            override fun OnScanStart(scanType: String, count: Int) {}
            override fun OnScanPackage(packageName: String, virusName: String) {
                scanned.add(packageName)
                onPackage.countDown()
                // Blocks the scan thread inside the callback for at most 10 seconds.
                release.await(10, TimeUnit.SECONDS)
            }
            override fun OnScanEnd(datetime: String) {}
            override fun OnScanRooting(isRooting: Boolean) {}
        }
        val scan = Thread { scanner.scanAll(true) }.apply { start() }
        assertTrue(onPackage.await(10, TimeUnit.SECONDS))

        // stopScan runs on its own thread and gets 2 seconds; if that thread is still alive, the
        // stop waited for the blocked scan instead of returning.
        val stop = Thread { scanner.stopScan() }.apply { start() }
        stop.join(2000)
        val stopReturned = !stop.isAlive
        // Released only after the stop check, so the scan stays blocked for the whole time
        // stopScan is running.
        release.countDown()
        scan.join(10000)
        assertTrue("the stop waited for the scan to end", stopReturned)
        // Only one of the two installed packages reached the callback, so the stop took effect
        // before the next package.
        assertEquals(1, scanned.size)
    }
}
