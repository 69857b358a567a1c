/*
 * Builds OngoingScanWorker with hand-made WorkerParameters so that doWork can run without
 * WorkManager. The test captures the ForegroundInfo the worker publishes through the foreground
 * updater and checks that doWork returns success after stop.
 */
package com.WellaVik.mVaccine.app.k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.WellaVik.mVaccine.webs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class OngoingScanWorkerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * An already completed future, given back by both the progress updater and the foreground
     * updater so the worker never waits on them.
     */
    private static SettableFuture<Void> done() {
        SettableFuture<Void> future = SettableFuture.create();
        future.set(null);
        return future;
    }

    @Test
    public void startRunsInTheForegroundUntilWorkManagerStopsIt() throws Exception {
        // what WorkManager gives the worker: the start operation under the key R.string.OP, and its foreground updater
        Data input = new Data.Builder().putInt(ctx.getString(R.string.OP), R.string.TIMER_START).build();
        AtomicReference<ForegroundInfo> foreground = new AtomicReference<>();
        // One thread serves as the parameters' executors and also runs doWork, which the test
        // submits itself.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, executor, new WorkManagerTaskExecutor(executor),
                WorkerFactory.getDefaultWorkerFactory(), (c, id, data) -> done(),
                (c, id, info) -> { foreground.set(info); return done(); });
        OngoingScanWorker worker = new OngoingScanWorker(ctx, params);

        Future<ListenableWorker.Result> work = executor.submit(worker::doWork);
        // Polls up to 100 rounds of 50 ms (5 s) for the worker to call the foreground updater.
        for (int i = 0; i < 100 && foreground.get() == null; i++) Thread.sleep(50);
        assertNotNull("no foreground notification", foreground.get());
        assertEquals(12345, foreground.get().getNotificationId());
        // 0x40000000 is Android's special-use foreground service type.
        assertEquals(0x40000000, foreground.get().getForegroundServiceType());

        // stop is called from the test thread while doWork is still running on the executor, and
        // doWork has to notice it within the 5-second get.
        worker.stop(); // WorkManager stops (cancels) the work
        assertEquals(ListenableWorker.Result.success(), work.get(5, TimeUnit.SECONDS));
        executor.shutdown();
    }
}
