/*
 * Checks the foreground type MvcRealTimeScanService declares in the manifest, then starts it with
 * the start operation. It should go foreground under notification 12345 and, after 65 s of looper
 * time, still be running with the notification shown and a callback scheduled. A second start with
 * the exit operation should stop it and remove the notification.
 */
package com.WellaVik.mVaccine.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.WellaVik.mVaccine.webs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MvcRealTimeScanServiceTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The extra's key is the text of R.string.OP, and its value is the resource id of the
     * operation itself.
     */
    private Intent op(int operation) {
        // the operation (R.string.TIMER_*) goes under the key R.string.OP
        return new Intent(ctx, MvcRealTimeScanService.class).putExtra(ctx.getString(R.string.OP), operation);
    }

    @Test
    public void startKeepsItsForegroundNotificationAndExitStopsIt() throws Exception {
        // declared with the special-use foreground type it starts with
        assertEquals(0x40000000, ctx.getPackageManager()
                .getServiceInfo(new ComponentName(ctx, MvcRealTimeScanService.class), 0).getForegroundServiceType());
        ServiceController<MvcRealTimeScanService> controller =
                Robolectric.buildService(MvcRealTimeScanService.class, op(R.string.TIMER_START)).create().startCommand(0, 1);
        MvcRealTimeScanService service = controller.get();
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        assertEquals(12345, shadowOf(service).getLastForegroundNotificationId());

        // it keeps polling every 30 s, the notification stays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertNotNull(shadowOf(nm).getNotification(12345));
        // A pending task at a positive time shows that the next poll is still scheduled after the
        // idle.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);

        // withIntent delivers to the same running service, with start id 2 as its second start.
        controller.withIntent(op(R.string.TIMER_EXIT)).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(nm).getNotification(12345));
    }
}
