package com.solrelia.smartmedic.core

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.solrelia.smartmedic.SmartMedic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SmartMedicJniTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()

    private fun install(pkg: String) {
        val info = PackageInfo()
        info.packageName = pkg
        info.applicationInfo = ApplicationInfo().also { it.packageName = pkg }
        shadowOf(ctx.packageManager).installPackage(info)
    }

    /** The engine is installed from the class-path bundle, loaded, and reports every package with its verdict. */
    @Test
    fun installedEngineReportsEachPackageAndItsVerdict() {
        install("com.example.testmalware.a")
        install("com.example.clean")
        SmartMedic.vSo = false // the stand-in carries no signature
        SmartMedic.loaded = false // install into this test's filesDir even if an earlier test did it in its own
        SmartMedic.initInternal(ctx)
        assertTrue(File(ctx.filesDir, "libsmartmedic-jni-1.0.0.1.so").exists())

        val events = ArrayList<Pair<Int, String>>()
        // an instance of its own, so the shared one keeps the scanner's callback
        val jni = SmartMedicJni(ctx, object : SmartMedicJni.Callback {
            override fun apkCheckJniEvent(code: Int, data: String) {
                events.add(code to data)
            }

            override fun rootCheckJniEvent(code: Int, data: String) {}
        })
        SmartMedicJni.dbLoaded = false // the patterns installed here, not those an earlier test loaded
        jni.loadDb()
        jni.checkAll()

        val verdicts = events.zipWithNext().filter { it.first.first == 1 && it.second.first == 2 }
            .associate { it.first.second to it.second.second }
        assertEquals(SmartMedicJni.CB_START to verdicts.size.toString(), events.first())
        assertEquals("Test.Malware.A", verdicts["com.example.testmalware.a"])
        assertEquals("", verdicts["com.example.clean"])
        assertEquals(SmartMedicJni.CB_END, events.last().first)
    }
}
