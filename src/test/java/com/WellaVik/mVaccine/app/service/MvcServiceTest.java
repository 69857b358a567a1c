/*
 * Takes a client through MvcService over a binder proxy. The test gives this package a signing
 * certificate and binds the exported service. It wraps the local binder so that asInterface
 * returns a proxy, then registers a callback and reads the public key. After sending a scan
 * request with site info, it waits for ScanActivity to start and then for code 1401 to reach the
 * callback.
 */
package com.WellaVik.mVaccine.app.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.WellaVik.mVaccine.FreshEngine;
import com.WellaVik.mVaccine.app.ImVaccineCallbackStub;
import com.WellaVik.mVaccine.app.ImVaccineInterface;
import com.WellaVik.mVaccine.app.ImVaccineInterfaceStub;
import com.WellaVik.mVaccine.app.activity.ScanActivity;
import com.solrelia.smartmedic.core.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MvcServiceTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    // the engine starts as in a fresh process
    @Rule
    public final FreshEngine engine = new FreshEngine();

    @Test
    public void clientBindsRegistersGetsTheKeySendsARequestAndReceivesTheScanCodes() throws Exception {
        // the signing certificate the installer gives this package
        PackageInfo self = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
        // getPublicKey is later expected to return these exact bytes, so the service takes its key
        // from this package's signature.
        self.signatures = new Signature[] {new Signature(new byte[] {0x30, 0x01, 0x02})};

        // a client binds the exported service by its component
        Intent bind = new Intent().setClassName(ctx.getPackageName(), "com.WellaVik.mVaccine.app.service.MvcService");
        // Resolving the intent checks the manifest entry, and the service must be exported for
        // another app to bind it.
        assertTrue(ctx.getPackageManager().resolveService(bind, 0).serviceInfo.exported);
        // onBind is called directly on a created service, which gives the in-process stub rather
        // than going through bindService.
        IBinder local = Robolectric.buildService(MvcService.class, bind).create().get().onBind(bind);
        // the client's end of the binder lives in another process: asInterface gives the proxy
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
        ImVaccineInterface api = ImVaccineInterfaceStub.asInterface(remote);

        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        List<String> responses = Collections.synchronizedList(new ArrayList<>());
        ImVaccineCallbackStub callback = new ImVaccineCallbackStub() {
            @Override
            public void onMessageReceived(int what, Bundle data) {
                codes.add(what);
                responses.add(data.getString("response"));
            }
        };
        // The callback is passed across the binder as well, so the service calls it back through
        // the proxy path.
        assertTrue(api.registerCallback(callback));
        assertArrayEquals(new byte[] {0x30, 0x01, 0x02}, api.getPublicKey());

        // the request: site info and options
        Bundle request = new Bundle();
        // The license and siteId in siteInfo end up in the static Constants fields that are
        // checked after the scan starts.
        request.putString("request", "{\"reqType\":0,\"option\":{\"show_update\":false},"
                + "\"siteInfo\":{\"packageNm\":\"com.example.client\",\"license\":\"testkey\",\"siteId\":\"site-1\"}}");
        api.sendMessage(10, request);

        // the version check finds no answer (its server URL is a hidden string): not forced, so the scan starts
        Intent scan = null;
        // Polls up to 100 rounds of 50 ms, because the version check runs on another thread before
        // the scan screen is started.
        for (int i = 0; i < 100 && scan == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (scan == null) Thread.sleep(50);
        }
        assertNotNull("no scan started", scan);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("testkey", Constants.license_key);
        assertEquals("site-1", Constants.site_id);

        // the scan screen runs; the engine's integrity check refuses the stand-in engine: 1401 reaches the client
        Robolectric.buildActivity(ScanActivity.class, scan).setup();
        // Allows up to 10 s for the engine result to travel back to the client callback.
        for (int i = 0; i < 200 && !codes.contains(1401); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(codes.toString(), codes.contains(1401));
        // Codes and responses are added in pairs, so the index of 1401 finds its own response
        // JSON.
        assertTrue(responses.get(codes.indexOf(1401)).contains("\"resultCode\":1401"));

        // Unregistering the same callback object shows that the service matches it to the one
        // registered earlier.
        assertTrue(api.unregisterCallback(callback));
    }
}
