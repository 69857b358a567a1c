/*
 * Tests ResultLogActivity against detections stored through DBManager. The first test seeds one
 * hit and checks that the list shows it and that close reports 1100. It then checks that curing a
 * checked row launches an ACTION_DELETE uninstall whose return, once the package is gone, reports
 * 1010 and closes the screen. The second test checks two rows and returns both uninstall results,
 * then expects the stored list to be empty.
 */
package com.WellaVik.mVaccine.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.WellaVik.mVaccine.TestPackages;
import com.WellaVik.mVaccine.app.ImVaccineCallbackStub;
import com.WellaVik.mVaccine.app.MvcEventHandler;
import com.WellaVik.mVaccine.util.DBManager;
import com.WellaVik.mVaccine.webs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResultLogActivityTest {

    /**
     * Both tests use this name for the package in the package manager and for the detection row,
     * so the screen can match the row to an installed app.
     */
    static final String MALWARE = "com.example.testmalware.a";

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheListedPackage_CloseReports1100_CureThroughDeleteReports1010() {
        // This package is installed by hand, without an APK file, unlike the second test, which
        // uses TestPackages.
        PackageInfo info = new PackageInfo();
        info.packageName = MALWARE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MALWARE;
        shadowOf(ctx.getPackageManager()).installPackage(info);
        // Clearing rows left by earlier tests leaves exactly the one inserted next, which the
        // adapter count of 1 relies on.
        DBManager.getInstance(ctx).deleteVList();
        DBManager.getInstance(ctx).insertVList("PA", MALWARE, "Trojan.Test", "N"); // as the scanner stores a hit
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        MvcEventHandler.getInstance().registerCallback(new ImVaccineCallbackStub() {
            @Override
            public void onMessageReceived(int what, Bundle data) {
                codes.add(what);
            }
        });
        // the extras ScanActivity.goLog puts (defaults of a controller-started scan)
        Intent result = new Intent(ctx, ResultLogActivity.class).putExtra("isScanStop", false)
                .putExtra("check_code", "A1").putExtra("isFgOrBg", true).putExtra("scan_phishing", true);

        // the screen lists the listed package; close reports 1100
        ResultLogActivity log = Robolectric.buildActivity(ResultLogActivity.class, result).setup().get();
        // Each adapter item is a map keyed by field name, and packageName holds the listed app.
        ListView rows = log.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(MALWARE, ((Map<?, ?>) rows.getAdapter().getItem(0)).get("packageName"));
        log.findViewById(R.id.smartmedicButtonClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log.isFinishing());
        assertTrue(codes.toString(), codes.contains(1100));

        // cure: the checked app is uninstalled through ACTION_DELETE; its removal reports 1010
        log = Robolectric.buildActivity(ResultLogActivity.class, result).setup().get();
        rows = log.findViewById(android.R.id.list);
        // getView builds the row on demand with no view to reuse, and the test relies on its check
        // button marking that row before the cure button is pressed.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.smartmedicButtonCheck).performClick();
        log.findViewById(R.id.smartmedicButtonCure).performClick();
        Intent delete = shadowOf(log).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + MALWARE, delete.getDataString());
        // The package is removed before its result is delivered, as it would be after a completed
        // uninstall, so the screen sees it gone when the result arrives.
        shadowOf(ctx.getPackageManager()).removePackage(MALWARE);
        // receiveResult hands the delete intent back to the activity's result handling with
        // RESULT_OK.
        shadowOf(log).receiveResult(delete, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log.isFinishing());
        assertTrue(codes.toString(), codes.contains(1010));
    }

    @Test
    public void twoCuredAppsAreBothRemovedWhenTheirStackedUninstallsReturnTopFirst() throws Exception {
        String other = "com.example.testmalware.b";
        TestPackages.install(ctx, MALWARE);
        TestPackages.install(ctx, other);
        DBManager.getInstance(ctx).deleteVList();
        DBManager.getInstance(ctx).insertVList("PA", MALWARE, "Trojan.Test", "N");
        DBManager.getInstance(ctx).insertVList("PA", other, "Trojan.Test", "N");
        Intent result = new Intent(ctx, ResultLogActivity.class).putExtra("isScanStop", false)
                .putExtra("check_code", "A1").putExtra("isFgOrBg", true).putExtra("scan_phishing", true);
        ResultLogActivity log = Robolectric.buildActivity(ResultLogActivity.class, result).setup().get();
        ListView rows = log.findViewById(android.R.id.list);
        // Checking rows 0 and 1 makes the cure start two uninstalls.
        for (int i = 0; i < 2; i++) {
            rows.getAdapter().getView(i, null, rows).findViewById(R.id.smartmedicButtonCheck).performClick();
        }
        log.findViewById(R.id.smartmedicButtonCure).performClick();

        // rows are started from the highest index down; the one started last (row 0) lies on top,
        // so its answer comes back first
        Intent[] deletes = new Intent[2];
        // The request codes must be 0 and 1, one per row, so storing each intent at its request
        // code orders the array by row, whatever order the started intents are read back in.
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult started = shadowOf(log).getNextStartedActivityForResult();
            deletes[started.requestCode] = started.intent;
        }
        // Going from index 0 sends row 0's result before row 1's, and each package is removed just
        // before its own result arrives.
        for (Intent delete : deletes) {
            // For a package: URI the scheme-specific part is the bare package name.
            shadowOf(ctx.getPackageManager()).removePackage(delete.getData().getSchemeSpecificPart());
            shadowOf(log).receiveResult(delete, Activity.RESULT_OK, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log.isFinishing());
        // An empty stored list shows that both cures were recorded, not only the first result.
        assertTrue(DBManager.getInstance(ctx).getVList().isEmpty());
    }
}
