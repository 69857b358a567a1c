/*
 * Starts DetectionResultSendService once and checks that it goes foreground under notification
 * 123456, stops itself and sends code 1100 to registered clients. Then it posts notices 12345 and
 * 123456 and checks that RemoveNotificationService cancels both and stops itself when the task is
 * removed.
 */
package com.WellaVik.mVaccine.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.WellaVik.mVaccine.app.ImVaccineCallbackStub;
import com.WellaVik.mVaccine.app.MvcEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetectionResultSendServiceTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void sendsTheClosedResultAndStopsAndTheNotificationsGoWithTheTask() {
        List<Integer> codes = new ArrayList<>();
        MvcEventHandler.getInstance().registerCallback(new ImVaccineCallbackStub() {
            @Override
            public void onMessageReceived(int what, Bundle data) {
                codes.add(what);
            }
        });

        // startCommand(0, 1) passes no flags and start id 1, the service's first start.
        DetectionResultSendService send = Robolectric.buildService(DetectionResultSendService.class,
                new Intent(ctx, DetectionResultSendService.class)).create().startCommand(0, 1).get();
        // Idling runs whatever the service posted to the main looper, so the stop and the 1100
        // report are checked only afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(123456, shadowOf(send).getLastForegroundNotificationId());
        assertTrue(shadowOf(send).isStoppedBySelf());
        assertEquals(List.of(1100), codes);

        // the scan and result notices go when the app's task is removed
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        // Empty notifications are enough here, since only their ids matter for the cancel checks.
        nm.notify(12345, new Notification());
        nm.notify(123456, new Notification());
        RemoveNotificationService remove = Robolectric.buildService(RemoveNotificationService.class).create().get();
        // onTaskRemoved is called directly, standing for the system removing the app's task.
        remove.onTaskRemoved(new Intent());
        assertNull(shadowOf(nm).getNotification(12345));
        assertNull(shadowOf(nm).getNotification(123456));
        assertTrue(shadowOf(remove).isStoppedBySelf());
    }
}
