package com.WellaVik.mVaccine.webs.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.standin.StandInServer;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.Constants2;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class TimerWorkerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // what the manifest's WorkManager initializer does in the app (Robolectric runs no providers)
        Configuration config = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(ctx, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    @After
    public void tearDown() {
        AppScanHelper.status_code = "";
        AppScanHelper.callback_cycle = 0L;
    }

    /** The timer work AppScanHelper enqueued last (unique work: an exit replaces the session). */
    private UUID timerWork() throws Exception {
        return WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(Constants2.UNIQUE_TIMER_WORK_NAME).get().get(0).getId();
    }

    /** RemoteCheckActivity starts the session: from API 34 as TimerWorker (default time, its callback cycle). */
    private UUID startSession() throws Exception {
        AppScanHelper.callback_cycle = 1L;
        AppScanHelper.startMonitor(ctx, false);
        return timerWork();
    }

    /** Runs the main looper (the ticks) until the work reaches the state, for at most the given seconds. */
    private WorkInfo.State await(UUID id, WorkInfo.State state, int seconds) throws Exception {
        WorkInfo.State now = null;
        for (int i = 0; i < seconds * 10 && now != state; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            now = WorkManager.getInstance(ctx).getWorkInfoById(id).get().getState();
        }
        return now;
    }

    /** No callback reaches the server over the next ticks; then the server stops. */
    private static void assertCallsBackNoMore(StandInServer server) throws InterruptedException {
        int callbacks = server.callbacks().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        assertEquals(callbacks, server.callbacks().size());
        server.stop();
    }

    /** A status change ends the running session at its next tick: the worker returns. */
    @Test
    public void statusChangeEndsTheSession() throws Exception {
        UUID session = startSession();
        assertEquals(WorkInfo.State.RUNNING, await(session, WorkInfo.State.RUNNING, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(WorkInfo.State.RUNNING, WorkManager.getInstance(ctx).getWorkInfoById(session).get().getState());

        AppScanHelper.status_code = "1250";
        assertEquals(WorkInfo.State.SUCCEEDED, await(session, WorkInfo.State.SUCCEEDED, 5));
        assertFalse(AppScanHelper.isRunTimerWorker);
    }

    /** An exit dialog's exit ends at once (it notifies before it waits); the running session calls back no more. */
    @Test
    public void exitEndsTheSession() throws Exception {
        StandInServer server = new StandInServer(Files.createTempDirectory("cb").toFile(), 0).start();
        DecodedStrings.setCallbackUrl(server.url() + "/callback");
        UUID session = startSession();
        assertEquals(WorkInfo.State.RUNNING, await(session, WorkInfo.State.RUNNING, 10));

        AppScanHelper.showNotification(R.string.TIMER_EXIT, DecodedStrings.getTimerTitle(), DecodedStrings.getTimerMessage());
        UUID exit = timerWork();
        assertEquals(WorkInfo.State.SUCCEEDED, await(exit, WorkInfo.State.SUCCEEDED, 5));
        assertFalse(AppScanHelper.isRunTimerWorker);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the session's next tick ends it
        Thread.sleep(500);
        assertCallsBackNoMore(server);
    }

    /** Work that is stopped from outside ends the session: the worker returns and calls back no more. */
    @Test
    public void stoppedWorkEndsTheSession() throws Exception {
        StandInServer server = new StandInServer(Files.createTempDirectory("cb").toFile(), 0).start();
        DecodedStrings.setCallbackUrl(server.url() + "/callback");
        UUID session = startSession();
        assertEquals(WorkInfo.State.RUNNING, await(session, WorkInfo.State.RUNNING, 10));

        WorkManager.getInstance(ctx).cancelWorkById(session).getResult().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        assertFalse(AppScanHelper.isRunTimerWorker);
        assertCallsBackNoMore(server);
    }
}