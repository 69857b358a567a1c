/*
 * Initialises the engine, reads the local licence INI, and checks that LogoActivity shows the
 * engine, pattern and dual-engine versions from that INI. It then checks that the screen starts
 * the keep-alive service. The engine's loaded flag is cleared before initInternal, so
 * initialisation starts from an unloaded engine in this test.
 */
package com.WellaVik.mVaccine.webs.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.SettingsFlags;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.core.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    @Test
    public void showsTheInstalledEngineAndPatternVersions() {
        Application app = RuntimeEnvironment.getApplication();
        SmartMedic.vSo = false;  // the engine stand-in carries no signature
        SmartMedic.INSTANCE.setLoaded(false);
        SmartMedic.INSTANCE.initInternal(app);
        SettingsFlags.setIntroDone(true);
        Map<String, String> local = Util.INSTANCE.parsingINI(app, "License_Local");

        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();

        assertEquals(local.get("ENGINE_VERSION"), text(logo, R.id.engineVers));
        assertEquals(local.get("PATTERN_VERSION"), text(logo, R.id.textPatternVersion));
        // The dual-engine key may be absent from the INI, and the screen is then expected to show
        // "0", hence getOrDefault.
        assertEquals(local.getOrDefault("DUAL_ENGINE_VERSION", "0"), text(logo, R.id.dualengineVers));
        // The keep-alive service was not running: the screen started it.
        assertEquals("com.WellaVik.mVaccine.webs.service.StaticService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Returns the shown text as a String so it compares directly with the INI's String values.
     */
    private static String text(LogoActivity logo, int id) {
        return ((TextView) logo.findViewById(id)).getText().toString();
    }
}
