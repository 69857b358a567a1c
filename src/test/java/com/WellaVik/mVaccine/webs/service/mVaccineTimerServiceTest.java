/*
 * Drives mVaccineTimerService through its start and exit operations. Each operation is passed as a
 * string-resource id in the extra named by R.string.OP. A start with a session length and a
 * callback cycle makes the service go foreground, post the stored token to the stored callback URL
 * on each cycle, and stop itself once the session ends, leaving the stored expire time at 0. An
 * exit operation ends a running session in the same way. The callback server is stopped in
 * tearDown, so a failed assertion still releases it.
 */
package com.WellaVik.mVaccine.webs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.WellaVik.mVaccine.standin.StandInServer;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class mVaccineTimerServiceTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * This is held in a field rather than a local so tearDown can stop it whatever the test's
     * outcome.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** A session of 4 s with a 1 s callback cycle: it calls back each cycle and ends once 3 s or less remain. */
    @Test
    public void sessionCallsBackEachCycleAndEndsWhenItsTimeRunsOut() throws Exception {
        server = new StandInServer(Files.createTempDirectory("cb").toFile(), 0).start();
        // stored as RemoteCheckActivity stores them from its deep link
        DecodedStrings.setCallbackUrl(server.url() + "/callback");
        DecodedStrings.setCallbackToken("token-1");

        // The operation's value is the int resource id R.string.TIMER_START itself, not its text,
        // and both durations go in as longs.
        Intent start = new Intent(ctx, mVaccineTimerService.class)
                .putExtra(ctx.getString(R.string.OP), R.string.TIMER_START)
                .putExtra(ctx.getString(R.string.dwTimeOutSession), 4L)
                .putExtra(ctx.getString(R.string.callback_cycle), 1L);
        ServiceController<mVaccineTimerService> controller =
                Robolectric.buildService(mVaccineTimerService.class, start).create().startCommand(0, 1);
        mVaccineTimerService service = controller.get();
        assertEquals(12345, shadowOf(service).getLastForegroundNotificationId());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // the session's end time is wall-clock time: let it pass while the ticks run
        for (int i = 0; i < 50 && !shadowOf(service).isStoppedBySelf(); i++) {
            // The real sleep lets wall-clock time pass for the end check, and idleFor then moves
            // the paused looper 500 ms so queued ticks run. The 50 rounds cap the wait near five
            // seconds.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Both tests require that ending the session resets the stored expire time to 0.
        assertEquals(0L, DecodedStrings.getExpireTime());

        for (int i = 0; i < 50 && server.callbacks().isEmpty(); i++) Thread.sleep(100);
        assertFalse(server.callbacks().isEmpty());
        // Only the first recorded body is checked, and only for the token; its timing relative to
        // the stop is not asserted.
        assertTrue(server.callbacks().get(0), server.callbacks().get(0).contains("callback_token=token-1"));
    }

    /** The exit operation (as AppScanHelper sends it below API 34: the operation alone) ends the running session. */
    @Test
    public void exitEndsTheRunningSession() {
        // With a 30 s cycle and the looper never advanced, no tick runs before the exit, so the
        // stop below can come only from the exit operation.
        Intent start = new Intent(ctx, mVaccineTimerService.class)
                .putExtra(ctx.getString(R.string.OP), R.string.TIMER_START)
                .putExtra(ctx.getString(R.string.callback_cycle), 30L);
        ServiceController<mVaccineTimerService> controller =
                Robolectric.buildService(mVaccineTimerService.class, start).create().startCommand(0, 1);
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        // withIntent followed by a second startCommand delivers the exit, with start id 2, to the
        // same running instance rather than to a new one.
        controller.withIntent(new Intent(ctx, mVaccineTimerService.class)
                .putExtra(ctx.getString(R.string.OP), R.string.TIMER_EXIT)).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(0L, DecodedStrings.getExpireTime());
    }
}
