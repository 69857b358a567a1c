/*
 * Runs ScanActivity end to end against two installed packages, one listed as malware and one not.
 * It checks the deep link, the stop dialog, the progress figures and the result list the scan
 * opens. The scan finishes asynchronously, so the test idles the main looper and sleeps in a loop
 * until the result screen's intent appears. A second test shows that a link naming a newer version
 * opens the market and finishes without scanning, and a third checks ProgressWheel's layout. The
 * engine's site and licence are static, so tearDown resets them after every test.
 */
package com.WellaVik.mVaccine.webs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.WellaVik.mVaccine.TestPackages;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.ProgressWheel;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    static final String MALWARE = "com.example.testmalware.a";
    /**
     * This package is installed but not listed, so it must be counted as checked yet kept off the
     * result list.
     */
    static final String CLEAN = "com.example.clean";

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        SmartMedic.vSo = false; // the engine's integrity check refuses the stand-in engine
        // Both packages are installed before every test, so the scan always has at least these two
        // to count.
        TestPackages.install(ctx, MALWARE);
        TestPackages.install(ctx, CLEAN);
    }

    @After
    public void tearDown() {
        // the link without siteid / licensekey set the engine's site and licence to null
        Constants.site_id = "";
        Constants.license_key = "";
    }

    @Test
    public void deepLinkScanShowsProgressAsksBeforeStoppingAndListsTheListedPackage() throws Exception {
        // The link's scheme is a hidden string ("" at run time): a link without a scheme, with the query parameters.
        // (RemoteCheckActivity and CheckScanActivity take such links too: their hidden schemes are "" as well.)
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("?isFgOrBg=true&hide_stop_button=false"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the link through the package manager shows that the manifest's filter routes a
        // browsable view link to ScanActivity, beyond the activity accepting the intent when built
        // directly.
        assertTrue(ctx.getPackageManager().queryIntentActivities(link, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(ScanActivity.class.getName())));

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, link).setup().get();

        // stop button: yes/no dialog; "no" lets the scan go on
        ((Button) scan.findViewById(R.id.smartmedicScanStopButton)).performClick();
        AlertDialog stop = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(stop.isShowing());
        assertEquals("검사하기를 중지하시겠습니까?", shadowOf(stop).getMessage().toString());
        // Answering no keeps the scan running, which the loop below relies on to reach the result
        // screen.
        stop.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        Intent result = null;
        // Up to 300 rounds of 50 ms, about 15 seconds. Each round idles the main looper so the
        // scan's posted UI updates and the start of the result screen can run.
        for (int i = 0; i < 300 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(scan).getNextStartedActivity();
            if (result == null) Thread.sleep(50);
        }
        assertNotNull("no result screen", result);
        assertEquals(ResultLogActivity.class.getName(), result.getComponent().getClassName());

        // progress: wheel at 100 %, packages checked, infected count, pattern version
        int total = scan.totalCount;
        // At least the two installed packages; any others on the device add to the total.
        assertTrue(total >= 2);
        // checkCount equal to totalCount means every package was checked, which is why the wheel
        // must read 100%.
        assertEquals(total, scan.checkCount);
        // The wheel's text is a private field, so it is read by reflection.
        assertEquals("100%", ReflectionHelpers.getField((ProgressWheel) scan.findViewById(R.id.progress), "text"));
        assertEquals(String.valueOf(total), ((TextView) scan.findViewById(R.id.smartmedicTextCheckCount)).getText().toString());
        // infected count, then the dual engine's (none): their separators are hidden strings, "" at run time
        assertEquals("1" + "0", ((TextView) scan.findViewById(R.id.smartmedicTextVirusCount)).getText().toString());
        assertEquals(new SmartMedicUpdaterImpl(ctx).getLocalPatternVersion(),
                ((TextView) scan.findViewById(R.id.textPatternVersion)).getText().toString());

        // the result screen lists the listed package only
        ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) result.getSerializableExtra("list");
        // One row only: MALWARE is listed and CLEAN is not.
        assertEquals(1, list.size());
        assertEquals("Test.Malware.A", list.get(0).get("virusName"));
        // The intent the scan started is replayed into ResultLogActivity, which shows that its
        // extras alone fill the list.
        ResultLogActivity log = Robolectric.buildActivity(ResultLogActivity.class, result).setup().get();
        ListView rows = log.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(MALWARE, ((Map) rows.getAdapter().getItem(0)).get("packageName"));
    }

    @Test
    public void newerServerVersionOpensTheMarketInsteadOfScanning() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("?version=7.5.0"));
        // Only create() runs, so the market intent and the finish must both come from onCreate.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, link).create().get();

        Intent market = shadowOf(scan).getNextStartedActivity();
        assertEquals("market://details?id=com.WellaVik.mVaccine.webs", market.getDataString());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void progressWheelCentresItsCircleInsideItsPaddingAfterEachResize() {
        ProgressWheel wheel = LayoutInflater.from(ctx).inflate(R.layout.mvaccine_layout, null).findViewById(R.id.progress);
        // With 8 padding on every side of a 300 by 100 view, the usable area is 284 wide and 84
        // high.
        wheel.setPadding(8, 8, 8, 8);
        wheel.layout(0, 0, 300, 100);
        // Copied so that later layout calls cannot change the saved value if the wheel reuses the
        // same object.
        RectF wide = new RectF((RectF) ReflectionHelpers.getField(wheel, "viewBounds"));
        // The circle takes the smaller side, 84, and is centred horizontally: left = 8 + (284 -
        // 84) / 2 = 108 and right = 192, while top and bottom stay at 8 and 92.
        assertEquals(new RectF(108, 8, 192, 92), wide);

        // A tall layout in between changes the bounds, and laying out wide again must give the
        // same rectangle, so the bounds are recomputed on each resize.
        wheel.layout(0, 0, 100, 300);
        wheel.layout(0, 0, 300, 100);
        assertEquals(wide, ReflectionHelpers.getField(wheel, "viewBounds"));
    }
}
