package com.WellaVik.mVaccine.webs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.WellaVik.mVaccine.TestPackages;
import com.WellaVik.mVaccine.util.DBManager;
import com.WellaVik.mVaccine.webs.activity.BackgroundScan;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.WellaVik.mVaccine.webs.util.ScanState;
import com.solrelia.smartmedic.SmartMedic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;


@RunWith(RobolectricTestRunner.class)
public class StaticServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** Installs the package and sends the package-added broadcast as the code reads it. */
    private void install(String pkg) throws Exception {
        TestPackages.install(app, pkg);
        // Its action and data scheme are hidden strings ("" at run time); the receiver drops the 8 characters
        // of the scheme prefix (":package" here, "package:" in the system's broadcast).
        app.sendBroadcast(new Intent("", Uri.parse(":package" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();

        // the receiver starts the install scan
        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals(OnInstallService.class.getName(), scan.getComponent().getClassName());
        Robolectric.buildService(OnInstallService.class, scan).create().startCommand(0, 1);
        for (int i = 0; i < 40 && OnInstallService.servicelock.isLocked() | i < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aListedPackageInstalledAfterTheServiceStartsGivesTheDetectionNotification() throws Exception {
        SmartMedic.vSo = false; // the engine's integrity check refuses the stand-in engine
        DBManager.getInstance(app).deleteVList();
        // LogoActivity starts the service; it registers its package receiver
        ScanState.startService(app);
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<StaticService> service = Robolectric.buildService(StaticService.class, started).create().startCommand(0, 1);

        install("com.example.clean");
        assertNull(shadowOf(notifications).getNotification(NotificationHelper.NOTI_DETECTED));

        install("com.example.testmalware.a");
        Notification detected = shadowOf(notifications).getNotification(NotificationHelper.NOTI_DETECTED);
        Intent open = shadowOf(detected.contentIntent).getSavedIntent();
        assertEquals(BackgroundScan.class.getName(), open.getComponent().getClassName());

        // stopping it (the exit operation) removes its ongoing notification
        assertNotNull(shadowOf(notifications).getNotification(12345));
        service.destroy();
        assertNull(shadowOf(notifications).getNotification(12345));
    }
}
