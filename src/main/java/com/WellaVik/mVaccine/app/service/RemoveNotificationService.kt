/*
 * Cancels notifications 12345 and 123456 when the app's task is removed from recents, and again
 * when the service is destroyed, then stops itself.
 */
package com.WellaVik.mVaccine.app.service

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.solrelia.smartmedic.VLog

class RemoveNotificationService : Service() {

	companion object {
		private const val LOG_TAG = "RemoveNotificationService"
	}

	override fun onBind(intent: Intent): IBinder? {
		return null
	}

	override fun onCreate() {
		VLog.d(LOG_TAG, "onCreate")
	}

	override fun onTaskRemoved(rootIntent: Intent) {
		super.onTaskRemoved(rootIntent)

		val nm = applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
		nm.cancel(12345)
		// 123456 is the foreground notification id used by DetectionResultSendService.
		nm.cancel(123456)

		VLog.d(LOG_TAG, "onTaskRemoved")

		stopSelf()
	}

	override fun onDestroy() {
		super.onDestroy()

		val nm = applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
		// This is repeated here so the notifications also go away when the service ends without
		// the task being removed.
		nm.cancel(12345)
		nm.cancel(123456)

		VLog.d(LOG_TAG, "onDestroy")

		stopSelf()
	}
}
