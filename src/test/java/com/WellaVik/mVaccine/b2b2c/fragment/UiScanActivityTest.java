/*
 * Walks UiScanActivity through its fragment sequence: scanning, then results after the scanner
 * runs, then finish after an uninstall. It then sets the unsafe finish variant and presses OK,
 * expecting result 1100. The current fragment is read from the mv_uiscan_container slot after
 * idling the main looper, since fragment transactions commit there. A StandInServer serves the
 * site version file, and tearDown stops it and clears the static site_id.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.WellaVik.mVaccine.TestPackages;
import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.standin.StandInServer;
import com.solrelia.smartmedic.core.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UiScanActivityTest {

    static final String MALWARE = "com.example.testmalware.a";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
        Constants.site_id = "";
    }

    /**
     * Resolves any resource by type and name; an unknown name gives 0, which makes the later
     * lookups fail.
     */
    private int res(String type, String name) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling first commits pending fragment transactions, so the lookup returns the fragment just
     * set and not the previous one.
     */
    private Fragment shown(UiScanActivity activity) {
        idle();
        return activity.getFragmentManager().findFragmentById(res("id", "mv_uiscan_container"));
    }

    @Test
    public void scanningThenResultUninstallThenFinishScreens() throws Exception {
        TestPackages.install(ctx, MALWARE);
        server = new StandInServer(Files.createTempDirectory("cdn").toFile(), 0).start();
        server.putZip("COM/testsite.dat", "testsite.ini", "PATTERN_VERSION=2099.01.01.01\nENGINE_VERSION=1.0.0.1\n");
        Constants.site_id = "testsite";  // the host's setting

        Intent intent = new Intent(ctx, UiScanActivity.class)
                .putExtra("v_so", false)
                .putExtra("updateUrl", server.url())
                .putExtra("update_engine", false)
                .putExtra("show_license", false);
        UiScanActivity activity = Robolectric.buildActivity(UiScanActivity.class, intent).setup().get();
        UiScanningFragment scanning = (UiScanningFragment) shown(activity);

        // The version check reads the newer pattern from the stand-in, the update stops at the licence,
        // then the rooting DB check refuses the stand-in engine: its dialog ends the scan with 1240.
        AlertDialog refused = null;
        // The same wait as ScanActivityTest.awaitDialog, written inline: at most 300 rounds of 100
        // ms, ending at the first showing dialog. If none shows, refused stays null and the
        // message lookup below throws.
        for (int i = 0; i < 300 && refused == null; i++) {
            idle();
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing()) refused = d; else Thread.sleep(100);
        }
        assertEquals("license key is invalid", ShadowToast.getTextOfLatestToast());
        assertEquals(ctx.getString(res("string", "mv_msg_rootingdbfail")),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());

        // Behind the refused check: the package scan the fragment set up lists the malware and shows the results.
        scanning.scanAsyncTask.scanner.scanPackage();
        UiScanResultFragment result = (UiScanResultFragment) shown(activity);
        View root = result.getView();
        ListView list = root.findViewById(res("id", "mvResultListView"));
        assertEquals(1, list.getAdapter().getCount());
        // The title is mv_uiscan_result_msg formatted with a count of 1, the single listed
        // package.
        assertEquals(ctx.getString(res("string", "mv_uiscan_result_msg"), 1),
                ((TextView) root.findViewById(res("id", "mvResultTitle"))).getText().toString());

        // Select all, uninstall: an ACTION_DELETE for the listed package; the user removes it.
        ((CheckBox) root.findViewById(res("id", "mvResultCkAll"))).setChecked(true);
        root.findViewById(res("id", "mvBtmLayout")).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + MALWARE, delete.getDataString());
        shadowOf(ctx.getPackageManager()).deletePackage(MALWARE);
        // The result is passed to the fragment directly. With the package already removed, it
        // moves on to the safe finish screen.
        result.onActivityResult(0, Activity.RESULT_OK, null);

        UiScanFinishFragment finish = (UiScanFinishFragment) shown(activity);
        root = finish.getView();
        assertEquals(ctx.getResources().getStringArray(res("array", "mv_uiscan_finish_msg_result"))[UiScanFinishFragment.SECTION_SAFE],
                ((TextView) root.findViewById(res("id", "mvMessage"))).getText().toString());
        assertEquals(res("drawable", "mvaccine_uiscan_finish_safe"),
                shadowOf(((ImageView) root.findViewById(res("id", "mvMainIv"))).getDrawable()).getCreatedFromResId());
        // The app count label reads 1개 for the one package scanned.
        assertEquals("1개", ((TextView) root.findViewById(res("id", "mvPage1AppCnt"))).getText().toString());

        // The unsafe finish (an app left after the uninstall requests) shows the third message and image.
        activity.setFragment(UiScanActivity.SECTION_SCANFINISH, UiScanFinishFragment.SECTION_UNSAFE, new int[]{0, 1, 2});
        root = shown(activity).getView();
        assertEquals(ctx.getResources().getStringArray(res("array", "mv_uiscan_finish_msg_result"))[UiScanFinishFragment.SECTION_UNSAFE],
                ((TextView) root.findViewById(res("id", "mvMessage"))).getText().toString());
        assertEquals(res("drawable", "mvaccine_uiscan_finish_unsafe"),
                shadowOf(((ImageView) root.findViewById(res("id", "mvMainIv"))).getDrawable()).getCreatedFromResId());
        assertEquals("2개", ((TextView) root.findViewById(res("id", "mvPage2NotDelCnt"))).getText().toString());

        root.findViewById(res("id", "mvResultOkBtn")).performClick();
        // OK on the finish screen returns 1100 to the caller and closes the activity.
        assertEquals(1100, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
