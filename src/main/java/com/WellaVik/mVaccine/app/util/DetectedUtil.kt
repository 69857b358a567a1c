/*
 * Turns a scan result carried in Intent extras into either an on-screen activity or a heads-up
 * notification. show picks the route: with the app in the foreground and force_notify not set, it
 * calls showDialogActivity. Otherwise a rootingResult of -1 leads to showNotification, keyed by
 * check_code, and other values lead to showRootingNotification. Both notification paths cancel
 * their fixed id, build through NotificationUtil.createNotification and post under that same id,
 * so a new result replaces the previous one of its kind.
 */
package com.WellaVik.mVaccine.app.util

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.WellaVik.mVaccine.app.MvcManager
import com.WellaVik.mVaccine.app.activity.BackgroundScan
import com.WellaVik.mVaccine.app.activity.ResultLogActivity
import com.WellaVik.mVaccine.common.ToastHelper
import com.WellaVik.mVaccine.util.MVaccineUtil
import com.solrelia.smartmedic.VLog

object DetectedUtil {
  private const val LOG_TAG = "DetectedUtil"

  @JvmStatic
  fun show(ctx: Context, intent: Intent) {
    // A show_result of false suppresses both the activity and the notification; when the extra is
    // missing it counts as true.
    if (!intent.getBooleanExtra("show_result", true)) return
    // Only an explicit force_notify of true sends a foreground app down the notification path.
    val show_notify = if (intent.hasExtra("force_notify")) intent.getBooleanExtra("force_notify", false) else false

    //앱이 포그라운드에 있는지 확인하고, 있으면 화면에 바로 보여주기로 함
    val packageName = ctx.packageName
    val isForeground = MVaccineUtil.isAppOnForeground(ctx, packageName)
    VLog.d(LOG_TAG, "App on Foreground : $isForeground")
    if (isForeground && !show_notify) {
      VLog.d(LOG_TAG, "showDialogActivity()")
      showDialogActivity(ctx, intent)
    }
    else {
      //악성 코드 검출 결과 중 루팅 관련 에러 코드 processing
      val rootingCode = intent.getIntExtra("rootingResult", -1)
      // When rootingResult is absent it reads as -1, which selects the malware notification rather
      // than the rooting one.
      if (rootingCode == -1) {
        //악성 코드 검출 시 check_code 값으로 결과 알림 표시
        if (intent.hasExtra("check_code")) {
          VLog.d(LOG_TAG, "show A3 Notification()")
          showNotification(ctx, intent, intent.getStringExtra("check_code"))
        }
        //check_code 가 없으면 A1 으로 결과 알림 표시
        else {
          VLog.d(LOG_TAG, "show A1 Notification()")
          showNotification(ctx, intent, "A1")
        }
      } else {
        //루팅 코드 values
        VLog.d(LOG_TAG, "showRootingNotification()")
        val extra = intent.getStringExtra("value")
        val detailCode = intent.getStringExtra("rootingMessage")
        // Every rooting code other than -1 is reported here, including codes that get no
        // notification below.
        MvcManager.getInstance().onScanResultWithMsg(rootingCode, extra)
        // Codes 1200, 1210, 1220 and 1240 share the mv_title_rootscan title and 1250 has its own
        // title; any other code posts nothing.
        if (rootingCode == 1200
          || rootingCode == 1210
          || rootingCode == 1220
          || rootingCode == 1240) {
          val title = ctx.getString(
            MVaccineUtil.getResourceId(
              ctx, "string",
              "mv_title_rootscan"
            )
          )
          // The rootingMessage extra becomes the notification text, and the intent is passed only
          // so its show_badge extra can be read.
          showRootingNotification(ctx, title, detailCode, intent, rootingCode)
        } else if (rootingCode == 1250) {
          val title = ctx.getString(
            MVaccineUtil.getResourceId(
              ctx, "string",
              "mv_msg_remote_connection_title"
            )
          )
          showRootingNotification(ctx, title, detailCode, intent, rootingCode)
        }
      }
    }
  }

  /**
   * An A3 check_code opens BackgroundScan in a new task with the caller's extras copied over. Any
   * other intent is started unchanged with request code 777, which requires ctx to be an Activity.
   */
  private fun showDialogActivity(ctx: Context, i: Intent) {
    if (i.hasExtra("check_code") && "A3" == i.getStringExtra(
        "check_code"
      )
    ) {
      val intent = Intent(ctx, BackgroundScan::class.java)
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      // This is set before putExtras, so an isFgOrBg extra in the incoming intent overrides this
      // false.
      intent.putExtra("isFgOrBg", false)
      val extras = i.extras
      if (extras != null) intent.putExtras(extras)
      ctx.startActivity(intent)
    } else {
      (ctx as Activity).startActivityForResult(i, 777)
    }
  }

  //악성코드 Detect view 표시
  private fun showNotification(ctx: Context, i: Intent?, ckCode: String?) {
    //악성 코드 검출 시 표시되는 notification 관련 parameter 값 확인
    val notifyClearable = if (i != null) i.getBooleanExtra("notifyClearable", false) else false
    // Each extra takes the same default whether the intent is null or simply lacks the key.
    val show_result = if (i != null) i.getBooleanExtra("show_result", true) else true
    val showBadge = if (i != null) i.getBooleanExtra("show_badge", false) else false
    val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    notificationManager.cancel(123456)
    val show_notify = NotificationUtil.isMvcNotificationVisible(ctx)
    val scan_phishing = if (i != null) i.getBooleanExtra("scan_phishing", true) else true
    val isDetectedShow = if (i != null) i.getBooleanExtra("isDetectedShow", false) else false

    //알림 클릭 시 실행될 pendingIntent 설정(클릭 시 결과 화면으로 전환)
    val detailIntent = Intent(ctx, ResultLogActivity::class.java)
    // The detail screen always gets notifyClearable and notifyAutoClear as false, whatever the
    // incoming extras say, and from=headup marks where the launch came from.
    detailIntent.putExtra("check_code", ckCode)
    detailIntent.putExtra("isFgOrBg", false)
    detailIntent.putExtra("notifyClearable", false)
    detailIntent.putExtra("notifyAutoClear", false)
    detailIntent.putExtra("show_notify", show_notify)
    detailIntent.putExtra("show_result", show_result)
    detailIntent.putExtra("scan_phishing", scan_phishing)
    detailIntent.putExtra("from", "headup")
    val viewDetailPendingIntent: PendingIntent
    // Because the request code is always 0, FLAG_UPDATE_CURRENT makes a new detection overwrite
    // the extras of the earlier pending intent instead of creating a second one.
    val pendingIntentFlag: Int = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    viewDetailPendingIntent = PendingIntent.getActivity(
      ctx,
      0,
      detailIntent,
      pendingIntentFlag
    )

    //알림 메시지 제목 설정
    val title = ctx.getString(
      MVaccineUtil.getResourceId(
        ctx, "string",
        "mv_malware_detect_headup_title"
      )
    )
    val message = ctx.getString(
      MVaccineUtil.getResourceId(
        ctx, "string",
        "mv_malware_detect_headup_message"
      )
    )

    // The headup message serves as both ticker and text. headUp=true selects the
    // DETECTED_NOTIFICATION channel, and notifyClearable from the extras decides whether the
    // notification is ongoing.
    val n = NotificationUtil.createNotification(
      ctx, viewDetailPendingIntent, title,
      message, message,
      MVaccineUtil.getResourceId(ctx, "drawable", "mvaccine_noti_decover_mt"),
      notifyClearable,
      showBadge,
      true,
      isDetectedShow
    )
    notificationManager.notify(123456, n)
  }

  //루팅 코드 관련 뷰 표시
  private fun showRootingNotification(
    ctx: Context,
    title: String,
    message: String?,
    rootingPendingIntent: Intent?,
    resultCode: Int
  ) {
    // A null intent or a missing show_badge extra both mean no badge.
    val showBadge =
      rootingPendingIntent?.getBooleanExtra("show_badge", false) ?: false
    val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.cancel(ToastHelper.HEADUP_ROOTING_NOTI_ID)
    // There is no content intent and the notification is always clearable; its id replaces
    // any earlier rooting notification.
    val notification = NotificationUtil.createNotification(
      ctx,
      null,
      title,
      message,
      message,
      MVaccineUtil.getResourceId(ctx, "drawable", "mvaccine_noti_decover_mt"),
      true,
      showBadge,
      true,
      false
    )
    notificationManager.notify(ToastHelper.HEADUP_ROOTING_NOTI_ID, notification)
  }
}
