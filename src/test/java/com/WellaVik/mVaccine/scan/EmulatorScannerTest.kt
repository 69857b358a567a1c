/*
 * Checks emulator detection on a build with the manufacturer set to a known emulator vendor: the
 * first result is flagged with text starting "MANUFACTURER@" and that vendor.
 */
package com.WellaVik.mVaccine.scan

import android.content.Context
import com.WellaVik.mVaccine.result.EmulatorScanResult
import com.solrelia.smartmedic.SmartMedic
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class EmulatorScannerTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test
    fun flagsAGenymotionBuildAndPassesAWhitelistedModel() {
        SmartMedic.vSo = false
        ShadowBuild.setManufacturer("Genymotion")
        ShadowBuild.setModel("Pixel")
        val emulator = EmulatorScanner(ctx).checkEmulator()
        assertEquals(true, emulator.isEmulator)
        assertEquals(true, emulator.checkEmulatorResult!!.startsWith("MANUFACTURER@Genymotion"))

        // Only the model changes here and the manufacturer stays set, so the model the engine
        // treats as white overrides the manufacturer match and the result is the exact (false,
        // "WHITE") value.
        ShadowBuild.setModel("Test Device")
        assertEquals(EmulatorScanResult(false, "WHITE"), EmulatorScanner(ctx).checkEmulator())
    }
}
