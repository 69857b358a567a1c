/*
 * Checks that ExitScanActivity ends a session run by TimerWorker. The process-wide WorkManager is
 * replaced by one whose executor never runs tasks. The screen must then enqueue the unique timer
 * work with the exit operation, clear the detection notification posted beforehand, show a toast
 * and finish. AppScanHelper.isRunTimerWorker is a static flag, set only around setup and cleared
 * right after so it does not leak into other tests.
 */
package com.WellaVik.mVaccine.webs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.Constants2;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExitScanActivityTest {

    @Test
    public void endsTheRunningTimerAndClearsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A detection notification is posted first, so the later count of zero shows that the
        // screen cancelled it.
        NotificationHelper.handleDetection(app, null, "");
        // the WorkManager set up as in the app; the work is recorded, not run (TimerWorkerTest runs it)
        Configuration config = new Configuration.Builder().setExecutor(command -> { }).build();
        // The last argument makes WorkManagerImpl use a test database, so the recorded work spec
        // can be read back below.
        WorkManagerImpl workManager = new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true);
        // setDelegate makes WorkManager.getInstance return this instance, so the activity's
        // enqueue lands where the test can query it.
        WorkManagerImpl.setDelegate(workManager);
        AppScanHelper.isRunTimerWorker = true; // a session runs in TimerWorker (API 34+)

        ExitScanActivity exit = Robolectric.buildActivity(ExitScanActivity.class).setup().get();
        AppScanHelper.isRunTimerWorker = false;

        List<WorkInfo> timer = workManager.getWorkInfosForUniqueWork(Constants2.UNIQUE_TIMER_WORK_NAME).get();
        assertEquals(1, timer.size());
        // The OP key is itself a string resource read through getString, while the value is the
        // resource id TIMER_EXIT; 0 is the default when no OP was put.
        assertEquals(R.string.TIMER_EXIT, workManager.getWorkDatabase().workSpecDao()
                .getWorkSpec(timer.get(0).getId().toString()).input.getInt(app.getString(R.string.OP), 0));
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        // the toast's text is a hidden string ("" at run time)
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertTrue(exit.isFinishing());
    }
}
