/*
 * Checks ScanReceiver, registered at run time for ACTION_PACKAGE_ADDED, while a license key is
 * set. The new package is handed to a WorkManager worker, which scans it and stores it in the
 * DBManager list. The worker then posts notification 123456, whose full-screen intent opens
 * ResultLogActivity with check code A3, and broadcasts an intent carrying result 1001. license_key
 * is static and is cleared in tearDown.
 */
package com.WellaVik.mVaccine.b2b2c.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.WellaVik.mVaccine.TestPackages;
import com.WellaVik.mVaccine.b2b2c.activity.ResultLogActivity;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.core.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScanReceiverTest {

    static final String MALWARE = "com.example.testmalware.a";

    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Constants.license_key = "";
    }

    @Test
    public void installedListedPackageIsScannedByTheWorkerAndAlerted() throws Exception {
        SmartMedic.vSo = false; // the engine's integrity check refuses the stand-in engine
        Constants.license_key = "testkey"; // the host's setting; the receiver acts only with one
        // what the manifest's WorkManager initializer does in an app (Robolectric runs no providers)
        Configuration config = new Configuration.Builder().build();
        // setDelegate installs this instance as the WorkManager the app code gets. The task
        // executor wraps the configuration's executor, so work runs off the test thread and the
        // test must poll for its effects.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(ctx, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        // the app is in the background: a detection is shown as a heads-up notification
        shadowOf(ctx.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        // Opens the app's database by name with version 2. deleteVList clears rows from earlier
        // runs, so get(0) below can only be this package.
        DBManager db = DBManager.getInstance(ctx, "MVCSM.db", null, 2);
        db.deleteVList();

        // the host registers the receiver at run time for package events
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED intents carry a package: URI, so without this scheme the broadcast
        // would not match the filter.
        filter.addDataScheme("package");
        ctx.registerReceiver(new ScanReceiver(), filter);

        TestPackages.install(ctx, MALWARE);
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + MALWARE)));

        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        Notification detected = null;
        // Polls for at most 200 rounds of 50 ms, about 10 seconds, idling the main looper each
        // time so the worker's posted work runs.
        for (int i = 0; i < 200 && detected == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            detected = shadowOf(nm).getNotification(123456);
            if (detected == null) Thread.sleep(50);
        }
        assertNotNull("no detection notification", detected);
        Intent open = shadowOf(detected.fullScreenIntent).getSavedIntent();
        assertEquals(ResultLogActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("A3", open.getStringExtra("check_code"));
        assertEquals(MALWARE, ((java.util.Map) db.getVList().get(0)).get("packageName"));
        boolean fired = false;
        // Checks every broadcast the app sent and passes if any carries result 1001; their order
        // and number do not matter.
        for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            fired |= b.getIntExtra("result", 0) == 1001;
        assertTrue(fired);
    }
}
