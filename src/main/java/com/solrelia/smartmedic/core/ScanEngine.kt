package com.solrelia.smartmedic.core

import android.content.Context
import com.solrelia.smartmedic.SmartMedic
import com.solrelia.smartmedic.VLog

/**
 * Older engine API (webs ScanActivity): loads the engine, then runs the rooting check of
 * SmartMedicScannerImpl.
 */
class ScanEngine(private val context: Context) {

    init {
        try {
            SmartMedic.initInternal(context)
        } catch (e: Exception) {
            VLog.e("ScanEngine", "error : " + e.message)
        }
    }

    /**
     * Rooting result code ("0" clean, "4" black app with its package in message[0]). As in
     * RootingScanner, "6" means the engine was not loaded (failed install or verification), with
     * "message.typeCode.fileCode" of the last engine file error in message[0].
     */
    fun checkRooting(useBlackAppCheck: Boolean, message: Array<String>): String {
        if (!SmartMedicJni.loaded) {
            SmartMedic.recentMvcException?.let {
                message[0] = it.message + "." + it.getTypeCode() + "." + it.getFileCode()
            }
            return "6"
        }
        return SmartMedicScannerImpl.getInstance(context).scanRooting(useBlackAppCheck, message)
    }
}
