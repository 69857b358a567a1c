/*
 * Runs the scan request path from MvcController to ScanActivity, with FreshEngine resetting the
 * engine statics around each test. The first test lets the screen run until the engine check fails
 * and expects 1401 as the only code before the screen finishes. The second test hands
 * VersionCheckThread answers straight to handleResponse and expects each one to start
 * ScanActivity.
 */
package com.WellaVik.mVaccine.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.WellaVik.mVaccine.FreshEngine;
import com.WellaVik.mVaccine.app.ImVaccineCallbackStub;
import com.WellaVik.mVaccine.app.MvcController;
import com.WellaVik.mVaccine.app.MvcEventHandler;
import com.WellaVik.mVaccine.app.util2.VersionCheckThread;
import com.WellaVik.mVaccine.webs.util.CallbackThread;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    // the engine starts as in a fresh process
    @Rule
    public final FreshEngine engine = new FreshEngine();

    @Test
    public void theEngineIntegrityCheckRefusesTheStandInEngine_ScanReports1401AndCloses() throws Exception {
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        MvcEventHandler.getInstance().registerCallback(new ImVaccineCallbackStub() {
            @Override
            public void onMessageReceived(int what, Bundle data) {
                codes.add(what);
            }
        });

        // the controller starts the scan screen for a request without the version check
        Bundle request = new Bundle();
        // With useAppUpdateCheck false, request 10 with reqType 0 makes the controller start
        // ScanActivity at once, as the next assertion checks.
        request.putString(MvcController.KEY_REQUEST, "{\"reqType\":0,\"option\":{\"useAppUpdateCheck\":false}}");
        MvcController.getInstance().handleRequest(10, request, ctx);
        // The controller starts the screen from the application context, so the intent is read
        // from the application's shadow.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), start.getComponent().getClassName());

        // the stand-in engine carries no signature: scanAll sends 101, the screen reports 1401 and closes
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, start).setup().get();
        // Waits in real time for work on other threads, up to 200 rounds of 50 ms (10 s), idling
        // the main looper each round so that posted results and the finish can run.
        for (int i = 0; i < 200 && !scan.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(scan.isFinishing());
        // Comparing with a one-element list requires 1401 to be the only code, with nothing before
        // or after it.
        assertEquals(Collections.singletonList(1401), codes);
    }

    @Test
    public void aVersionAnswerWithoutItsDetailOrWithThePlaceholderHashStillStartsTheScan() {
        Bundle request = new Bundle();
        request.putString(MvcController.KEY_REQUEST, "{\"reqType\":0,\"option\":{\"useAppUpdateCheck\":false}}");
        MvcController.getInstance().handleRequest(10, request, ctx);
        // Discards the ScanActivity this request started, so the later checks only see what each
        // handleResponse call starts.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // an answer without the detail
        new VersionCheckThread(null, MvcController.getInstance().handler, ctx).handleResponse();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScanActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // a detail whose hash is the placeholder (its keys and the placeholder are hidden strings, "" at run time)
        VersionCheckThread check = new VersionCheckThread(null, MvcController.getInstance().handler, ctx);
        // The private properties field is reached by reflection and given an entry under the
        // decoded key, whose value is a JSON object that maps the same decoded string to itself,
        // so the key, the field and the hash all share one value.
        String hidden = CallbackThread.xorDecode("");
        ((Properties) ReflectionHelpers.getField(check, "properties")).setProperty(hidden, "{\"" + hidden + "\":\"" + hidden + "\"}");
        check.handleResponse();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScanActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
