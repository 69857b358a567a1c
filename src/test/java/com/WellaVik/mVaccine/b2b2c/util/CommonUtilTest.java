package com.WellaVik.mVaccine.b2b2c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.WellaVik.mVaccine.TestPackages;
import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScan;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    static final String MALWARE = "com.example.testmalware.a";

    private final Application ctx = RuntimeEnvironment.getApplication();

    private Intent awaitStarted() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(ctx).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(100);
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void hostCalls_rootingRemoteEmulatorMiniScanAndResult() throws Exception {
        SmartMedic.vSo = false;  // the engine stand-in carries no signature
        String apk = TestPackages.install(ctx, MALWARE, "Malware A");

        // Rooting check with its listener: the engine integrity check refuses the stand-in ("6").
        BlockingQueue<String> rooting = new ArrayBlockingQueue<>(1);
        CommonUtil.checkRooting(ctx, true, new String[2], 0, (result, message) -> rooting.add(result));
        assertEquals("6", rooting.poll(30, TimeUnit.SECONDS));
        // The older form without that check finds a listed rooting app.
        TestPackages.install(ctx, "com.topjohnwu.magisk", "Magisk");
        assertEquals("4", CommonUtil.c(ctx, true));

        // Remote control (with the engine's internal check): a listed remote-control app is detected.
        assertFalse(CommonUtil.ckRmControl(ctx, true));
        TestPackages.install(ctx, "com.anydesk.anydeskandroid", "AnyDesk");
        assertTrue(CommonUtil.ckRmControl(ctx, true));

        // Emulator: a Genymotion build is one, unless the engine lists the model as a white device.
        ShadowBuild.setManufacturer("Genymotion");
        assertTrue(CommonUtil.isEmulator(ctx));
        ShadowBuild.setModel("Test Device");
        BlockingQueue<Boolean> emulator = new ArrayBlockingQueue<>(1);
        CommonUtil.isEmulator(ctx, "http://127.0.0.1:1", emulator::add);
        assertEquals(false, emulator.poll(30, TimeUnit.SECONDS));

        // Package scan by path (the host's spbp): the listed package's name comes back.
        assertEquals("Test.Malware.A", CommonUtil.spbp(new SmartMedicScannerImpl(ctx), apk, MALWARE, false));

        // Mini scan: the rooting DB check refuses the stand-in engine, its dialog (BackgroundScan 1240) ends the run.
        Bundle options = new Bundle();
        options.putBoolean("v_so", false);
        options.putBoolean("update_pattern", false);
        options.putBoolean("update_engine", false);
        options.putBoolean("show_license", false);
        CommonUtil.scanMini(ctx, options);
        Intent refused = awaitStarted();
        assertEquals(BackgroundScan.class.getName(), refused.getComponent().getClassName());
        assertEquals(1240, refused.getIntExtra("rootingResult", 0));
        assertEquals(ctx.getString(ctx.getResources().getIdentifier("mv_msg_rootingdbfail", "string", ctx.getPackageName())),
                refused.getStringExtra("rootingMessage"));

        // Behind the refused check: the mini scan's package scan stores the malware, reports 1001 and asks
        // with the result dialog; getScanResult lists it.
        Method scan = MiniScan.class.getDeclaredMethod("scan");
        scan.setAccessible(true);
        scan.invoke(new MiniScan(ctx, options));
        Intent result = awaitStarted();
        assertEquals(BackgroundScan.class.getName(), result.getComponent().getClassName());
        assertEquals("A3", result.getStringExtra("check_code"));
        boolean fired = false;
        for (Intent b : shadowOf(ctx).getBroadcastIntents())
            fired |= b.getIntExtra("result", 0) == 1001;
        assertTrue(fired);
        Map found = CommonUtil.getScanResult(ctx, true).get(0);
        assertEquals(MALWARE, found.get("packageName"));
        assertEquals("Test.Malware.A", found.get("virusName"));
    }
}
