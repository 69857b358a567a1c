/*
 * Collects signs of remote-control activity through ManagerController. Three flags are copied from
 * RemoteScanOption at construction. checkRemoteDetect merges the control check with an optional
 * internal check into a set. checkRemoteBlock splits a "###"-separated string, fetched with the
 * license key and site id, into a list. Both methods log any exception and return what was
 * collected so far, which may be empty.
 */
package com.WellaVik.mVaccine.scan

import android.content.Context
import com.WellaVik.mVaccine.option.RemoteScanOption
import com.solrelia.smartmedic.ManagerController
import com.solrelia.smartmedic.SmartMedic
import com.solrelia.smartmedic.VLog
import com.solrelia.smartmedic.core.Constants

class RemoteScanner(private val mContext: Context, remoteScanOption: RemoteScanOption) {
    private var internalCheck = true
    private var checkPackage = true
    private var checkFlagName = false

    init {
        internalCheck = remoteScanOption.internalCheck
        checkPackage = remoteScanOption.checkPackage
        checkFlagName = remoteScanOption.checkFlagName
    }

    /**
     * If initialisation or the control check throws, the result is empty; if only the internal
     * check throws, the control results are kept because list was already reassigned.
     */
    fun checkRemoteDetect(): Set<String> {
        var list: MutableSet<String> = mutableSetOf()

        try {
            SmartMedic.initInternal(mContext)
            list = ManagerController.checkRmControl(mContext, checkPackage, checkFlagName).toMutableSet()
            if (internalCheck) {
                list.addAll(ManagerController.checkRmInternal(mContext))
            }
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : " + e.message)
        }

        VLog.d(LOG_TAG, "checkRemoteDetect() list size : " + list.size)

        return list
    }

    /**
     * Does not call SmartMedic.initInternal first. A null result leaves the list empty; for
     * example "a###b" gives [a, b].
     */
    fun checkRemoteBlock(): ArrayList<String> {
        val list = ArrayList<String>()
        val result: String?

        try {
            result = ManagerController.checkRmAllPkg(mContext, Constants.license_key, Constants.site_id)

            result?.let {
                list.addAll(it.split("###".toRegex()))
            }
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : " + e.message)
        }

        VLog.d(LOG_TAG, "checkRemoteBlock() list size : " + list.size)

        return list
    }

    companion object {
        private val LOG_TAG = RemoteScanner::class.java.simpleName
    }
}
