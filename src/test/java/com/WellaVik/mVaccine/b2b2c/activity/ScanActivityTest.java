/*
 * Exercises ScanActivity against a local StandInServer that serves a zipped site version file. It
 * also provides awaitDialog, MALWARE and message, which the other activity tests import. The first
 * test follows the update check into the refused rooting-DB dialog, then drives the scanner behind
 * it to list the malware and to stop a scan. The second checks which toast the update check shows
 * when there is no version file and when there is an older one. Constants.site_id is static, so
 * tearDown clears it along with stopping the server.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.WellaVik.mVaccine.TestPackages;
import com.WellaVik.mVaccine.standin.StandInServer;
import com.solrelia.smartmedic.SmartMedicScanner;
import com.solrelia.smartmedic.core.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * Package name installed through TestPackages and expected in the result lists;
     * ResultLogActivityTest imports it.
     */
    static final String MALWARE = "com.example.testmalware.a";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @After
    public void tearDown() {
        // Stops the server only when the test started one, and clears site_id so a later test does
        // not inherit testsite.
        if (server != null) server.stop();
        Constants.site_id = "";
    }

    /** Runs the main looper until a dialog shows (the worker thread posts to it). */
    static AlertDialog awaitDialog(AlertDialog before) throws InterruptedException {
        // Waits for at most 300 rounds of 100 ms. A dialog counts only if it differs from before
        // and is showing, so passing the previous dialog waits for the next one. After about 30
        // seconds the wait fails with "no dialog".
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d != before && d.isShowing()) return d;
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog");
    }

    /**
     * Reads the body through the platform message view id, the view AlertDialog fills from
     * setMessage.
     */
    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void updateCheckThenRefusedDbCheck_scanBehindItListsTheMalwareAndStops() throws Exception {
        TestPackages.install(ctx, MALWARE);
        // Port 0 binds any free port, which url() then reports; the served files live in a fresh
        // temp directory.
        server = new StandInServer(Files.createTempDirectory("cdn").toFile(), 0).start();
        // The zip is served at COM/testsite.dat, which matches the site_id set below. Its pattern
        // version 2099.01.01.01 sorts after a local one, so the update goes on past the version
        // check to the licence.
        server.putZip("COM/testsite.dat", "testsite.ini", "PATTERN_VERSION=2099.01.01.01\nENGINE_VERSION=1.0.0.1\n");
        Constants.site_id = "testsite";  // the host's setting

        Intent intent = new Intent(ctx, ScanActivity.class)
                .putExtra("v_so", false)
                .putExtra("updateUrl", server.url())
                .putExtra("update_engine", false)
                .putExtra("show_license", false)
                .putExtra("check_remote", true);
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        ScanActivity activity = controller.get();

        // The update check reads the newer pattern from the stand-in and the update stops at the licence;
        // then the rooting DB check refuses the stand-in engine: the dialog ends the scan with 1240.
        AlertDialog refused = awaitDialog(null);
        assertTrue(ShadowToast.shownToastCount() > 0);
        // The latest toast is the licence message, so the update stopped there before the dialog
        // appeared.
        assertEquals("license key is invalid", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(activity.getResources().getIdentifier("mv_msg_rootingdbfail", "string", activity.getPackageName())),
                message(refused));

        // Behind the refused check: the package scan the screen set up (its listener) lists the malware.
        Field f = ScanActivity.class.getDeclaredField("scanner");
        f.setAccessible(true);
        SmartMedicScanner scanner = (SmartMedicScanner) f.get(activity);
        scanner.scanPackage();
        shadowOf(Looper.getMainLooper()).idle();
        TextView infected = activity.findViewById(activity.getResources().getIdentifier("smartmedicTextVirusCount", "id", activity.getPackageName()));
        // The count label ends with the number of infected packages, so with one installed malware
        // package it ends in 1. The label text is also the failure message.
        assertTrue(infected.getText().toString(), infected.getText().toString().endsWith("1"));
        Intent log = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultLogActivity.class.getName(), log.getComponent().getClassName());
        assertEquals("A1", log.getStringExtra("check_code"));

        ResultLogActivity result = Robolectric.buildActivity(ResultLogActivity.class, log).setup().get();
        android.widget.ListView list = result.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(MALWARE, ((java.util.Map) list.getAdapter().getItem(0)).get("packageName"));

        // Stop dialog: a running scan (the engine's start event) enables the stop button; Yes stops
        // and opens the results with isScanStop.
        scanner.getListener().OnScanStart("PA", 3);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(activity.getResources().getIdentifier("smartmedicScanStopButton", "id", activity.getPackageName())).performClick();
        // The refused dialog is still showing, so it is passed to awaitDialog to be skipped.
        AlertDialog stop = awaitDialog(refused);
        assertEquals(activity.getString(activity.getResources().getIdentifier("mv_sure_stop_scan", "string", activity.getPackageName())),
                message(stop));
        stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent stopped = shadowOf(activity).getNextStartedActivity();
        assertNotNull(stopped);
        assertTrue(stopped.getBooleanExtra("isScanStop", false));

        // The refused dialog stays open under all the scan steps. Answering it last checks that
        // the screen still ends with 1240 after a stopped scan.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1240, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** Runs the screen's update check and answers the refused DB check that follows it. */
    private void updateCheck(String updateUrl) throws Exception {
        // Clearing toasts first means the showedToast checks see only this run's toasts. The
        // latest dialog is kept so the wait returns the new one.
        ShadowToast.reset();
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Intent intent = new Intent(ctx, ScanActivity.class)
                .putExtra("v_so", false)
                .putExtra("updateUrl", updateUrl)
                .putExtra("update_engine", false)
                .putExtra("show_license", false);
        Robolectric.buildActivity(ScanActivity.class, intent).setup();
        // Pressing positive on the refused DB dialog closes it before the caller inspects toasts.
        awaitDialog(before).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void latestPatternMessageOnlyWhenTheSiteHasAVersionFile() throws Exception {
        server = new StandInServer(Files.createTempDirectory("cdn").toFile(), 0).start();
        Constants.site_id = "testsite";

        // no version file for the site: the server answers 404
        updateCheck(server.url());
        // With site_id set and no file at that path, the update check reports an invalid site id,
        // not the latest-pattern message.
        assertTrue(ShadowToast.showedToast("site id is invalid"));
        assertFalse(ShadowToast.showedToast("최신 패턴을 사용 중입니다."));

        // a version file older than the local pattern
        server.putZip("COM/testsite.dat", "testsite.ini", "PATTERN_VERSION=2000.01.01.01\nENGINE_VERSION=1.0.0.1\n");
        updateCheck(server.url());
        assertTrue(ShadowToast.showedToast("최신 패턴을 사용 중입니다."));
    }
}
