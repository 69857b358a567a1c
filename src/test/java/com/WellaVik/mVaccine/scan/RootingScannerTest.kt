package com.WellaVik.mVaccine.scan

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.WellaVik.mVaccine.option.RootingScanOption
import com.solrelia.smartmedic.SmartMedic
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RootingScannerTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        SmartMedic.vSo = false
    }

    @Test
    fun cleanDeviceGivesZeroAndAListedRootingAppGivesFourWithItsName() {
        assertEquals("0", RootingScanner(ctx, RootingScanOption()).checkRooting().result)

        val info = PackageInfo()
        info.packageName = "com.topjohnwu.magisk"
        info.applicationInfo = ApplicationInfo().also { it.packageName = info.packageName; it.nonLocalizedLabel = "Magisk" }
        shadowOf(ctx.packageManager).installPackage(info)

        val result = RootingScanner(ctx, RootingScanOption()).checkRooting()
        assertEquals("4", result.result)
        assertEquals("'Magisk'", result.detectedPackage[0])
    }
}
