package com.WellaVik.mVaccine.webs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.WellaVik.mVaccine.TestPackages;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.util.DBManager;
import com.WellaVik.mVaccine.webs.activity.ScanActivity;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.core.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Started with a package (its extra keys are hidden strings, "" at run time): goes foreground, scans it,
     *  reports the detection (97) to the full scan screen's handler and stops. */
    @Test
    public void scansTheGivenPackageForTheScanScreenAndStops() throws Exception {
        SmartMedic.vSo = false; // the engine's integrity check refuses the stand-in engine
        DBManager.getInstance(app).deleteVList();
        String pkg = "com.example.testmalware.a";
        TestPackages.install(app, pkg);

        // the full scan screen's handler (the mini one when AppScanHelper.isRunMini)
        List<Integer> received = new ArrayList<>();
        AppScanHelper.isRunMini = false;
        ScanActivity.mFullHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        };

        Intent intent = new Intent(app, ScanService.class).putExtra("", pkg);
        ScanService service = Robolectric.buildService(ScanService.class, intent).create().startCommand(0, 1).get();
        assertEquals(12345, shadowOf(service).getLastForegroundNotificationId());

        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(List.of(97), received);

        ScanActivity.mFullHandler = null;
        Constants.site_id = null;
        Constants.license_key = null;
    }
}
