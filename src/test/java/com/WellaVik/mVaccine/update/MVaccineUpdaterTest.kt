/*
 * Runs the update against a local HTTP server serving files from a temporary directory, then
 * checks the return value, the message codes posted to a main-looper handler, and the toast or log
 * left behind. The site id and licence key are set before each test and cleared after it, so other
 * tests see empty values.
 */
package com.WellaVik.mVaccine.update

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.WellaVik.mVaccine.option.MVaccineUpdateOption
import com.WellaVik.mVaccine.standin.StandInServer
import com.solrelia.smartmedic.SmartMedic
import com.solrelia.smartmedic.core.Constants
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class MVaccineUpdaterTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the server pick a free port; url() then gives the address to pass to the
     * updater.
     */
    private val server = StandInServer(Files.createTempDirectory("cdn").toFile(), 0).start()
    private val whats = ArrayList<Int>()
    /**
     * Records each message code in arrival order; messages arrive only when the main looper is
     * idled.
     */
    private val handler = Handler(Looper.getMainLooper()) { whats.add(it.what); true }

    @Before
    fun setUp() {
        SmartMedic.vSo = false
        SmartMedic.initInternal(ctx)
        Constants.site_id = "testsite"
        Constants.license_key = "testkey"
    }

    @After
    fun tearDown() {
        server.stop()
        Constants.site_id = ""
        Constants.license_key = ""
    }

    private fun update(): Boolean {
        val result = MVaccineUpdater(ctx, MVaccineUpdateOption(updateUrl = server.url(), updateEngine = false), handler).updateAll()
        // Idling delivers the messages posted during updateAll, so the handler has them before the
        // test reads whats.
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun newerServedPatternNeedsAnUpdateThatStopsAtTheLicenceCheck() {
        // The served version file carries no licence key.
        server.putZip("COM/testsite.dat", "testsite.ini", "PATTERN_VERSION=2099.01.01.01\nENGINE_VERSION=1.0.0.1\n")

        assertFalse(update())

        // The server's pattern version is read and kept even though the update then fails.
        assertEquals("2099.01.01.01", SmartMedicUpdaterImpl.getInstance(ctx).serverPatternVersion)
        // Checked as an exact list, so both the order and the absence of any other code matter.
        assertEquals(listOf(10, 13, 11), whats)
        assertEquals("license key is invalid", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun noServerOrNoNetworkIsReported() {
        // Stopping the server first makes the connection fail while the network still reports as
        // up.
        server.stop()
        assertFalse(update())
        assertFalse(whats.contains(10))
        assertTrue(ShadowLog.getLogsForTag("SmartMedic").any { it.msg == "Site id is invalid or Network error" })

        whats.clear()
        // With no active network, the updater posts 14 and nothing else.
        shadowOf(ctx.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(update())
        assertEquals(listOf(14), whats)
    }
}
