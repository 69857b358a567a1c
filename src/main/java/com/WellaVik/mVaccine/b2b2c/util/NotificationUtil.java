/*
 * Creates, cancels and inspects the app's notifications. createNotification always takes the
 * Builder path because isNotificationBuilderSupported returns true. On Android O and later, it
 * first creates the channel, naming it with the given title and setting low importance with no
 * vibration or sound, and then builds the notification. createForegroundNotification fills
 * createNotification's arguments from string and drawable resources looked up by name.
 * isMvcNotificationVisible checks the status bar for two fixed notification ids.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.solrelia.smartmedic.VLog;

import java.lang.reflect.Method;

/**
 * Builds, inspects and cancels the app's notifications; every notification uses the channel id
 * "WellaVik mVaccine".
 */
public class NotificationUtil {
	private static String LOG_TAG = NotificationUtil.class.getSimpleName();
	
	
	/**
     * 노티피케이션 생성부분을 모듈화함.
     */
	public static Notification createNotification(final Context context, PendingIntent _contentIntent, final String contextTitle, final String tickerText, 
			final String contextText, int _iconId, boolean isDeleteable, boolean isBadgeIcon) {
		Notification _notification = null;
		// This is always true, so buildNotificationPreHoneycomb is never reached from here.
		if (isNotificationBuilderSupported()) {
			// The channel must exist before a notification is posted to it on O and later.
			// Creating it again with the same id is allowed and renames it, so the latest title
			// becomes the channel name.
			createChannel(context,contextTitle, isBadgeIcon);
            _notification = buildNotificationWithBuilder(context, _contentIntent, contextTitle, tickerText, contextText, _iconId, isDeleteable);
        } else {
        	_notification = buildNotificationPreHoneycomb(context, _contentIntent, contextTitle, tickerText, contextText, _iconId, isDeleteable);
        }
		
		return _notification;
	}
	
	// Sets up the "ongoing" bit of the notification.
	// Builder 없이 Notification을 직접 생성한다.
    private static Notification buildNotificationPreHoneycomb(Context context, PendingIntent _contentIntent, final String contentTitle, final String tickerText,
                                                              final String contentText, int iconId, boolean deletable) {

        Notification n = new Notification(iconId, tickerText, System.currentTimeMillis());
        
        try {
            Class<?> nClass = n.getClass();
            // setLatestEventInfo is looked up by reflection because it is absent from newer SDKs.
            // Any failure is swallowed, leaving the notification with only its icon, ticker and
            // time.
            Method m = nClass.getMethod("setLatestEventInfo", new Class[]{Context.class, CharSequence.class, CharSequence.class, PendingIntent.class});
            m.invoke(n, new Object[] {context,
                                      contentTitle,
                                      contentText,
                                      _contentIntent});
        } catch (Throwable ex) {

        }

        // FLAG_ONGOING_EVENT keeps a non-deletable notification from being cleared by the user.
        if (!deletable)
            n.flags |= Notification.FLAG_ONGOING_EVENT;

        return n;
    }
    
    // Builds the notification with Notification.Builder.
    private static Notification buildNotificationWithBuilder(Context context, PendingIntent _contentIntent, 
    		final String contextTitle, final String tickerText, final String contextText, int _iconId,
    		boolean isDeleteable) {
    	Notification.Builder builder = null;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(context, "WellaVik mVaccine");
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
	    } else {
	    	builder = new Notification.Builder(context);
	    }
        builder
            .setContentTitle(contextTitle)
            .setTicker(tickerText)
            .setContentText(contextText)
            .setContentIntent(_contentIntent)
            .setSmallIcon(_iconId)
            .setWhen(System.currentTimeMillis())
            .setOngoing(!isDeleteable);
        
        // 삭제 불가 알림이 제거되면 ONGOING_NOTIFICATION_REMOVED 브로드캐스트를 보낸다.
        if (!isDeleteable && Build.VERSION.SDK_INT > 33) {
            final Intent result = new Intent();
            result.setAction("ONGOING_NOTIFICATION_REMOVED");
            builder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, result, PendingIntent.FLAG_IMMUTABLE));
        }
          
        return builder.build();
    }
    
    private static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
    
    private static void createChannel(Context context, final String contextTitle, boolean isBadgeIcon) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// IMPORTANCE_LOW shows the notification without making a sound.
			NotificationChannel notificationChannel = new NotificationChannel("WellaVik mVaccine", contextTitle, NotificationManager.IMPORTANCE_LOW);
			notificationChannel.setShowBadge(isBadgeIcon);
			notificationChannel.enableVibration(false);
			notificationChannel.setSound(null, null);
			getManager(context).createNotificationChannel(notificationChannel);
		}
	}
    
    // Builder 사용 여부 (항상 true)
    private static boolean isNotificationBuilderSupported() {
    	boolean result = true;
    	
    	VLog.d(LOG_TAG, "Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
        
        VLog.d(LOG_TAG, "result : " + result);
        return result;
    }
    
    public static void cancelNotification(Context context, int NOTIFICATION_ID) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);
	}
	
	/*
	 * Android M 이상에서 알림바에 mVaccine 알림이 떠 있는지 확인
	 */
	public static boolean isMvcNotificationVisible(final Context context) {
		// getActiveNotifications exists only from API 23, so older devices always report false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
			for (StatusBarNotification statusBarNotification : activeNotifications) {
				// Only ids 12345 and 123456 count as mVaccine notifications; any other active
				// notification of the app is ignored.
				if (statusBarNotification.getId() == 12345 || statusBarNotification.getId() == 123456) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
    
	public static Notification createForegroundNotification(Context context) {
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException.
		String appName = context.getString(NotificationUtil.getResourceId(context, "string", "mv_app_name"));
		String notiTitle = context.getString(NotificationUtil.getResourceId(context, "string", "mv_realtime_title"));
		String notiText = context.getString(NotificationUtil.getResourceId(context, "string", "mv_realtime_message"));
		// There is no content intent, notiText serves as both ticker and body, the notification is
		// deletable, and the channel badge is off.
		return NotificationUtil.createNotification(context, null
				, notiTitle, notiText, notiText
				, NotificationUtil.getResourceId(context, "drawable", "mvaccine_noti_loading_mt"), true, false);
	}
    
    private static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
