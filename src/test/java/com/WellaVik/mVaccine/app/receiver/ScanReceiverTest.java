/*
 * Follows a package install through ScanReceiver. The test sets a license key, installs a
 * WorkManager instance by hand and reports no running processes, then sends a PACKAGE_ADDED
 * broadcast for a package already in the package manager. It expects a stored detection,
 * notification 123456 whose tap opens ResultLogActivity, and code 1000 sent to registered clients.
 * tearDown resets the static license key after the test.
 */
package com.WellaVik.mVaccine.app.receiver;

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
import android.os.Bundle;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.WellaVik.mVaccine.TestPackages;
import com.WellaVik.mVaccine.app.ImVaccineCallbackStub;
import com.WellaVik.mVaccine.app.MvcEventHandler;
import com.WellaVik.mVaccine.app.activity.ResultLogActivity;
import com.WellaVik.mVaccine.util.DBManager;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.core.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanReceiverTest {

    static final String MALWARE = "com.example.testmalware.a";

    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // license_key is a static that outlives this test, so it is put back after the test sets
        // it.
        Constants.license_key = "";
    }

    @Test
    public void installedListedPackageIsScannedAndNotified() throws Exception {
        SmartMedic.vSo = false; // the engine's integrity check refuses the stand-in engine
        Constants.license_key = "testkey"; // what a client's request (site info) gives; the receiver needs one
        // what the manifest's WorkManager initializer does in the app (Robolectric runs no providers)
        Configuration config = new Configuration.Builder().build();
        // setDelegate makes WorkManager.getInstance return this instance, which the receiver's
        // scheduled work needs when no initializer has run.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(ctx, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        // the app is in the background: a detection is shown as a notification
        shadowOf(ctx.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        DBManager.getInstance(ctx).deleteVList();
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        MvcEventHandler.getInstance().registerCallback(new ImVaccineCallbackStub() {
            @Override
            public void onMessageReceived(int what, Bundle data) {
                codes.add(what);
            }
        });

        // the host registers the receiver at run time for package events
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        // Registered at run time, so the broadcast reaches the receiver only if it has the
        // PACKAGE_ADDED action and a package: data URI that matches the filter's scheme.
        ctx.registerReceiver(new ScanReceiver(), filter);

        // The package is installed before the broadcast so the receiver can look it up and read
        // its APK, whose bytes are the package name.
        TestPackages.install(ctx, MALWARE);
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + MALWARE)));

        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        Notification detected = null;
        // Polls up to 200 rounds of 50 ms, idling the main looper each round, because the scan
        // finishes off the test thread and posts the notification.
        for (int i = 0; i < 200 && detected == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            detected = shadowOf(nm).getNotification(123456);
            if (detected == null) Thread.sleep(50);
        }
        assertNotNull("no detection notification", detected);
        // The content PendingIntent is unwrapped to its saved intent to see which screen a tap on
        // the notification opens.
        assertEquals(ResultLogActivity.class.getName(),
                shadowOf(detected.contentIntent).getSavedIntent().getComponent().getClassName());
        // get(0) is the single detection, because the list was cleared before the install.
        assertEquals(MALWARE, DBManager.getInstance(ctx).getVList().get(0).get("packageName"));
        assertTrue(codes.toString(), codes.contains(1000));
    }
}
