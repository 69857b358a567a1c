/*
 * Runs RemoteCheckWorker as a one-time WorkManager job twice: once with nothing matching
 * installed, then after installing a package named like a remote-control app. Only the second run
 * may post the detection notification. Its content intent must open BackgroundScan carrying the
 * code 1250. WorkManager is built by hand in setUp, and check() waits for each job to succeed
 * before the notifications are read.
 */
package com.WellaVik.mVaccine.webs.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.WellaVik.mVaccine.webs.activity.BackgroundScan;
import com.WellaVik.mVaccine.webs.util.CallbackThread;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.solrelia.smartmedic.SmartMedic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RemoteCheckWorkerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = ctx.getSystemService(NotificationManager.class);

    @Before
    public void setUp() {
        SmartMedic.vSo = false; // the engine's integrity check refuses the stand-in engine
        // what the manifest's WorkManager initializer does in the app (Robolectric runs no providers)
        Configuration config = new Configuration.Builder().build();
        // Setting this instance as the delegate makes WorkManager.getInstance(ctx) return it;
        // without it, getInstance would find WorkManager uninitialized.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(ctx, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    private void check() throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(RemoteCheckWorker.class);
        WorkManager.getInstance(ctx).enqueue(request);
        // The loop runs up to 100 rounds of a 50 ms real sleep plus 100 ms of looper time and
        // breaks once the job reports SUCCEEDED. It never fails on time-out; the assertions after
        // it do.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (WorkManager.getInstance(ctx).getWorkInfoById(request.getId()).get().getState() == WorkInfo.State.SUCCEEDED) break;
        }
        shadowOf(Looper.getMainLooper()).idle(); // the worker's handler on the main thread
    }

    @Test
    public void aRemoteControlAppGivesTheDetectionNotificationThatOpensBackgroundScan() throws Exception {
        check();
        // The first run finds no such app, which also shows that the notification seen after the
        // second run comes from the install.
        assertNull(shadowOf(notifications).getNotification(NotificationHelper.NOTI_DETECTED));

        // A bare PackageInfo carrying only the package name, with no apk or signature, is enough
        // for the worker to flag it.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.anydesk.anydeskandroid";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(ctx.getPackageManager()).installPackage(info);

        check();
        Notification detected = shadowOf(notifications).getNotification(NotificationHelper.NOTI_DETECTED);
        Intent open = shadowOf(detected.contentIntent).getSavedIntent();
        assertEquals(BackgroundScan.class.getName(), open.getComponent().getClassName());
        // with the code BackgroundScan reads for its remote-control dialog (its key is a hidden name)
        assertEquals(1250, open.getIntExtra(CallbackThread.xorDecode(""), -1));
    }
}
