/*
 * Starts a scan of each newly added package, picking the launch path by device and target SDK. On
 * ACTION_PACKAGE_ADDED or ACTION_PACKAGE_INSTALL it sends the package name and five scan flags,
 * under the same keys, either as WorkManager input for OnInstallWorker or as extras for
 * OnInstallService. The flags come from the constructor, from scanOption or from a SCAN_OP
 * broadcast. Other package events are only logged.
 */
package com.WellaVik.mVaccine.app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.WellaVik.mVaccine.app.data.ScanOption
import com.WellaVik.mVaccine.app.service.OnInstallService
import com.WellaVik.mVaccine.app.worker.OnInstallWorker
import com.WellaVik.mVaccine.util.MVaccineUtil
import com.solrelia.smartmedic.VLog
import com.solrelia.smartmedic.core.Constants

class ScanReceiver : BroadcastReceiver {

	companion object {
		private const val LOG_TAG = "ScanReceiver"
	}

	private var scanPhishing = true
	private var showBadge = false
	private var useDualEngine = false
	private var notifyClearable = false
	private var showResult = true

	/**
	 * Assigning a non-null option overwrites all five flags; assigning null clears the stored
	 * option but leaves the flags at their last values.
	 */
	var scanOption: ScanOption? = null
		set(value) {
			field = value
			value?.let {
				useDualEngine = it.useDualEngine
				scanPhishing = it.scanPhishing
				showBadge = it.showBadge
				notifyClearable = it.notifyClearable
				showResult = it.showResult
			}
		}

	constructor() : super()

	constructor(scanPhishing: Boolean) : super() {
		this.scanPhishing = scanPhishing
	}

	override fun onReceive(context: Context, intent: Intent) {
		try {
			// Nothing at all is done, not even logging, while Constants.license_key is empty.
			if (Constants.license_key.isNotEmpty()) {
				if (intent.action == Intent.ACTION_PACKAGE_ADDED || intent.action == Intent.ACTION_PACKAGE_INSTALL) {
					VLog.d(
						LOG_TAG,
						"ACTION_PACKAGE_ADDED : " + intent.dataString + " " + MVaccineUtil.isRun
					)

					// strip the "package:" prefix of the data URI
					val packageName: String? = intent.dataString?.substring(8)

					var target = 0
					// Reads this app's own targetSdkVersion; a NameNotFoundException here is
					// caught below and no scan starts.
					context.packageManager.getPackageInfo(context.packageName, 0)?.applicationInfo?.let {
						target = it.targetSdkVersion
					}

					// From API 31 the platform restricts starting foreground services from the
					// background. So a device on 33 with target 33 queues work, while a device on
					// 33 with target 30 starts the service.
					if (Build.VERSION.SDK_INT > 30 && target > 30) {
						val data = Data.Builder()
							.putString("action", "scan_one")
							.putString("packageName", packageName)
							.putBoolean("debug", Constants.debug)
							.putBoolean("useDualEngine", useDualEngine)
							.putBoolean("scan_phishing", scanPhishing)
							.putBoolean("show_badge", showBadge)
							.putBoolean("notifyClearable", notifyClearable)
							.putBoolean("show_result", showResult)
							.build()

						val onetimeRequest: WorkRequest =
							OneTimeWorkRequest.Builder(OnInstallWorker::class.java)
								.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
								.setInputData(data)
								.build()

						WorkManager.getInstance(context)
							.enqueue(onetimeRequest)
					} else {
						val serviceIntent = Intent(context, OnInstallService::class.java)
						serviceIntent.action = "scan_one"

						serviceIntent.putExtra("packageName", packageName)
						serviceIntent.putExtra("debug", Constants.debug)
						serviceIntent.putExtra("useDualEngine", useDualEngine)
						serviceIntent.putExtra("scan_phishing", scanPhishing)
						serviceIntent.putExtra("show_badge", showBadge)
						serviceIntent.putExtra("notifyClearable", notifyClearable)
						serviceIntent.putExtra("show_result", showResult)

						VLog.d(LOG_TAG, "start realtime scanner")
						// From API 26 a background-started service must go foreground, which
						// OnInstallService does by calling startForeground in onStartCommand.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							context.startForegroundService(serviceIntent)
						} else {
							context.startService(serviceIntent)
						}
					}
				} else if (intent.action == Intent.ACTION_PACKAGE_REMOVED) {
					VLog.d(LOG_TAG, "ACTION_PACKAGE_REMOVED : " + intent.dataString)
				} else if (intent.action == Intent.ACTION_PACKAGE_CHANGED) {
					VLog.d(LOG_TAG, "ACTION_PACKAGE_CHANGED : " + intent.dataString)
				} else if (intent.action == Intent.ACTION_PACKAGE_REPLACED) {
					VLog.d(LOG_TAG, "ACTION_PACKAGE_REPLACED : " + intent.dataString)
				} else if (intent.action == context.packageName + ".mVaccine.SCAN_OP") {
					scanPhishing = intent.getBooleanExtra("scan_phishing", true)
				}
			}
		} catch (e: NoSuchFieldError) {
			VLog.e(LOG_TAG, "error : " + e.message)
		} catch (e: OutOfMemoryError) {
			VLog.e(LOG_TAG, "error : " + e.message)
		} catch (e: PackageManager.NameNotFoundException) {
			VLog.e(LOG_TAG, "error : " + e.message)
		}
	}
}
