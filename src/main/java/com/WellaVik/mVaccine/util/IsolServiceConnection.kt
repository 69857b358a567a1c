/*
 * Receives the binding callbacks for the isolated service and records the result in shared static
 * fields on MVaccineUtil. A connect stores the binder's interface and marks it bound. A disconnect
 * only clears the bound flag.
 */
package com.WellaVik.mVaccine.util

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.WellaVik.mVaccine.IMvcIsolService
import com.solrelia.smartmedic.VLog

@Suppress("RemoveRedundantQualifierName", "unused")
internal class IsolServiceConnection() : ServiceConnection {

    override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
        // Wraps the raw binder in the AIDL proxy so other code can call the service through
        // MVaccineUtil.isolServiceBinder.
        MVaccineUtil.isolServiceBinder = IMvcIsolService.Stub.asInterface(iBinder)
        MVaccineUtil.isolServiceBound = true
        VLog.d(MVaccineUtil.LOG_TAG, "Mvc Isol Service bound")
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        // The stored binder reference is left as it is, so callers check isolServiceBound before
        // using it.
        MVaccineUtil.isolServiceBound = false
        VLog.d(MVaccineUtil.LOG_TAG, "Mvc Isol Service Unbound")
    }
}
