/*
 * Builds the app's notifications and registers the channels they post to. createNotification is
 * the entry point: on Android O and later it registers one of two channels, chosen by headUp, and
 * then builds with NotificationCompat against the same channel id, so the channel exists before
 * the notification is posted. A notification that is not clearable is made ongoing, and above
 * Android 13 it also gets a delete intent that broadcasts ONGOING_NOTIFICATION_REMOVED to the
 * app's own package. isMvcNotificationVisible checks for posted notifications by id, and
 * cancelNotification removes one by id.
 */
package com.WellaVik.mVaccine.app.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.WellaVik.mVaccine.util.MVaccineUtil
import com.solrelia.smartmedic.VLog

object NotificationUtil {

  private const val LOG_TAG = "NotificationUtil"

  @JvmStatic
  fun createNotification(
    context: Context, pendingIntent: PendingIntent?, title: String, ticker: String?, text: String?, iconId: Int,
    notifyClearable: Boolean, showBadge: Boolean, headUp: Boolean, isDetectedShow: Boolean
  ): Notification {
    return if (isNotificationBuilderSupported()) {
      createChannel(context, title, showBadge, headUp)
      buildNotificationWithBuilder(
        context,
        pendingIntent,
        title,
        ticker,
        text,
        iconId,
        notifyClearable,
        headUp,
        isDetectedShow
      )
    } else {
      buildNotificationPreHoneycomb(context, pendingIntent, title, ticker, text, iconId, notifyClearable)
    }
  }

  /**
   * Below Android O nothing is registered, and the builder later creates the notification without
   * a channel id.
   */
  private fun createChannel(context: Context, title: String, showBadge: Boolean, headUp: Boolean) {
    var channelId: String
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (headUp) { // 악성코드 검출 - headUp
        channelId = "DETECTED_NOTIFICATION"
        // If a channel with this id already exists, the system keeps its earlier settings apart
        // from name and description. The title passed in therefore renames the channel, while a
        // changed showBadge has no effect.
        val channel = NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH)
        channel.setShowBadge(showBadge)
        channel.setDescription("악성코드 탐지 알림입니다.")
        channel.enableLights(true)
        channel.setLightColor(Color.RED)
        channel.enableVibration(false)
        // On O and later the channel's sound setting overrides the sound set on the builder, so
        // detection notifications stay silent.
        channel.setSound(null, null)
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE)
        getManager(context).createNotificationChannel(channel)
      } else { // 프로그램 실행 중
        channelId = "RUNNING_NOTIFICATION"
        val channel = NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_LOW)
        channel.setShowBadge(false)
        getManager(context).createNotificationChannel(channel)
      }
    }
  }

  private fun getManager(context: Context): NotificationManager {
    return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
  }

  // 항상 true 반환
  private fun isNotificationBuilderSupported(): Boolean {
    val result = true
    VLog.d(LOG_TAG, "Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT)
    VLog.d(LOG_TAG, "result : $result")
    return true
  }

  /**
   * Reflection is used to call setLatestEventInfo. If that fails, the error is swallowed and the
   * notification keeps only its icon, ticker and time.
   */
  private fun buildNotificationPreHoneycomb(
    context: Context, pendingIntent: PendingIntent?, title: String, ticker: String?, text: String?, iconId: Int,
    notifyClearable: Boolean
  ): Notification {
    val notification = Notification(iconId, ticker, System.currentTimeMillis())
    try {
      val m = notification.javaClass.getMethod(
        "setLatestEventInfo",
        Context::class.java,
        CharSequence::class.java,
        CharSequence::class.java,
        PendingIntent::class.java
      )
      m.invoke(notification, context, title, text, pendingIntent)
    } catch (ignore: Throwable) {
    }
    if (!notifyClearable) {
      notification.flags = notification.flags or Notification.FLAG_NO_CLEAR
    }
    return notification
  }

  private fun buildNotificationWithBuilder(
    context: Context,
    pendingIntent: PendingIntent?,
    title: String,
    ticker: String?,
    text: String?,
    iconId: Int,
    notifyClearable: Boolean,
    headUp: Boolean,
    isDetectedShow: Boolean
  ): Notification {
    var builder: NotificationCompat.Builder
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channel: String
      if (headUp) {
        channel = "DETECTED_NOTIFICATION"
        builder = NotificationCompat.Builder(context, channel)
      } else {
        channel = "RUNNING_NOTIFICATION"
        builder = NotificationCompat.Builder(context, channel)
      }
      builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
    } else {
      builder = NotificationCompat.Builder(context)
    }
    if (pendingIntent != null) builder.setContentIntent(pendingIntent)
    builder.setContentTitle(title)
    builder.setTicker(ticker)
    builder.setContentText(text)
    builder.setSmallIcon(iconId)
    builder.setCategory(NotificationCompat.CATEGORY_CALL)
    builder.setWhen(System.currentTimeMillis())
    // Ongoing is the reverse of clearable: notifyClearable=false keeps the user from swiping the
    // notification away in a normal way.
    builder.setOngoing(!notifyClearable)
    if (headUp) builder.setPriority(NotificationCompat.PRIORITY_MAX)
    if (!notifyClearable) {
      // On API levels above TIRAMISU, users can dismiss ongoing notifications, so the delete
      // intent reports such a dismissal back to the app.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
        val intent = Intent()
        intent.action = "ONGOING_NOTIFICATION_REMOVED"
        intent.setPackage(context.packageName)
        val deletePendingIntent: PendingIntent
        // Request codes 1 and 0 keep two separate broadcasts. Without them, FLAG_UPDATE_CURRENT
        // would let the plain intent overwrite the one carrying isDetectedShow=true, since extras
        // alone do not distinguish pending intents.
        if (isDetectedShow) {
          intent.putExtra("isDetectedShow", true)
          deletePendingIntent = PendingIntent.getBroadcast(
            context, 1, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
          )
        } else {
          deletePendingIntent = PendingIntent.getBroadcast(
            context, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
          )
        }
        builder.setDeleteIntent(deletePendingIntent)
      }
    }
    var notification = builder.build()
    // The built notification becomes its own public version, so a lock screen that hides private
    // content shows the same title and text instead of a generic placeholder.
    notification = builder.setPublicVersion(notification).build()
    return notification
  }

  @JvmStatic
  fun cancelNotification(context: Context, notiId: Int) {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.cancel(notiId)
  }

  /**
   * Returns true when a notification with id 12345 or 123456 is active. activeNotifications exists
   * only from API M, so older versions always get false.
   */
  fun isMvcNotificationVisible(context: Context): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      val statusBarNotifications = notificationManager.activeNotifications
      for (statusBarNotification in statusBarNotifications) {
        if (statusBarNotification.id == 12345 || statusBarNotification.id == 123456) {
          return true
        }
      }
    }
    return false
  }

  /**
   * Builds the low-importance running notification. With headUp false it goes to
   * RUNNING_NOTIFICATION, and it is clearable, with no badge and no tap action. It uses the
   * loading icon with the realtime title and message.
   */
  @JvmStatic
  fun createForegroundNotification(context: Context): Notification {
    //알림 메시지 제목 설정
    val appName = context.getString(
      MVaccineUtil.getResourceId(
        context, "string",
        "mv_app_name"
      )
    )
    val realTimeTitle = context.getString(
      MVaccineUtil.getResourceId(
        context, "string",
        "mv_realtime_title"
      )
    )
    val realTimeMessage = context.getString(
      MVaccineUtil.getResourceId(
        context, "string",
        "mv_realtime_message"
      )
    )
    return createNotification(
      context, null, realTimeTitle, realTimeMessage, realTimeMessage,
      MVaccineUtil.getResourceId(context, "drawable", "mvaccine_noti_loading_mt"),
      true, false, false, false
    )
  }
}
