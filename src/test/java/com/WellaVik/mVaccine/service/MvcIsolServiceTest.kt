/*
 * Binds the isolation service through MVaccineUtil, with Robolectric returning the binder of a
 * service instance it set up, and checks that the rooting check made through that binder reports
 * false.
 */
package com.WellaVik.mVaccine.service

import android.content.ComponentName
import android.content.Context
import android.os.Looper
import com.WellaVik.mVaccine.util.MVaccineUtil
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class MvcIsolServiceTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test
    fun answersFromTheMountsOfItsProcess() {
        // The service reads /proc/<own pid>/mounts: let it be this JVM, whose mounts carry no Magisk paths.
        ShadowProcess.setPid(ProcessHandle.current().pid().toInt())
        val binder = Robolectric.setupService(MvcIsolService::class.java).onBind(null)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(ctx, MvcIsolService::class.java), binder)

        // The service connection is delivered on the main looper, so idling it completes the bind
        // before the check reads the result.
        MVaccineUtil.bindCheckRootingIsolService(ctx, 2)
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(MVaccineUtil.checkRootingIsolService())
    }
}
