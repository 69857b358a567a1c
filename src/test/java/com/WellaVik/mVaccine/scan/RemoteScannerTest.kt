/*
 * Checks that remote-control detection returns an empty set on a bare device and returns exactly
 * one package name once a listed remote-control app is installed through the shadow package
 * manager.
 */
package com.WellaVik.mVaccine.scan

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.WellaVik.mVaccine.option.RemoteScanOption
import com.solrelia.smartmedic.SmartMedic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteScannerTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test
    fun detectsAListedRemoteControlApp() {
        SmartMedic.vSo = false
        assertTrue(RemoteScanner(ctx, RemoteScanOption()).checkRemoteDetect().isEmpty())

        val info = PackageInfo()
        info.packageName = "com.anydesk.anydeskandroid"
        info.applicationInfo = ApplicationInfo().also { it.packageName = info.packageName }
        shadowOf(ctx.packageManager).installPackage(info)

        // Comparing with a one-element set shows that no other installed package is reported
        // alongside it.
        assertEquals(setOf("com.anydesk.anydeskandroid"), RemoteScanner(ctx, RemoteScanOption()).checkRemoteDetect())
    }
}
