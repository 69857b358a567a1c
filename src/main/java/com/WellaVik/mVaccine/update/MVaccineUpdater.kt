/*
 * Configures the shared SmartMedicUpdaterImpl from an MVaccineUpdateOption and runs pattern,
 * engine, dual-engine and file-pattern updates, reporting progress to an optional Handler as
 * numbered empty messages. The constructor copies the option flags and passes the URLs,
 * network-check flag, handler and license-expired text to the updater. If any update is enabled
 * and the network check passes or is turned off, it also loads the server version info and RSL and
 * sets canUpdate. updateAll and updateFDAll are gated on canUpdate and call the enabled step
 * methods. Each step compares the local and server versions before downloading, and updatePattern
 * also clears the VList table and reloads the native database.
 */
package com.WellaVik.mVaccine.update

import android.content.Context
import android.os.Handler

import com.WellaVik.mVaccine.option.MVaccineUpdateOption
import com.WellaVik.mVaccine.util.DBManager
import com.WellaVik.mVaccine.util.MVaccineDBHelper
import com.WellaVik.mVaccine.util.MVaccineUtil
import com.solrelia.smartmedic.NetworkNotAvailableException
import com.solrelia.smartmedic.VLog
import com.solrelia.smartmedic.core.SmartMedicJni
import com.solrelia.smartmedic.core.SmartMedicScannerImpl
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl

class MVaccineUpdater @JvmOverloads constructor(
        private val mContext: Context,
        private val mVaccineUpdateOption: MVaccineUpdateOption,
        private val mHandler: Handler?,
        private val dbManager: MVaccineDBHelper = DBManager.getInstance(mContext)
) {

	companion object {
		private const val LOG_TAG = "MVaccineUpdater"
	}

	private var updatePattern = true
	private var updateEngine = true
	private var checkNetwork = true
	private var dualEngineUpdateUrlType = 1
	private var updateFilePattern = true
	private var updateUrl: String? = null
	private var dualEngineUpdateUrl: String? = null
	private var updateDualEngine: Boolean = false
	/**
	 * This is set only in init, once the server version info and RSL have loaded. While it is
	 * false, updateAll and updateFDAll just send message 14 and return false.
	 */
	private var canUpdate = false

	init {
		updateUrl = mVaccineUpdateOption.updateUrl
		if (updateUrl?.isEmpty() == false && !updateUrl.isNullOrBlank()) {
			SmartMedicUpdaterImpl.getInstance(mContext).setUrl(updateUrl!!)
		}
		dualEngineUpdateUrl = mVaccineUpdateOption.dualEngineUpdateUrl
		// A null dual-engine URL falls back to the numbered URL type. Otherwise the explicit URL
		// is used and the type is not passed to the updater.
		if (dualEngineUpdateUrl == null) {
			SmartMedicUpdaterImpl.getInstance(mContext).setDuaEngineUpdateType(mVaccineUpdateOption.dualEngineUpdateUrlType)
		} else {
			SmartMedicUpdaterImpl.getInstance(mContext).setDuaEngineUpdateUrl(dualEngineUpdateUrl!!)
		}

		dualEngineUpdateUrlType = mVaccineUpdateOption.dualEngineUpdateUrlType
		updatePattern = mVaccineUpdateOption.updatePattern
		updateEngine = mVaccineUpdateOption.updateEngine
		updateDualEngine = mVaccineUpdateOption.updateDualEngine
		checkNetwork = mVaccineUpdateOption.checkNetwork
		updateFilePattern = mVaccineUpdateOption.updateFilePattern

		SmartMedicUpdaterImpl.getInstance(mContext).setCheckNetwork(checkNetwork)

		if (mHandler != null) {
			SmartMedicUpdaterImpl.getInstance(mContext).setHandler(mHandler)
		}

		var string: String
		// If looking up the mv_license_expired string resource throws, a fixed English text is
		// used instead.
		try {
			string = mContext.getString(MVaccineUtil.getResourceId(mContext, "string", "mv_license_expired"))
		} catch (e: Exception) {
			string = "checking for license update"
		}
		SmartMedicUpdaterImpl.getInstance(mContext).setLicExpiredMsg(string)
		// Server version info is fetched only when at least one kind of update is enabled, so with
		// every flag off canUpdate stays false.
		if (updatePattern || updateEngine || updateDualEngine || updateFilePattern) {
			try {
				val isAvailableNetworkBlock = SmartMedicUpdaterImpl.getInstance(mContext).isAvailableNetwork()
				val isConnectNetworkBlock = SmartMedicUpdaterImpl.getInstance(mContext).isConnectNetwork()

				// With checkNetwork off, the server is contacted without asking about
				// availability. A NetworkNotAvailableException from any of these calls leaves
				// canUpdate false.
				if (!checkNetwork || isAvailableNetworkBlock) {
					SmartMedicUpdaterImpl.getInstance(mContext).loadServerVersionInfo()
					SmartMedicUpdaterImpl.getInstance(mContext).loadRSL()
					canUpdate = true
				}
			} catch (e: NetworkNotAvailableException) {
				VLog.e(LOG_TAG, "error : ${e.message}")
			}
		}
	}
	fun updateAll(): Boolean {
        var isPattern = false
        var isEngine = false
        var isDualEngine = false
        var result = false

        if (canUpdate) {
            try {
                // Message 10 is sent once before the steps, either when an enabled pattern or
                // engine update has a version mismatch or whenever the dual engine is enabled.
                if ((updatePattern && !SmartMedicUpdaterImpl.getInstance(mContext).isMatchPatterVersion())
                        || (updateEngine && !SmartMedicUpdaterImpl.getInstance(mContext).isMatchEngineVersion())) {
                    mHandler?.sendEmptyMessage(10)
                } else if (updateDualEngine) {
                    mHandler?.sendEmptyMessage(10)
                }
                // The steps run in the order pattern, engine, dual engine. An exception from
                // pattern or engine skips the later steps and message 11, and sends 14 instead.
                isPattern = if (updatePattern) {
                    updatePattern()
                } else {
                    false
                }
                isEngine = if (updateEngine) {
                    updateEngine()
                } else {
                    false
                }
                isDualEngine = if (updateDualEngine) {
                    updateDualEngine()
                } else {
                    false
                }
            } catch (e: NetworkNotAvailableException) {
                mHandler?.sendEmptyMessage(14)
                return false
            }
            mHandler?.sendEmptyMessage(11)
        } else {
            mHandler?.sendEmptyMessage(14)
        }

        if (isPattern && isEngine && isDualEngine) {
            result = true
        }

        return result
    }

	@Throws(NetworkNotAvailableException::class)
	fun updatePattern(): Boolean {
        val result: Boolean
        // Old VList rows are deleted before the download, so they are gone even if the download
        // then fails. Success also requires SmartMedicJni to reload the database.
        if (!SmartMedicUpdaterImpl.getInstance(mContext).isMatchPatterVersion()) {
            dbManager.deleteVList()
            if(SmartMedicUpdaterImpl.getInstance(mContext).updatePattern()) {
                result = SmartMedicJni.getInstance(mContext).loadDb()
            } else {
                result =  false
            }
        } else {
            result = false
        }
        // Message 13 is sent whether or not anything was updated, including when the versions
        // already matched.
        mHandler?.sendEmptyMessage(13)
        return result
    }

	@Throws(NetworkNotAvailableException::class)
	fun updateEngine(): Boolean {
        val result: Boolean
        if (!SmartMedicUpdaterImpl.getInstance(mContext).isMatchEngineVersion()) {
            result = SmartMedicUpdaterImpl.getInstance(mContext).updateEngine()
        } else {
            result = false
        }
        // Message 9 is sent on every call, whatever the result.
        mHandler?.sendEmptyMessage(9)

        return result
    }

	fun updateDualEngine(): Boolean {
        val result: Boolean = SmartMedicUpdaterImpl.getInstance(mContext).updateDualEngine()
        // initDualEngine runs after every attempt, successful or not, while message 8 is sent only
        // on success.
        SmartMedicScannerImpl.getInstance(mContext).initDualEngine()
        if (result) {
            mHandler?.sendEmptyMessage(8)
        }

        return result
    }

	/**
	 * This uses the same canUpdate gate and message 10/11/14 sequence as updateAll, but covers
	 * only file patterns.
	 */
	fun updateFDAll(): Boolean {
        var result = false
        if (canUpdate) {
            try {
                if (updateFilePattern && !SmartMedicUpdaterImpl.getInstance(mContext).isMatchFilePatterVersion()) {
                    mHandler?.sendEmptyMessage(10)
                }
            } catch (e: NetworkNotAvailableException) {
                mHandler?.sendEmptyMessage(14)
                return false
            }

            if (updateFilePattern) {
                result = updateFilePattern()
            }
            mHandler?.sendEmptyMessage(11)
        } else {
            mHandler?.sendEmptyMessage(14)
        }
        return result
    }

	fun updateFilePattern(): Boolean {
        var result = false
        try {
            // A download happens only when the local file-pattern version differs from the
            // server's, and a match leaves the result false.
            if (!SmartMedicUpdaterImpl.getInstance(mContext).isMatchFilePatterVersion()) {
                result = SmartMedicUpdaterImpl.getInstance(mContext).updateFilePattern()
            }
        } catch (e: NetworkNotAvailableException) {

        }

        return result
    }
}
