/*
 * Runs a rooting check and returns a RootingScanResult holding a string code and a two-slot
 * message array. checkRooting pushes the option's internalCheck and exitDelayTime into static
 * SmartMedicJni fields. It then verifies the native libraries, returning code "6" with the recent
 * MvcFileException details if they fail, and otherwise asks SmartMedicScannerImpl to scan.
 * getInstalledRootingApps separately returns the scanner's "###"-separated app list.
 */
package com.WellaVik.mVaccine.scan

import android.content.Context
import com.WellaVik.mVaccine.option.RootingScanOption
import com.WellaVik.mVaccine.result.RootingScanResult
import com.WellaVik.mVaccine.util.MVaccineUtil
import com.solrelia.smartmedic.MvcFileException
import com.solrelia.smartmedic.SmartMedic
import com.solrelia.smartmedic.VLog
import com.solrelia.smartmedic.core.SmartMedicJni
import com.solrelia.smartmedic.core.SmartMedicScannerImpl

class RootingScanner(private val mContext: Context, rootingScanOption: RootingScanOption) {

    private val internalCheck: Int = rootingScanOption.internalCheck
    private val exitDelayTime: Int = rootingScanOption.exitDelayTime
    private val appCheck: Boolean = rootingScanOption.appCheck


    fun checkRooting(): RootingScanResult {
        var result = "0"
        // Passed into scanRooting, which can fill it; msg[0] is read afterwards as the detail
        // text.
        var msg = Array(2) { "" }
        var errorMsg: MvcFileException?

        SmartMedicJni.checkSUFile = internalCheck

        SmartMedicJni.rootingDelayExitTime = exitDelayTime

        VLog.d(LOG_TAG, "k")
        try {
            SmartMedic.initInternal(mContext)
            if (!SmartMedic.verifySoFiles(mContext, true)) {
                VLog.d(LOG_TAG, "verify so - failed")
                errorMsg = SmartMedic.recentMvcException
                if (errorMsg != null) {
                    msg[0] = errorMsg.message + "." + errorMsg.getTypeCode() + "." + errorMsg.getFileCode()
                }
                return RootingScanResult("6", msg)
            }

            val scanResult = SmartMedicScannerImpl.getInstance(mContext).scanRooting(appCheck, msg)
            VLog.d(LOG_TAG, "scanRooting result " + scanResult)
            VLog.d(LOG_TAG, "scanRooting message " + msg[0])

            // Result "4" is only kept when the rooting app name can be resolved
            if ("4" == scanResult) {
                // If the name cannot be resolved, result stays "0" while msg[0] keeps the
                // scanner's raw text.
                val apps = MVaccineUtil.findRootingAppName(mContext, msg[0])
                if (apps != null) {
                    msg[0] = apps
                    result = scanResult
                }
            } else {
                result = scanResult
            }
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : " + e.message)

            // result is still "0" here, because it is only assigned as the last step of the try.
            // If the library check passes, the method goes on with an empty message.
            msg = Array(2) { "" }

            if (!SmartMedic.verifySoFiles(mContext, true)) {
                VLog.d(LOG_TAG, "verify so - failed")
                errorMsg = SmartMedic.recentMvcException
                if (errorMsg != null) {
                    msg[0] = errorMsg.message + "." + errorMsg.getTypeCode() + "." + errorMsg.getFileCode()
                }
                return RootingScanResult("6", msg)
            }
        }

        VLog.d(LOG_TAG, "rooting result :" + result + "message : " + msg[0])

        // Only codes of "0" or lower can be raised, and only when bit 2 of internalCheck is set.
        // For example, internalCheck 3 with a positive isolated-service check turns "0" into "3".
        if (result.toInt() <= 0 && internalCheck and 2 == 2) {
            result = if (internalCheck and 2 == 2 && MVaccineUtil.checkRootingIsolService() == true) "3" else result
        }

        return RootingScanResult(result, msg)
    }

    /**
     * Uses the context argument rather than mContext. An exception is swallowed, and the default
     * "0" is split, giving ["0"].
     */
    fun getInstalledRootingApps(context: Context): ArrayList<String> {
        var result = "0"

        try {
            SmartMedic.initInternal(context)
            result = SmartMedicScannerImpl.getInstance(context).installedRootingApps
        } catch (e: Exception) {

        }

        return ArrayList(result.split("###".toRegex()))
    }

    companion object {
        private val LOG_TAG = RootingScanner::class.java.simpleName
    }
}
