/*
 * Runs Util's file helpers under Robolectric, using a plain Application in place of the app's own,
 * against the application's files directory. One test checks which files deleteMVCfiles removes;
 * the other checks what copyFile leaves in the destination.
 */
package com.solrelia.smartmedic.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import android.app.Application
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilTest {
    @Test
    fun deleteMVCfilesRemovesSecondStageDbAndItsSignature() {
        val ctx = RuntimeEnvironment.getApplication()
        val names = listOf("smartmedic.db.pz", "smartmedic3.db.pz", "smartmedic3.db.pz.pmac", "libsmartmedic-jni-1.0.so")
        names.forEach { File(ctx.filesDir, it).writeText("x") }
        // An unrelated file checks that the deletion only removes the listed names and does not
        // clear the whole folder.
        File(ctx.filesDir, "keep.txt").writeText("x")

        Util.deleteMVCfiles(ctx)

        names.forEach { assertFalse(it, File(ctx.filesDir, it).exists()) }
        assertTrue(File(ctx.filesDir, "keep.txt").exists())
    }

    @Test
    fun copyFileReplacesWhatTheDestinationHeld() {
        val ctx = RuntimeEnvironment.getApplication()
        val src = File(ctx.filesDir, "src.ini").apply { writeText("new") }
        // The old text is longer than the new one, so a copy that overwrote without truncating
        // would leave a tail and fail the check.
        val dst = File(ctx.filesDir, "dst.ini").apply { writeText("old contents") }

        Util.copyFile(src, dst)

        assertEquals("new", dst.readText())
    }
}
