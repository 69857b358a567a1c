package com.WellaVik.mVaccine.webs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Display;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.Constants2;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.WellaVik.mVaccine.webs.util.RSKSWUtils;
import com.WellaVik.mVaccine.webs.worker.TimerWorker;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.SmartMedic;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteCheckActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Test
    public void aRemoteControlAppGivesTheDetectionNotificationAndNoneFinishesQuietly() throws Exception {
        SmartMedic.vSo = false; // the engine's integrity check refuses the stand-in engine
        // The link's scheme and its parameter names are hidden strings ("" at run time): a link without a
        // scheme, whose one parameter gives every value; 0 turns the package check off. The engine's
        // package lists need its licence, which the stand-in refuses: with the engine's remote option 1 a
        // remote display counts by itself.
        ManagerController.setCkRmOps(1);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("?=0")).addCategory(Intent.CATEGORY_BROWSABLE);
        // what the manifest's WorkManager initializer does in the app (Robolectric runs no providers); the timer
        // work is recorded, not run (TimerWorkerTest runs it)
        Configuration config = new Configuration.Builder().setExecutor(command -> { }).build();
        WorkManagerImpl workManager = new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true);
        WorkManagerImpl.setDelegate(workManager);

        run(link);
        assertNull(shadowOf(notifications).getNotification(NotificationHelper.NOTI_DETECTED));
        // the check starts the session timer: from API 34 the unique TimerWorker work
        List<WorkInfo> timer = workManager.getWorkInfosForUniqueWork(Constants2.UNIQUE_TIMER_WORK_NAME).get();
        assertEquals(1, timer.size());
        WorkSpec work = workManager.getWorkDatabase().workSpecDao().getWorkSpec(timer.get(0).getId().toString());
        assertEquals(TimerWorker.class.getName(), work.workerClassName);
        assertEquals(R.string.TIMER_START, work.input.getInt(app.getString(R.string.OP), 0));

        // a remote-control app mirrors the screen to a display of its own
        int id = ShadowDisplayManager.addDisplay("", "com.anydesk.anydeskandroid");
        shadowOf(app.getSystemService(DisplayManager.class).getDisplay(id)).setFlags(Display.FLAG_PRESENTATION);

        run(link);
        Notification detected = shadowOf(notifications).getNotification(NotificationHelper.NOTI_DETECTED);
        Intent open = shadowOf(detected.contentIntent).getSavedIntent();
        assertEquals(BackgroundScan.class.getName(), open.getComponent().getClassName());
        // with the code BackgroundScan reads for its remote-control dialog (its key is a hidden name)
        assertEquals(1250, open.getIntExtra(RSKSWUtils.xorDecode(""), -1));
    }

    @After
    public void tearDown() {
        ManagerController.setCkRmOps(0);
    }

    private void run(Intent link) throws InterruptedException {
        RemoteCheckActivity check = Robolectric.buildActivity(RemoteCheckActivity.class, link).setup().get();
        for (int i = 0; i < 200 && !check.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(check.isFinishing());
    }
}
