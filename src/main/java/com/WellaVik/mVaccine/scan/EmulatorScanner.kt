/*
 * Decides whether the device counts as an emulator and returns an EmulatorScanResult that pairs
 * that flag with a detail string. checkEmulator initialises SmartMedic, returns a non-emulator
 * "WHITE" result for a device the scanner marks as white, and otherwise parses a "flag=detail"
 * string from MVaccineUtil.
 */
package com.WellaVik.mVaccine.scan

import android.content.Context
import com.WellaVik.mVaccine.result.EmulatorScanResult
import com.WellaVik.mVaccine.util.MVaccineUtil
import com.solrelia.smartmedic.SmartMedic
import com.solrelia.smartmedic.VLog
import com.solrelia.smartmedic.core.SmartMedicScannerImpl

class EmulatorScanner(private val mContext: Context) {
    fun checkEmulator(): EmulatorScanResult {
        var ckEmResult = ""
        var isem = false

        return try {
            SmartMedic.initInternal(mContext)

            // 화이트 여부
            val isWhiteEm = SmartMedicScannerImpl.getInstance(mContext).getIsWhiteEmDevice()
            VLog.d(LOG_TAG, "ck em white 1 : $isWhiteEm")
            if (isWhiteEm) {
                return EmulatorScanResult(false, "WHITE")
            }

            val ckem = MVaccineUtil.ckemRetString(mContext)

            // For example, "true=abc" gives (true, "abc") and "false=x" gives (false, ""); "true"
            // with no "=" sets isem and then throws at index 1, so the catch returns (true, "").
            val arrayCkEm = ckem.split("=".toRegex()).toTypedArray()
            isem = arrayCkEm[0] == "true"
            VLog.d(LOG_TAG, "isem ck1 : $isem")
            if (isem) {
                ckEmResult = arrayCkEm[1]
                VLog.d(LOG_TAG, "isem ckEmResult : $ckEmResult")
            }
            EmulatorScanResult(isem, ckEmResult)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : " + e.message)

            // Returns whatever had been set when the exception hit, so a failure before parsing
            // yields (false, "").
            EmulatorScanResult(isem, ckEmResult)
        }
    }

    companion object {
        private val LOG_TAG = EmulatorScanner::class.java.simpleName
    }

}
