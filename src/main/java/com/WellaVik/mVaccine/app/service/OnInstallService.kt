/*
 * Scans one newly installed package requested by a scan_one intent. onStartCommand enters the
 * foreground, validates the intent and copies the scan flags into fields. It then runs
 * MVaccineScanner on a worker thread, handing it a ScanHandler on the main looper. Message 97 on
 * that handler renews the detection list, reports to MvcManager and, when entries remain, calls
 * DetectedUtil.show. Any path that starts no scan stops the service before returning.
 */
package com.WellaVik.mVaccine.app.service

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import com.WellaVik.mVaccine.app.MvcManager
import com.WellaVik.mVaccine.app.util.DetectedUtil
import com.WellaVik.mVaccine.app.util.NotificationUtil
import com.WellaVik.mVaccine.option.MVaccineScanOption
import com.WellaVik.mVaccine.scan.MVaccineScanner
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil
import com.WellaVik.mVaccine.util.DBManager
import com.WellaVik.mVaccine.util.MVaccineUtil
import com.solrelia.smartmedic.VLog
import com.solrelia.smartmedic.core.Constants
import java.lang.ref.WeakReference

class OnInstallService : Service() {

	companion object {
		private const val LOG_TAG = "OnInstallService"
	}
	private lateinit var mHandler: ScanHandler
	private var startId = 0

	private var scanPhishing = true
	private var showBadge = false
	private var useDualEngine = false
	private var notifyClearable = false
	private var showResult = true

	override fun onBind(intent: Intent): IBinder? {
		return null
	}

	override fun onCreate() {
		super.onCreate()

		// The handler is created in a later main-looper pass, so it may not exist yet when the
		// first onStartCommand runs; the scan code checks isInitialized for that.
		Handler(Looper.getMainLooper()).postDelayed({
			mHandler = ScanHandler(this@OnInstallService, Looper.getMainLooper())
		}, 0)
	}

	override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
		this.startId = startId
		var scanStarted = false

		if (Build.VERSION.SDK_INT > 33) {
			startForeground(13233, NotificationUtil.createForegroundNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE)
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//dummy foreground for startForegroundService
			startForeground(13233, NotificationUtil.createForegroundNotification(this))
		}

		if (intent.action != null && intent.extras != null) {
			// Sets the shared Constants.debug flag from this intent, defaulting to false.
			Constants.debug = intent.getBooleanExtra("debug", false)

			val extras = intent.extras
			if (extras != null) {
				when (intent.action) {
					"scan_one" ->if (extras.containsKey("packageName")) {
						// Without notification permission no scan runs: result code 1300 is
						// reported and the service stops at the end.
						if (!CommonUtil.checkNotiPermission(applicationContext)) {
							VLog.d(LOG_TAG, "Requires Allow Notifications permission!!")
							MvcManager.getInstance().onScanResult(1300)
						} else {
							val packageName = extras.getString("packageName")

							// These fields are overwritten on each intent and later read by
							// handleMessage, so the flags of the latest start apply when message
							// 97 arrives.
							useDualEngine = extras.getBoolean("useDualEngine", false)
							scanPhishing = extras.getBoolean("scan_phishing", true)
							showBadge = extras.getBoolean("show_badge", false)
							notifyClearable = extras.getBoolean("notifyClearable", false)
							showResult = extras.getBoolean("show_result", true)

							packageName?.let {
								// System apps are skipped, which leaves scanStarted false, so the
								// service stops below.
								if (!MVaccineUtil.isSystemApp(applicationContext.packageManager, packageName)) {
									val option = MVaccineScanOption.Builder()
										.setNotifyClearable(notifyClearable)
										.setScanPhishing(scanPhishing)
										.setUseDualEngine(useDualEngine)
										.build()
									// Falls back to a fresh ScanHandler when the one posted from
									// onCreate has not been created yet.
									val mVaccine = MVaccineScanner(this@OnInstallService, option, (if (::mHandler.isInitialized) mHandler else ScanHandler(this@OnInstallService, Looper.getMainLooper())))
									// Stopping is posted after the scan, so a message 97 sent by it is handled first.
									Thread(Runnable { mVaccine.scanPackage(it); Handler(Looper.getMainLooper()).post { stop() } }).start()
									scanStarted = true
								}
							} ?: stop("wrong intent-2")
						}
					} else {
						stop("wrong intent-2")
					}
					else -> {
						stop("wrong intent-2")
					}
				}
			} else {
				stop("wrong intent-2")
			}
		} else {
			stop("wrong intent-1")
		}

		// This runs only when no scan thread has started. That thread stops the service when the
		// scan ends.
		if (!scanStarted) stop()

		return Service.START_NOT_STICKY
	}

	@JvmOverloads
	fun stop(msg: String = "") {
		VLog.d(LOG_TAG, "OnInstallService stop($msg) / startID: $startId")
		stopSelf()
	}

	override fun onDestroy() {
		super.onDestroy()

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			(getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(13233)
		}
	}

	inner class ScanHandler(service: OnInstallService, looper: Looper) : Handler(looper) {
		/**
		 * Holds the service weakly, so a message that arrives after the service is gone is
		 * dropped.
		 */
		private val mService = WeakReference(service)

		override fun handleMessage(msg: Message) {
			mService.get()?.handleMessage(msg)
		}
	}

	private fun handleMessage(msg: Message) {
		when (msg.what) {
			97 -> {
				val pm = applicationContext.packageManager
				// The list that is renewed depends on scanPhishing: vList when it is on,
				// malwareList when it is off.
				val packages: ArrayList<Map<String, String>> = if (scanPhishing) {
					DBManager.getInstance(applicationContext).renewalVList(pm, DBManager.getInstance(applicationContext).vList)
				} else {
					DBManager.getInstance(applicationContext).renewalVList(pm, DBManager.getInstance(applicationContext).malwareList)
				}
				// Both branches report 1000; only a non-empty list also passes the flags to
				// DetectedUtil.show.
				if (packages.size < 1) {
					MvcManager.getInstance().onScanResult(1000)
				} else {
					val intent = Intent()
					intent.putExtra("check_code", "A3")
					intent.putExtra("scan_phishing", scanPhishing)
					intent.putExtra("show_badge", showBadge)
					intent.putExtra("notifyClearable", notifyClearable)
					intent.putExtra("show_result", showResult)

					MvcManager.getInstance().onScanResult(1000)
					DetectedUtil.show(this@OnInstallService, intent)
				}
				// Ends the service once the result is handled.
				stop()
			}
		}
	}
}
