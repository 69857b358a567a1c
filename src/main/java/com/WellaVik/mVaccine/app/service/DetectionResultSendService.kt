/*
 * Short-lived service that, on each start, enters the foreground, reports result code 1100 to
 * MvcManager and stops itself.
 */
package com.WellaVik.mVaccine.app.service

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import com.WellaVik.mVaccine.app.MvcManager
import com.WellaVik.mVaccine.app.util.NotificationUtil

class DetectionResultSendService : Service() {

	companion object {
		private const val LOG_TAG = "DetectionResultSendService"
	}

	override fun onBind(intent: Intent): IBinder? {
		return null
	}

	override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
		// Above API 33 a foreground service type must be given, so the short-service type is used;
		// below API 26 no foreground call is made.
		if (Build.VERSION.SDK_INT > 33) {
			startForeground(123456, NotificationUtil.createForegroundNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE)
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(123456, NotificationUtil.createForegroundNotification(this))
		}

		MvcManager.getInstance().onScanResult(1100)
		stopSelf()

		return Service.START_NOT_STICKY
	}
}
